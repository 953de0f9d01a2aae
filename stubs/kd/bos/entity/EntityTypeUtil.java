// Stand-in for the host platform: helpers over entity metadata, written from BillList's calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.EntryProp;

public class EntityTypeUtil {
    private static final String[][] KEY_FIELDS = {
        {"number", "number"}, {"name", "name"}, {"billNo", "billno"}, {"billStatus", "billstatus"}, {"billType", "billtype"}};

    /** The field names of the fields, in order: the column order of the client's row arrays. */
    public static List<String> toCachedListFields(List<ListField> visibleSelectFields) {
        List<String> names = new ArrayList<>();
        for (ListField f : visibleSelectFields) {
            names.add(f.getFieldName());
        }
        return names;
    }

    /** Role (number, name, billNo, billStatus, billType, mainOrgId) to the field that holds it. */
    public static Map<String, String> getKeyFields(MainEntityType entityType) {
        Map<String, String> keys = new LinkedHashMap<>();
        for (String[] k : KEY_FIELDS) {
            if (entityType.getProperty(k[1]) != null) {
                keys.put(k[0], k[1]);
            }
        }
        if (entityType.getMainOrg() != null && entityType.getProperty(entityType.getMainOrg()) != null) {
            keys.put("mainOrgId", entityType.getMainOrg());
        }
        return keys;
    }

    public static boolean isContainPropertyName(DynamicObjectType rowType, String propertyName) {
        return rowType != null && rowType.getProperties().containsKey(propertyName);
    }

    /** Header PK, then the PK of the entry the fields come from, then that of its sub-entry. */
    public static List<ListField> getValidPkFields(MainEntityType entityType, List<ListField> listFields) {
        List<ListField> pks = new ArrayList<>();
        pks.add(pkField(entityType, entityType.getPrimaryKey().getName(), listFields));
        for (DynamicProperty p : entityType.getProperties().values()) {
            if (!(p instanceof EntryProp)) {
                continue;
            }
            EntryType entry = ((EntryProp) p).getItemType();
            EntryType sub = null;
            boolean used = false;
            for (ListField f : listFields) {
                if (f.getSrcFieldProp() == null || !(f.getSrcFieldProp().getParent() instanceof EntryType)) {
                    continue;
                }
                EntryType owner = (EntryType) f.getSrcFieldProp().getParent();
                if (owner == entry) {
                    used = true;
                } else if (entry.findEntryType(owner.getName()) == owner) {
                    used = true;
                    sub = owner;
                }
            }
            if (used) {
                pks.add(pkField(entityType, entry.getName() + "." + entry.getPrimaryKey().getName(), listFields));
                if (sub != null) {
                    pks.add(pkField(entityType, sub.getName() + "." + sub.getPrimaryKey().getName(), listFields));
                }
                break;
            }
        }
        return pks;
    }

    private static ListField pkField(MainEntityType entityType, String fieldName, List<ListField> listFields) {
        for (ListField f : listFields) {
            if (fieldName.equals(f.getFieldName())) {
                return f;
            }
        }
        ListField f = new ListField(fieldName, entityType);
        f.setVisible(false);
        return f;
    }
}
