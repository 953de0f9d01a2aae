// Stand-in for the host platform: the list model, querying the ORM store and packaging rows for the grid, written from BillList's calls.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.ListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.ColumnDescEvent;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;

public class ListModel implements IListModel {
    private String entityId;
    private EntityType entityType;
    private String pageId;
    private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();
    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private boolean lookup;
    private ListUserOption listUserOption = new ListUserOption();
    private int maxReturnData = 100000;
    private ListDataProvider provider = new ListDataProvider();
    private Object registerPropertyListeners;
    private String selectFields;
    private String selectFieldsWithNotCompare;
    private boolean defaultOrder;
    private String routeKey;
    private String archiveKey;
    private final List<Consumer<ColumnDescEvent>> columnDescListeners = new ArrayList<>();
    private FilterParameter filterParameter = new FilterParameter();
    private List<ListField> listFields = new ArrayList<>();
    private boolean needKeyFields;
    private boolean needResum;
    private boolean selectedAllRows;
    private FieldControlRules fieldControlRules;
    private QueryResult queryResult;

    @Override
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @Override
    public void setDataEntityType(EntityType dataEntityType) {
        this.entityType = dataEntityType;
        provider.setEntityType(dataEntityType);
    }

    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public void setBeforePackageDataListeners(List<BeforePackageDataListener> listeners) {
        this.beforePackageDataListeners = listeners;
    }

    @Override
    public void setPackageDataListeners(List<Consumer<PackageDataEvent>> listeners) {
        this.packageDataListeners = listeners;
    }

    @Override
    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    @Override
    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    @Override
    public void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }

    @Override
    public void setProvider(ListDataProvider provider) {
        provider.setEntityType(entityType);
        provider.setListFields(listFields);
        this.provider = provider;
    }

    @Override
    public ListDataProvider getProvider() {
        return provider;
    }

    @Override
    public void setRegisterPropertyListeners(Object listeners) {
        this.registerPropertyListeners = listeners;
    }

    @Override
    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    @Override
    public void setSelectFieldsWithNotCompare(String selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
    }

    @Override
    public void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    @Override
    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public void setAchiveKey(String archiveKey) {
        this.archiveKey = archiveKey;
    }

    @Override
    public void addOperationColumnListeners(Consumer<ColumnDescEvent> listener) {
        columnDescListeners.add(listener);
    }

    @Override
    public void addTemplateTextColumnListeners(Consumer<ColumnDescEvent> listener) {
        columnDescListeners.add(listener);
    }

    /** Also drops the provider's extra filters: they belong to the previous filter parameter. */
    @Override
    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter == null ? new FilterParameter() : filterParameter;
        provider.getQFilters().clear();
    }

    @Override
    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
        provider.setListFields(listFields);
    }

    @Override
    public void setNeedKeyFields(boolean needKeyFields) {
        this.needKeyFields = needKeyFields;
    }

    @Override
    public void setNeedResum(boolean needResum) {
        this.needResum = needResum;
    }

    @Override
    public void setSelectedAllRows(boolean selectedAllRows) {
        this.selectedAllRows = selectedAllRows;
    }

    @Override
    public void setFieldCotnrolRules(FieldControlRules rules) {
        this.fieldControlRules = rules;
    }

    @Override
    public Map<String, Object> getData(int start, int limit) {
        queryResult = provider.getData(builder(), start, limit, maxReturnData);
        return packageData(queryResult);
    }

    @Override
    public Map<String, Object> queryExportData(int start, int limit) {
        return getData(start, limit);
    }

    @Override
    public QueryResult getQueryResult() {
        return provider.getQueryResult();
    }

    @Override
    public Map<String, Object> getQingData(int startRow, int limit) {
        return getData(Math.max(startRow - 1, 0), limit);
    }

    @Override
    public int getDataCount() {
        return queryResult == null ? getRealCount() : queryResult.getDataCount();
    }

    @Override
    public int getBillDataCount() {
        QueryBuilder builder = builder();
        Set<String> bills = new HashSet<>();
        builder.queryRows().forEach(r -> bills.add(String.valueOf(builder.pk(r))));
        return bills.size();
    }

    @Override
    public int getRealCount() {
        return builder().queryRows().size();
    }

    /** The count, capped at maxReturnData + 1: enough to tell whether the cap is exceeded. */
    @Override
    public int queryMaxCount() {
        return Math.min(getRealCount(), maxReturnData + 1);
    }

    /** The totals of the summary fields over every row the filter matches. */
    @Override
    public List<SummaryResult> getSummaryResults() {
        QueryBuilder builder = builder();
        return builder.summarize(builder.queryRows());
    }

    /** Select list: PK fields, the list fields, then (when asked) the key fields; filters: the parameter's and the provider's. */
    private QueryBuilder builder() {
        List<ListField> select = new ArrayList<>();
        Set<String> names = new HashSet<>();
        List<ListField> candidates = new ArrayList<>(provider.getPKFields());
        candidates.addAll(listFields);
        if (needKeyFields && entityType instanceof MainEntityType) {
            for (String key : EntityTypeUtil.getKeyFields((MainEntityType) entityType).values()) {
                ListField f = new ListField(key, entityType);
                f.setVisible(false);
                candidates.add(f);
            }
        }
        for (ListField f : candidates) {
            if (names.add(f.getFieldName())) {
                select.add(f);
            }
        }
        List<String> extra = new ArrayList<>();
        for (String s : new String[] {selectFields, selectFieldsWithNotCompare}) {
            if (s != null) {
                for (String part : s.split(",")) {
                    if (!part.isBlank()) {
                        extra.add(part.trim());
                    }
                }
            }
        }
        List<QFilter> filters = new ArrayList<>(filterParameter.getQFilters());
        filters.addAll(provider.getQFilters());
        String orderBy = filterParameter.getOrderBy();
        if ((orderBy == null || orderBy.isBlank()) && defaultOrder) {
            orderBy = entityType.getPrimaryKey().getName() + " desc";
        }
        return new QueryBuilder(entityType, select, extra, filters, orderBy);
    }

    private Map<String, Object> packageData(QueryResult result) {
        DynamicObjectCollection rows = result.getCollection();
        for (BeforePackageDataListener l : new ArrayList<>(beforePackageDataListeners)) {
            l.beforePackageData(rows);
        }
        QueryBuilder builder = provider.getQueryBuilder();
        String mainOrg = entityType instanceof MainEntityType ? ((MainEntityType) entityType).getMainOrg() : null;
        Set<String> canNotRead = canNotReadFields();
        List<AbstractColumnDesc> descs = new ArrayList<>();
        List<Boolean> masked = new ArrayList<>();
        Map<String, Integer> dataIndex = new LinkedHashMap<>();
        for (ListField f : builder.getVisibleSelectFieldList()) {
            AbstractColumnDesc desc = f.getColumnDesc(builder.getReturnEntityType(), mainOrg, false);
            desc.setListUserOption(listUserOption);
            dataIndex.putIfAbsent(f.getListFieldKey().replace('.', '_'), descs.size());
            descs.add(desc);
            masked.add(f.getSrcFieldProp() != null && canNotRead.contains(f.getSrcFieldProp().getName()));
        }
        for (Consumer<ColumnDescEvent> l : columnDescListeners) {
            ColumnDescEvent e = new ColumnDescEvent();
            l.accept(e);
            if (e.getColumnDesc() != null) {
                Integer i = dataIndex.get(e.getColumnDesc().getKey().replace('.', '_'));
                if (i == null) {
                    dataIndex.put(e.getColumnDesc().getKey().replace('.', '_'), descs.size());
                    descs.add(e.getColumnDesc());
                    masked.add(false);
                } else {
                    descs.set(i, e.getColumnDesc());
                }
            }
        }
        List<Object> out = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            List<Object> cells = new ArrayList<>(descs.size());
            for (int i = 0; i < descs.size(); i++) {
                PackageDataEvent e = new PackageDataEvent(descs.get(i), masked.get(i) ? "******" : descs.get(i).getValue(row));
                for (Consumer<PackageDataEvent> l : new ArrayList<>(packageDataListeners)) {
                    l.accept(e);
                }
                cells.add(e.isCancel() ? null : e.getFormatValue());
            }
            out.add(cells);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("rows", out);
        data.put("dataIndex", dataIndex);
        data.put("datacount", result.getDataCount());
        return data;
    }

    private Set<String> canNotReadFields() {
        Set<String> fields = new HashSet<>();
        if (fieldControlRules != null) {
            for (FieldControlRuleDto dto : fieldControlRules.getFieldControlRuleDtos()) {
                if (dto.getFieldControlRule() != null && dto.getFieldControlRule().getCanNotReadFields() != null) {
                    fields.addAll(dto.getFieldControlRule().getCanNotReadFields());
                }
            }
        }
        return fields;
    }
}
