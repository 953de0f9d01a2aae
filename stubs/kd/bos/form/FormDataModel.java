// Stand-in for the host platform: the form data model (user settings, bills loaded from the in-memory ORM), written from BillList's calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.service.IUserService;

public class FormDataModel implements IDataModel {
    private final IUserService userService;

    public FormDataModel(IUserService userService) {
        this.userService = userService;
    }

    @Override
    public String getCurrUserSetting(String key) {
        return userService.getSetting(Long.parseLong(RequestContext.get().getUserId()), key);
    }

    /** The whole bill: header values, entry rows as collections, references as objects; null when absent. */
    @Override
    public DynamicObject loadReferenceData(EntityType type, Object pk) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : ORM.getRows(type.getName())) {
            if (sameKey(ORM.valueOf(row, pkName(type)), pk)) {
                rows.add(row);
            }
        }
        return rows.isEmpty() ? null : build(type, rows, "");
    }

    private static DynamicObject build(DynamicObjectType type, List<Map<String, Object>> rows, String prefix) {
        DynamicObject obj = new DynamicObject(type);
        Map<String, Object> first = rows.get(0);
        for (DynamicProperty p : type.getProperties().values()) {
            String name = p.getName();
            DynamicObjectType refType = referenceType(p);
            if (p instanceof EntryProp) {
                DynamicObjectType itemType = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                Map<String, List<Map<String, Object>>> itemRows = new LinkedHashMap<>();
                for (Map<String, Object> row : rows) {
                    Object id = ORM.valueOf(row, name + "." + pkName(itemType));
                    if (id != null) {
                        itemRows.computeIfAbsent(id.toString(), k -> new ArrayList<>()).add(row);
                    }
                }
                DynamicObjectCollection items = new DynamicObjectCollection(itemType);
                for (List<Map<String, Object>> group : itemRows.values()) {
                    items.add(build(itemType, group, name + "."));
                }
                obj.set(name, items);
            } else if (refType != null) {
                Object id = ORM.valueOf(first, prefix + name);
                obj.set(name, id == null ? null : reference(refType, id));
            } else {
                obj.set(name, ORM.valueOf(first, prefix + name));
            }
        }
        if (type.getPrimaryKey() == null) {
            obj.set("id", ORM.valueOf(first, prefix + "id"));
        }
        return obj;
    }

    private static DynamicObject reference(DynamicObjectType type, Object id) {
        DynamicObject ref = new DynamicObject(type);
        ref.set(pkName(type), id);
        for (Map<String, Object> row : ORM.getRows(type.getName())) {
            if (sameKey(ORM.valueOf(row, pkName(type)), id)) {
                for (DynamicProperty p : type.getProperties().values()) {
                    if (!(p instanceof EntryProp) && referenceType(p) == null) {
                        ref.set(p.getName(), ORM.valueOf(row, p.getName()));
                    }
                }
                break;
            }
        }
        return ref;
    }

    private static DynamicObjectType referenceType(DynamicProperty p) {
        return p instanceof BasedataProp ? ((BasedataProp) p).getDynamicComplexPropertyType() : null;
    }

    private static String pkName(DynamicObjectType type) {
        return type.getPrimaryKey() == null ? "id" : type.getPrimaryKey().getName();
    }

    private static boolean sameKey(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }
}
