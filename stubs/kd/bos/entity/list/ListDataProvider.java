// Stand-in for the host platform: the data provider of a list model (runs its queries), written from BillList's calls.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private EntityType entityType;
    private List<ListField> listFields = new ArrayList<>();
    private final List<QFilter> qFilters = new ArrayList<>();
    private boolean forceSqlQuery;
    private QueryBuilder queryBuilder;
    /** Empty (no rows, counts 0) until a query runs. */
    private QueryResult queryResult = new QueryResult(new DynamicObjectCollection(null), 0, 0, new ArrayList<>(), null);

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    /** Extra filters for the next query (mutable). */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public boolean isForceSqlQuery() {
        return forceSqlQuery;
    }

    public void setForceSqlQuery(boolean forceSqlQuery) {
        this.forceSqlQuery = forceSqlQuery;
    }

    /** Header PK, then entry and sub-entry PK when the list fields come from them. */
    public List<ListField> getPKFields() {
        return EntityTypeUtil.getValidPkFields((MainEntityType) entityType, listFields);
    }

    public List<ListField> getVisibleSelectFieldList() {
        return queryBuilder == null ? listFields : queryBuilder.getVisibleSelectFieldList();
    }

    /** The builder of the last query; null before the first. */
    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    /** Runs the query and keeps rows start..start+limit-1 of the matches, never past maxReturnData. */
    public QueryResult getData(QueryBuilder builder, int start, int limit, int maxReturnData) {
        queryBuilder = builder;
        List<Map<String, Object>> rows = builder.queryRows();
        Set<String> bills = new LinkedHashSet<>();
        rows.forEach(r -> bills.add(String.valueOf(builder.pk(r))));
        int from = Math.max(0, Math.min(start, Math.min(rows.size(), maxReturnData)));
        int to = Math.max(from, Math.min(from + Math.max(limit, 0), Math.min(rows.size(), maxReturnData)));
        queryResult = new QueryResult(builder.toCollection(rows.subList(from, to)), rows.size(), bills.size(),
                builder.summarize(rows), builder.numberFormats());
        return queryResult;
    }
}
