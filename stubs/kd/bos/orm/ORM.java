// Stand-in for the host platform: the ORM, over an in-memory store of flat rows per entity, written from BillList's calls.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, List<Map<String, Object>>> STORE = new ConcurrentHashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public static void putRows(String entityName, List<Map<String, Object>> rows) {
        List<Map<String, Object>> list = STORE.computeIfAbsent(entityName, k -> new CopyOnWriteArrayList<>());
        for (Map<String, Object> row : rows) {
            list.add(new LinkedHashMap<>(row));
        }
    }

    public static List<Map<String, Object>> getRows(String entityName) {
        return Collections.unmodifiableList(STORE.getOrDefault(entityName, Collections.emptyList()));
    }

    public static void clear() {
        STORE.clear();
    }

    public static Object valueOf(Map<String, Object> row, String fieldName) {
        if (row.containsKey(fieldName)) {
            return row.get(fieldName);
        }
        if (fieldName.endsWith("_id") || fieldName.endsWith(".id")) {
            String ref = fieldName.substring(0, fieldName.length() - 3);
            if (row.containsKey(ref)) {
                return row.get(ref);
            }
        }
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(fieldName)) {
                return e.getValue();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static int compare(Object a, Object b) {
        BigDecimal x = number(a, b);
        BigDecimal y = number(b, a);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object o, Object other) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String && other instanceof Number) {
            try {
                return new BigDecimal(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : getRows(entityName)) {
            if (accept(row, filters)) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            rows.sort(comparator(orderBy));
        }
        List<String[]> fields = new ArrayList<>();
        for (String part : selectFields.split(",")) {
            if (!part.isBlank()) {
                String[] nameAndAlias = part.trim().split("(?i)\\s+as\\s+");
                fields.add(new String[] {nameAndAlias[0].trim(), nameAndAlias.length > 1 ? nameAndAlias[1].trim() : nameAndAlias[0].trim()});
            }
        }
        DynamicObjectType type = new DynamicObjectType(entityName);
        for (String[] f : fields) {
            type.addProperty(new DynamicProperty(f[1]));
        }
        type.setPrimaryKey(type.getProperty("id"));
        boolean distinct = !selectsEntryField(entityName, fields);
        Set<Object> ids = new HashSet<>();
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        for (Map<String, Object> row : rows) {
            Object id = valueOf(row, "id");
            if (distinct && id != null && !ids.add(id)) {
                continue;
            }
            DynamicObject obj = new DynamicObject(type);
            for (String[] f : fields) {
                obj.set(f[1], valueOf(row, f[0]));
            }
            result.add(obj);
        }
        return result;
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        Iterator<DynamicObject> it = query(entityName, selectFields, filters, null).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public DynamicObject next() {
                return it.next();
            }

            @Override
            public void close() {
            }
        };
    }

    /** True when the stored row passes every non-null filter. */
    public static boolean accept(Map<String, Object> row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean selectsEntryField(String entityName, List<String[]> fields) {
        Set<String> entries = new HashSet<>();
        for (Map<String, Object> row : getRows(entityName)) {
            for (String key : row.keySet()) {
                if (key.indexOf('.') > 0) {
                    entries.add(key.substring(0, key.indexOf('.')));
                }
            }
        }
        for (String[] f : fields) {
            if (f[0].indexOf('.') > 0 && entries.contains(f[0].substring(0, f[0].indexOf('.')))) {
                return true;
            }
        }
        return false;
    }

    /** Orders stored rows by "f asc|desc, ..."; a null value counts as the lowest (first when asc, last when desc). */
    public static Comparator<Map<String, Object>> comparator(String orderBy) {
        Comparator<Map<String, Object>> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] t = part.trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            boolean desc = t.length > 1 && "desc".equalsIgnoreCase(t[1]);
            Comparator<Map<String, Object>> c = (a, b) -> {
                Object x = valueOf(a, t[0]);
                Object y = valueOf(b, t[0]);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
            };
            result = result.thenComparing(desc ? c.reversed() : c);
        }
        return result;
    }
}
