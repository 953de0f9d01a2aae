// Stand-in for the host platform: the data model of a list control (its query engine), written from BillList's calls.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.ListDataProvider;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.ColumnDescEvent;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.permission.api.FieldControlRules;

public interface IListModel {
    void setEntityId(String entityId);

    void setDataEntityType(EntityType dataEntityType);

    void setPageId(String pageId);

    /** Kept by reference: later changes to the list are seen. */
    void setBeforePackageDataListeners(List<BeforePackageDataListener> listeners);

    /** Kept by reference: later changes to the list are seen. */
    void setPackageDataListeners(List<Consumer<PackageDataEvent>> listeners);

    void setLookup(boolean lookup);

    void setListUserOption(ListUserOption listUserOption);

    void setMaxReturnData(int maxReturnData);

    void setProvider(ListDataProvider provider);

    ListDataProvider getProvider();

    void setRegisterPropertyListeners(Object listeners);

    void setSelectFields(String selectFields);

    void setSelectFieldsWithNotCompare(String selectFieldsWithNotCompare);

    void setDefaultOrder(boolean defaultOrder);

    void setRouteKey(String routeKey);

    void setAchiveKey(String archiveKey);

    void addOperationColumnListeners(Consumer<ColumnDescEvent> listener);

    void addTemplateTextColumnListeners(Consumer<ColumnDescEvent> listener);

    void setFilterParameter(FilterParameter filterParameter);

    void setListFields(List<ListField> listFields);

    void setNeedKeyFields(boolean needKeyFields);

    void setNeedResum(boolean needResum);

    void setSelectedAllRows(boolean selectedAllRows);

    void setFieldCotnrolRules(FieldControlRules rules);

    /** Rows start (0-based) to start+limit-1: {"rows": [[cell...]...], "dataIndex": {key: column}, "datacount": n}. */
    Map<String, Object> getData(int start, int limit);

    Map<String, Object> queryExportData(int start, int limit);

    QueryResult getQueryResult();

    /** Like getData, with a 1-based start row. */
    Map<String, Object> getQingData(int startRow, int limit);

    int getDataCount();

    int getBillDataCount();

    int getRealCount();

    int queryMaxCount();

    List<SummaryResult> getSummaryResults();
}
