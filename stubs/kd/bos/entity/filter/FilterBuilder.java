// Stand-in for the host platform: builds QFilters from a filter condition or column-filter rows, written from BillList's calls.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private final FilterObject filterObject;
    private final IDataModel model;
    private Object fieldCompareTypeMap;
    private List<Map<String, List<Object>>> rows = new ArrayList<>();
    private QFilter qFilter;
    private final List<QFilter> qFilters = new ArrayList<>();

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, IDataModel model) {
        this.entityType = entityType;
        this.condition = condition;
        this.filterObject = null;
        this.model = model;
    }

    public FilterBuilder(MainEntityType entityType, FilterObject filterObject) {
        this.entityType = entityType;
        this.condition = null;
        this.filterObject = filterObject;
        this.model = null;
    }

    public void setFieldCompareTypeMap(Object fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    /** Rows with keys FieldName, Compare, Value, Left ("("...), Right (")"...), Logic (AND/OR to the next row). */
    public void setSchemeSetting(List<Map<String, List<Object>>> rows, boolean flag) {
        this.rows = rows == null ? new ArrayList<>() : rows;
    }

    public void buildFilter() {
        qFilters.clear();
        List<Object> tokens = new ArrayList<>();
        List<Map<String, List<Object>>> source = condition != null ? condition.getFilterRows() : rows;
        for (Map<String, List<Object>> row : source) {
            QFilter leaf = leaf(row);
            if (leaf == null) {
                continue;
            }
            qFilters.add(leaf);
            for (int i = count(row.get("Left"), "("); i > 0; i--) {
                tokens.add("(");
            }
            tokens.add(leaf(row));
            for (int i = count(row.get("Right"), ")"); i > 0; i--) {
                tokens.add(")");
            }
            tokens.add(first(row.get("Logic")) == null ? "AND" : first(row.get("Logic")).toUpperCase());
        }
        if (!tokens.isEmpty()) {
            tokens.remove(tokens.size() - 1);
        }
        qFilter = tokens.isEmpty() ? null : new Expr(tokens).or();
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    private QFilter leaf(Map<String, List<Object>> row) {
        String name = first(row.get("FieldName"));
        CompareTypeEnum compare = CompareTypeEnum.of(first(row.get("Compare")));
        FilterField field = name == null ? null : FilterField.create(entityType, name);
        if (field == null || compare == null
                || (filterObject != null && filterObject.getField(field.getFullFieldName()) == null)) {
            return null;
        }
        String prop = field.getFullFieldName();
        List<Object> values = row.get("Value") == null ? new ArrayList<>() : row.get("Value");
        Object v = values.isEmpty() ? null : values.get(0);
        switch (compare) {
            case ISNULL:
                return QFilter.isNull(prop);
            case ISNOTNULL:
                return new QFilter(prop, "is not null", null);
            case IN:
                return new QFilter(prop, "in", values);
            case NOTIN:
                return new QFilter(prop, "not in", values);
            case EQUAL:
                return values.size() > 1 ? new QFilter(prop, "in", values) : new QFilter(prop, "=", v);
            case NOTEQUAL:
                return values.size() > 1 ? new QFilter(prop, "not in", values) : new QFilter(prop, "!=", v);
            case GREATER:
                return new QFilter(prop, ">", v);
            case GREATEROREQUAL:
                return new QFilter(prop, ">=", v);
            case LESS:
                return new QFilter(prop, "<", v);
            case LESSOREQUAL:
                return new QFilter(prop, "<=", v);
            case CONTAINS:
                return new QFilter(prop, "like", "%" + v + "%");
            case NOTCONTAINS:
                return new QFilter(prop, "not like", "%" + v + "%");
            case STARTSWITH:
                return new QFilter(prop, "like", v + "%");
            default:
                return new QFilter(prop, "like", "%" + v);
        }
    }

    private static String first(List<Object> list) {
        return list == null || list.isEmpty() || list.get(0) == null ? null : list.get(0).toString();
    }

    private static int count(List<Object> list, String bracket) {
        int n = 0;
        if (list != null) {
            for (Object o : list) {
                n += o == null ? 0 : o.toString().length() - o.toString().replace(bracket, "").length();
            }
        }
        return n;
    }

    /** AND binds tighter than OR; unbalanced brackets are tolerated. */
    private static final class Expr {
        private final List<Object> tokens;
        private int pos;

        Expr(List<Object> tokens) {
            this.tokens = tokens;
        }

        QFilter or() {
            QFilter f = and();
            while (pos < tokens.size() && "OR".equals(tokens.get(pos))) {
                pos++;
                f = f.or(and());
            }
            return f;
        }

        private QFilter and() {
            QFilter f = factor();
            while (pos < tokens.size() && "AND".equals(tokens.get(pos))) {
                pos++;
                f = f.and(factor());
            }
            return f;
        }

        private QFilter factor() {
            Object t = tokens.get(pos++);
            if ("(".equals(t)) {
                QFilter f = or();
                if (pos < tokens.size() && ")".equals(tokens.get(pos))) {
                    pos++;
                }
                return f;
            }
            return (QFilter) t;
        }
    }
}
