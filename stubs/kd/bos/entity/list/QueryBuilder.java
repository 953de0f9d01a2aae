// Stand-in for the host platform: one list query over the ORM store (fields, filters, order, sums), written from BillList's calls.
package kd.bos.entity.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.AmountPrecision;
import kd.bos.entity.datamodel.DecimalPrecision;
import kd.bos.entity.datamodel.IntegerPrecision;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private final EntityType entityType;
    private final List<ListField> selectFields;
    private final List<String> extraFields;
    private final List<QFilter> filters;
    private final String orderBys;
    private final List<ListField> sumFields = new ArrayList<>();
    private final DynamicObjectType returnEntityType;
    private final Map<String, DynamicObjectType> references = new HashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> refIndex = new HashMap<>();

    public QueryBuilder(EntityType entityType, List<ListField> selectFields, List<String> extraFields,
            List<QFilter> filters, String orderBys) {
        this.entityType = entityType;
        this.selectFields = selectFields;
        this.extraFields = extraFields;
        this.filters = filters;
        this.orderBys = orderBys;
        returnEntityType = new DynamicObjectType(entityType.getName());
        for (ListField f : selectFields) {
            if (f.getSummary() == SummaryType.SUM.getValue()) {
                sumFields.add(f);
            }
            addColumn(f.getFieldName());
        }
        extraFields.forEach(this::addColumn);
        returnEntityType.setPrimaryKey(returnEntityType.getProperty(entityType.getPrimaryKey().getName()));
        collectReferences(entityType);
    }

    private void addColumn(String name) {
        if (returnEntityType.getProperty(name) == null) {
            returnEntityType.addProperty(new DynamicProperty(name));
        }
    }

    private void collectReferences(EntityType type) {
        String prefix = type instanceof EntryType ? type.getName() + "." : "";
        for (DynamicProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                collectReferences(((EntryProp) p).getItemType());
            } else if (p instanceof BasedataProp) {
                references.put(prefix + p.getName(), ((BasedataProp) p).getDynamicComplexPropertyType());
            } else if (p instanceof RefBillProp) {
                references.put(prefix + p.getName(), ((RefBillProp) p).getDynamicComplexPropertyType());
            }
        }
    }

    /** Every field sent to the client, in row-array order. */
    public List<ListField> getVisibleSelectFieldList() {
        return selectFields;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public List<ListField> getSumFields() {
        return sumFields;
    }

    /** The type of the result rows: one property per selected field, named by its field name. */
    public DynamicObjectType getReturnEntityType() {
        return returnEntityType;
    }

    /**
     * The stored rows that pass every filter, in order; one row per bill unless an entry field is selected.
     * Each row also carries the fields of the rows it references ("creator.name").
     */
    public List<Map<String, Object>> queryRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> stored : ORM.getRows(entityType.getName())) {
            Map<String, Object> row = expand(stored);
            if (ORM.accept(row, filters.toArray(new QFilter[0]))) {
                rows.add(row);
            }
        }
        if (orderBys != null && !orderBys.isBlank()) {
            rows.sort(ORM.comparator(orderBys));
        }
        if (!selectsEntryField()) {
            Set<String> ids = new LinkedHashSet<>();
            rows.removeIf(r -> !ids.add(String.valueOf(pk(r))));
        }
        return rows;
    }

    public Object pk(Map<String, Object> row) {
        return ORM.valueOf(row, entityType.getPrimaryKey().getName());
    }

    private Map<String, Object> expand(Map<String, Object> stored) {
        Map<String, Object> row = new HashMap<>(stored);
        references.forEach((field, type) -> {
            Map<String, Object> ref = reference(type, stored.get(field));
            if (ref != null) {
                ref.forEach((k, v) -> row.putIfAbsent(field + "." + k, v));
            }
        });
        return row;
    }

    private Map<String, Object> reference(DynamicObjectType type, Object id) {
        if (id == null) {
            return null;
        }
        Map<String, Map<String, Object>> index = refIndex.computeIfAbsent(type.getName(), name -> {
            Map<String, Map<String, Object>> m = new HashMap<>();
            String pkName = type.getPrimaryKey() == null ? "id" : type.getPrimaryKey().getName();
            ORM.getRows(name).forEach(r -> m.putIfAbsent(String.valueOf(ORM.valueOf(r, pkName)), r));
            return m;
        });
        return index.get(String.valueOf(id));
    }

    private boolean selectsEntryField() {
        List<String> names = new ArrayList<>(extraFields);
        selectFields.forEach(f -> names.add(f.getFieldName()));
        for (String n : names) {
            if (n.indexOf('.') > 0 && entityType.findEntryType(n.substring(0, n.indexOf('.'))) != null) {
                return true;
            }
        }
        return false;
    }

    /** The rows as query rows; a reference field holds the referenced row and "<field>_id" its id. */
    public DynamicObjectCollection toCollection(List<Map<String, Object>> rows) {
        DynamicObjectCollection result = new DynamicObjectCollection(returnEntityType);
        for (Map<String, Object> row : rows) {
            DynamicObject obj = new DynamicObject(returnEntityType);
            for (DynamicProperty p : returnEntityType.getProperties().values()) {
                Object v = ORM.valueOf(row, p.getName());
                DynamicObjectType refType = references.get(p.getName());
                if (refType != null && v != null) {
                    obj.set(p.getName() + "_id", v);
                    Map<String, Object> ref = reference(refType, v);
                    v = ref == null ? null : toObject(refType, ref);
                }
                obj.set(p.getName(), v);
            }
            result.add(obj);
        }
        return result;
    }

    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> stored) {
        DynamicObject obj = new DynamicObject(type);
        stored.forEach(obj::set);
        return obj;
    }

    /** The sums of the summary fields over the rows; header fields count once per bill. */
    public List<SummaryResult> summarize(List<Map<String, Object>> rows) {
        List<SummaryResult> results = new ArrayList<>();
        for (ListField f : sumFields) {
            boolean header = f.getSrcFieldProp() == null || !(f.getSrcFieldProp().getParent() instanceof EntryType);
            Set<String> bills = new LinkedHashSet<>();
            BigDecimal total = BigDecimal.ZERO;
            for (Map<String, Object> row : rows) {
                Object v = ORM.valueOf(row, f.getFieldName());
                if (v != null && (!header || bills.add(String.valueOf(pk(row))))) {
                    total = total.add(v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString()));
                }
            }
            results.add(new SummaryResult(f.getListFieldKey(), SummaryType.SUM.getValue(), precision(f, total)));
        }
        return results;
    }

    private static NumberPrecision precision(ListField f, BigDecimal total) {
        IDataEntityProperty p = f.getRefFieldProp();
        int scale = p instanceof DecimalProp ? ((DecimalProp) p).getScale() : Math.max(total.scale(), 0);
        if (p instanceof QtyProp) {
            return new DecimalPrecision(scale, null, false, total, null);
        }
        if (p instanceof DecimalProp && scale == 0) {
            return new IntegerPrecision(0, null, false, total, null);
        }
        if (p instanceof DecimalProp) {
            return f.getControlField() != null ? new AmountPrecision(scale, null, false, total, null)
                    : new DecimalPrecision(scale, null, false, total, null);
        }
        return new NumberPrecision(scale, null, false, total);
    }

    /** Column key ('.' as '_') to precision, for the decimal fields. */
    public NumberFormatProvider numberFormats() {
        NumberFormatProvider provider = new NumberFormatProvider();
        for (ListField f : selectFields) {
            if (f.getRefFieldProp() instanceof DecimalProp) {
                provider.getColfmt().put(f.getListFieldKey().replace('.', '_'), ((DecimalProp) f.getRefFieldProp()).getScale());
            }
        }
        return provider;
    }
}
