package kd.bos.list;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据列表控件。
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {


    private ListCache listCache;

    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    private ListSelectedRowCollection selectedRowCollection;

    private ListSelectedRowCollection selectedRows;

    private List<ListField> getSumListFields(String entityName, Collection<ListField> listFields, boolean isDetailEntry, List<String> finalUserSummaryFields) {
        List<ListField> sumListFields = new ArrayList<>();
        for (ListField listField : listFields) {
            // Outside a detail entry, any field in the user summary list is summed. In a detail
            // entry, the field's source property must also belong to entityName. This changes each
            // ListField's summary flag in place.
            if ((!isDetailEntry && finalUserSummaryFields.contains(listField.getListFieldKey())) || (isDetailEntry && finalUserSummaryFields.contains(listField.getListFieldKey()) && entityName.equalsIgnoreCase(listField.getSrcFieldProp().getParent().getName()))) {
                listField.setSummary(SummaryType.SUM.getValue());
                sumListFields.add(listField);
                // The control field is carried in the result next to the summed field, but its own
                // summary flag is not changed here.
                if (listField.getControlField() != null) {
                    sumListFields.add(listField.getControlField());
                }
            } else {
                //不参与合计的字段重置为不合计
                listField.setSummary(SummaryType.NOT.getValue());
            }
        }
        return sumListFields;
    }




    /**
     * 代码加载选中行
     */
    private void loadNotExistsSelectedRows() {
        ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
        ListSelectedRowCollection noCurrentListShowParameterSelectedRowCollection = getNoCurrentListShowParameterSelectedRowCollection(cachedSelectedRows);
        if (!noCurrentListShowParameterSelectedRowCollection.isEmpty()) {
            QueryResult queryResult = queryDataBySelectedRows(noCurrentListShowParameterSelectedRowCollection);
            if (queryResult != null) {
                ListSelectedRowCollection allListSelectedRow = getAllListSelectedRow(queryResult.getCollection());
                Map<String, List<ListSelectedRow>> listSelectedRowMap = getListSelectedRowMap(cachedSelectedRows, allListSelectedRow);
                ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection = getEnrichedListShowParameterSelectedRowCollection(listSelectedRowMap);
                // Missing show-parameter rows are queried and added to the cache, then the cache
                // is reordered so show-parameter rows come first in parameter order.
                listCache.putCachedSelectedRows(SortUtil.getSortedNewListSelectRowCollection(cachedSelectedRows, getSortKeys(enrichedListShowParameterSelectedRowCollection), t -> t.keyString()));
            }
        }
    }

    private List<String> getSortKeys(ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection) {
        List<String> sortKeys = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : enrichedListShowParameterSelectedRowCollection) {
            sortKeys.add(listSelectedRow.keyString());
        }
        return sortKeys;
    }


    private Map<String, List<ListSelectedRow>> getListSelectedRowMap(ListSelectedRowCollection cachedSelectedRows, ListSelectedRowCollection allListSelectedRow) {
        Map<String, List<ListSelectedRow>> listSelectedRowMap = new HashMap<>();
        Set<ListSelectedRow> cachedSelectedRowSet = new HashSet<>(16);
        Set<Object> cachedSelectedRowPkSet = new HashSet<>(16);
        // Merge-row mode treats rows with the same primary key as one row. Otherwise whole
        // ListSelectedRow equality decides.
        boolean isMergeRow = getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
        for (ListSelectedRow listSelectedRow : cachedSelectedRows) {
            if (!isMergeRow) {
                cachedSelectedRowSet.add(listSelectedRow);
            }else{
                cachedSelectedRowPkSet.add(listSelectedRow.getPrimaryKeyValue());
            }
            putListSelectedRowMap(listSelectedRowMap, listSelectedRow);
        }
        // Fetched rows are appended to cachedSelectedRows itself, so the caller's collection
        // grows. loadNotExistsSelectedRows relies on this before it sorts and stores that
        // collection.
        for (ListSelectedRow listSelectedRow : allListSelectedRow) {
            if(!isMergeRow && !cachedSelectedRowSet.contains(listSelectedRow)){
                cachedSelectedRows.add(listSelectedRow);
                cachedSelectedRowSet.add(listSelectedRow);
                putListSelectedRowMap(listSelectedRowMap, listSelectedRow);
            }else if(isMergeRow && !cachedSelectedRowPkSet.contains(listSelectedRow.getPrimaryKeyValue())){
                cachedSelectedRows.add(listSelectedRow);
                cachedSelectedRowPkSet.add(listSelectedRow.getPrimaryKeyValue());
                putListSelectedRowMap(listSelectedRowMap, listSelectedRow);
            }
        }
        return listSelectedRowMap;
    }

    /**
     * 取出缓存中尚不存在的参数选中行。
     */
    private ListSelectedRowCollection getNoCurrentListShowParameterSelectedRowCollection(ListSelectedRowCollection cachedSelectedRows) {
        ListSelectedRowCollection noCurrentListShowParameterSelectedRowCollection = new ListSelectedRowCollection();
        Set<Object> cachedSelectedRowPkSet = getPkIdSet(cachedSelectedRows);
        // Matches on primary key only, so a key with any cached row counts as present.
        for (ListSelectedRow listSelectedRow : getListShowParameterSelectedRows()) {
            if (!cachedSelectedRowPkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                noCurrentListShowParameterSelectedRowCollection.add(listSelectedRow);
            }
        }
        return noCurrentListShowParameterSelectedRowCollection;
    }

    private void invokeSelectedRows() {
        invokeSelectedRows(true);
    }

    /**
     * @param isNeedSumData 是否需要合计选中行数据
     */
    private void invokeSelectedRows(boolean isNeedSumData) {
        Map<String, Object> selectedDataInfo = new HashMap<>();
        if (isNeedSumData) {
            loadNotExistsSelectedRows();
            selectedRowCollection = getSelectedRows();
            putSelectedSumData(selectedDataInfo,null);
        }
        // When isNeedSumData is false, this reuses selectedRowCollection from an earlier call,
        // which must not be null. Both the primary-key count and the row count are reported.
        selectedDataInfo.put("billdatacount", selectedRowCollection.getPrimaryKeyValues().length);
        selectedDataInfo.put("selectedRowsCount", selectedRowCollection.size());
       IListView listView =  null;
        if(getView() instanceof IListView){
            listView = (IListView)getView();
        }
        // The current tree node is sent only in lookup mode with a tree list view.
        if (listView != null && listView.getTreeListView() != null && getContext().isLookup()) {
            Object currentNodeId = listView.getTreeListView().getTreeModel().getCurrentNodeId();
            selectedDataInfo.put("currentNodeId", currentNodeId);
        }
        clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", new Object[]{selectedDataInfo});
    }


    private void putSelectedSumData(Map<String, Object> selectedDataInfo,QueryResult queryResult) {
        List<ListField> summaryListFields = getSummaryListFields(this.getEntityType().getName());
        if (summaryListFields.isEmpty() || selectedRowCollection.isEmpty()) {
            return;
        }
        // Every registered package-data listener is removed before the summary query, and they
        // stay removed after this call.
        packageDataListeners.clear();
        IListModel model = getListModel();
        if(queryResult==null){
            selectedDataInfo.put("selectedSumData", getSummaryResultMap(getQueryResult(model, summaryListFields, selectedRowCollection, false, this.generalFilterParameter(), false)));
        }else{
            selectedDataInfo.put("selectedSumData", getSummaryResultMap(queryResult));
        }
    }

    private List<Map<String,Object>> getSummaryResultMap(QueryResult queryResult) {
        List<Map<String,Object>> summaryResultMapList = new ArrayList<>(10);
        if (queryResult != null) {
            Set<String> lstCanNotReadFields = getListCanNotReadFields();
            List<String> userSummaryFields2 = getUserSummaryFields();
            // seq starts at 1 and increases only for included results. Example: three results with
            // the second skipped give seq 1 and 2.
            int i = 1;
            for (SummaryResult summaryResult : queryResult.getSummaryResults()) {
                if (summaryResult.getSummary() == SummaryType.SUM.getValue() && userSummaryFields2.contains(summaryResult.getFieldName())) {
                    summaryResultMapList.add(createSummaryResultMap(lstCanNotReadFields, i, summaryResult));
                    i = ++i;
                }
            }
        }
        return summaryResultMapList;
    }

    private Map<String,Object> createSummaryResultMap(Set<String> lstCanNotReadFields, int i, SummaryResult summaryResult) {
        Map<String,Object> summaryResultMap = new HashMap<>(16);
        IDataEntityProperty findProperty = this.getEntityType().findProperty(summaryResult.getFieldName());
        // 对于欲合计字段无字段权限，则对合计数值类型处理
        summaryResultMap.put("key",summaryResult.getFieldName());
        // A field without read permission still appears with its name, but its value is masked.
        if (lstCanNotReadFields.contains(summaryResult.getFieldName())) {
            summaryResultMap.put("value","******");
        } else {
            // Quantities drop trailing zeros, so 12.500 shows as 12.5. This changes the precision
            // on the SummaryResult itself.
            if (findProperty instanceof QtyProp) { // 数量处理
                summaryResult.getNumberPrecision().setStripTrailingZeros(true);
            }
            summaryResultMap.put("value",summaryResult.toString());
        }
        // Every summed field must resolve to a DecimalProp, QtyProp included. Any other property
        // type fails this cast.
        summaryResultMap.put("name", ((DecimalProp) findProperty).getDisplayName().toString());
        summaryResultMap.put("seq",i);
        return summaryResultMap;
    }

    private void startYzjChat(Object userId) {
        try {
            ORM orm = ORM.create();
            QFilter f1 = new QFilter("id", "=", userId);
            QFilter[] filters = new QFilter[] { f1 };
            // Looks up the user's open id. With no user row a tip is shown, and with a blank open
            // id the method returns silently.
            DynamicObjectCollection docUser = orm.query("bos_user", "id,name,useropenid", filters, "id asc");
            if ((docUser == null) || (docUser.isEmpty())) {
                this.getView().showTipNotification(ResManager.loadKDString("用户数据不存在。", "BillList_5", "bos-form-core", new Object[0]));
                return;
            }
            String openId = ((DynamicObject) docUser.get(0)).getString("useropenid");
            if (StringUtils.isBlank(openId)) {
                return;
            }
            Map<String, Object> mData = new HashMap<>();
            mData.put("oid", openId);
            ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction("chatToYZJ_PC", mData);
        } catch (Exception ex) {
            // Any failure in the lookup or action is rethrown as a KDException, with the original
            // message appended.
            throw new KDException(ex, BosErrorCode.render,
                    new Object[] { ResManager.loadKDString("调用云之家聊天群组失败。", "BillList_6", "bos-form-core", new Object[0]) + ex.getMessage() });
        }
    }


    /**
     * 处理Item点击事件，执行对应操作
     *
     * @param itemKey      分类Key
     * @param operationKey 操作名称
     */
    @SdkInternal
    public void itemClick(String itemKey, String operationKey) {
        this.getView().invokeOperation(operationKey);
    }

    /**
     * @param pageIndex 页索引
     */
    @SdkInternal
    public void setPageIndex(int pageIndex) {
        AbstractGrid.GridState entryState = this.getEntryState();
        // Scroll state is reset before the index changes, so the new page starts at its top.
        resetScrollState(entryState);
        entryState.setCurrentPageIndex(Integer.valueOf(pageIndex));
        firePagerClick(pageIndex, entryState.getPageRows());
        this.bindData(null, false);
    }

    /**
     * @param rows 页行
     */
    @SdkInternal
    public void setPageRows(int rows) {
        // Anything above 10000 is refused. Exactly 10000 is accepted but keeps the current scroll
        // state.
        if (rows > 10000) {
            this.getView().showErrorNotification("最大显示数据为10000，请确认!");
            return;
        }
        AbstractGrid.GridState myEntryState = this.getEntryState();
        if (rows < 10000) {
            resetScrollState(myEntryState);
        }
        // Changing the page size always returns to page 1. firePagerClick runs before setPageRows,
        // so listeners get the new size as the argument while the state still holds the old one.
        myEntryState.setCurrentPageIndex(Integer.valueOf(1));
        firePagerClick(myEntryState.getCurrentPageIndex(), rows);
        myEntryState.setPageRows(Integer.valueOf(rows));
        this.bindData(null, false);
    }

    protected int getSelectedRowsCount(int selectedRowsCount) {
        if (selectedRowCollection == null) {
            selectedRowCollection = getSelectedRows();
        }
        return selectedRowCollection.size();
    }

    // 根据选中行号设置列表选中行。
    public void selectRows(final int[] selectedRows) {
        // An empty array clears the entry state. In one-page-rows mode after scrolling
        // (scrollStart > 0), -1 is passed instead of the first selected row key.
        if (selectedRows.length > 0) {
            final AbstractGrid.GridState entryState = this.getEntryState();
            selectRows(selectedRows, (this.isPC1WPageRows(entryState) && entryState.getScrollStart() > 0) ? -1 : selectedRows[0]);
        } else {
            this.clearEntryState();
        }
    }

    protected List<Object> getAppendRows() {
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        // Listeners run before the data fetch so they can change what is loaded. The page cache is
        // saved and control meta updated only after afterGetListData.
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }
        Map<String, Object> data = getListData();
        afterGetListData();
        savePageCache();
        updateControlMeta();
        return (List<Object>) data.get("rows");
    }

    /**
     * 下一页
     */
    @SdkInternal
    public void next() {
        AbstractGrid.GridState entryState = this.getEntryState();
        resetScrollState(entryState);
        // There is no upper bound here; the page index simply increases by one.
        final int currentPageIndex = entryState.getCurrentPageIndex() + 1;
        entryState.setCurrentPageIndex(Integer.valueOf(currentPageIndex));
        firePagerClick(currentPageIndex, entryState.getPageRows());
        this.bindData(null, false);
    }

    /**
     * 清除分页缓存的全选状态
     */
    private void clearSelectedAllState() {
        AbstractGrid.GridState entryState = this.getEntryState();
        // The client is told to clear only when the select-all flag was set, which avoids a
        // needless client call.
        if (entryState.isSelectAllRows()) {
            entryState.setSelectAllRows(false);
            clientViewProxy.invokeControlMethod(this.getEntryKey(), "clearEntryState");
        }
    }

    /**
     * 恢复列表选中行。
     *
     * @param alListSelectedRows 选中行
     */
    @SdkInternal
    public void restoreSelection(ListSelectedRowCollection alListSelectedRows) {
        List<Integer> pkRowKeys = new ArrayList<>();
        AbstractGrid.GridState entryState = this.getEntryState();
        // Clears the earlier selectedRows result so it is rebuilt from the new selection.
        selectedRows = null;
        //当前页选中行集合
        ListSelectedRowCollection currentListSelectedRowCollection = new ListSelectedRowCollection();
        ListSelectedRowCollection listSelectedRowCollection = listCache.getCachedSelectedRows();
        ListSelectedRowCollection listNotSelectedRowCollection = listCache.getCachedNotSelectedRows();
        boolean mergeRow = getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
        //按主键分组的行集合Map
        Map<String, List<ListSelectedRow>> listSelectedRowMap = new HashMap<>();
        //校验前端选中行
        ListSelectedRowCollection newListSelectdRowCollection = checkCurrentPageSelectedRows(alListSelectedRows, pkRowKeys, currentListSelectedRowCollection, listSelectedRowCollection, listNotSelectedRowCollection, mergeRow, listSelectedRowMap);
        //补全参数选中行。
        ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection = getEnrichedListShowParameterSelectedRowCollection(listSelectedRowMap);
        //添加非本页面的选中行。
        keepOtherPageSelectedRows(entryState, currentListSelectedRowCollection, newListSelectdRowCollection, listSelectedRowCollection);
        //更新前端选中行本地缓存。
        listCache.putCurrentCachedSelectedRows(currentListSelectedRowCollection);
        //未要求清除数据时，合并追加缓存的选中行
        if (entryState.get("clearData") == null || (entryState.get("clearData") != null && !Boolean.parseBoolean(entryState.get("clearData").toString()))) {
            Set<ListSelectedRow> pkSet = getListSelectedRowSet(currentListSelectedRowCollection);
            for (ListSelectedRow listSelectedRow : listCache.getAppendCachedSelectedRows()) {
                if (!pkSet.contains(listSelectedRow)) {
                    pkSet.add(listSelectedRow);
                    currentListSelectedRowCollection.add(listSelectedRow);
                }
            }
        }
        ListSelectedRowCollection sortedNewListSelectdRowCollection;
        // 存在参数选中行时按参数选中行排序
        if (!enrichedListShowParameterSelectedRowCollection.isEmpty()) {
            sortedNewListSelectdRowCollection = SortUtil.getSortedNewListSelectRowCollection(newListSelectdRowCollection, getSortKeys(enrichedListShowParameterSelectedRowCollection), t -> t.keyString());
        } else {
            sortedNewListSelectdRowCollection = SortUtil.getSortedNewListSelectRowCollection(newListSelectdRowCollection, getSortKeys(listSelectedRowCollection), t -> t.keyString());
        }
        selectedRowCollection = sortedNewListSelectdRowCollection;
        listCache.putAppendCachedSelectedRows(currentListSelectedRowCollection);
        listCache.putCachedSelectedRows(sortedNewListSelectdRowCollection);
        invokeSelectRowsByServer(pkRowKeys);
        // Outside keep-page-data mode, select-all does not carry over to the next page.
        if (!entryState.isKeepPageData()) {
            clearSelectedAllState();
        }
    }

    private void keepOtherPageSelectedRows(AbstractGrid.GridState entryState, ListSelectedRowCollection currentListSelectedRowCollection, ListSelectedRowCollection newListSelectdRowCollection, ListSelectedRowCollection listSelectedRowCollection) {
        // Rows from other pages are kept only in keep-page-data mode. Rows already accepted in
        // this round are skipped so none appear twice.
        if (entryState.isKeepPageData()) {
            Set<ListSelectedRow> listSelectedRowSet = getListSelectedRowSet(currentListSelectedRowCollection);
            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                if(listSelectedRowSet.contains(listSelectedRow)){
                    continue;
                }
                newListSelectdRowCollection.add(listSelectedRow);
            }
        }
    }

    private ListSelectedRowCollection checkCurrentPageSelectedRows(ListSelectedRowCollection alListSelectedRows, List<Integer> pkRowKeys, ListSelectedRowCollection currentListSelectedRowCollection, ListSelectedRowCollection listSelectedRowCollection, ListSelectedRowCollection listNotSelectedRowCollection, boolean mergeRow, Map<String, List<ListSelectedRow>> listSelectedRowMap) {
        ListSelectedRowCollection newListSelectdRowCollection = new ListSelectedRowCollection();
        Set<ListSelectedRow> currentPkSet = getListSelectedRowSet(currentListSelectedRowCollection);
        Set<ListSelectedRow> newPkSet = getListSelectedRowSet(newListSelectdRowCollection);
        Set<ListSelectedRow> listPkSet = getListSelectedRowSet(listSelectedRowCollection);
        Set<ListSelectedRow> listNotPkSet = getListSelectedRowSet(listNotSelectedRowCollection);
        Set<Object> listPkIdSet = getPkIdSet(listSelectedRowCollection);
        Set<Object> listShowParemeterPkIdSet = getPkIdSet(getListShowParameterSelectedRows());
        boolean selectedAllRowChecked;
        for (ListSelectedRow listSelectedRow : alListSelectedRows) {
            // A row sent by the client is accepted only if it is already in the cached selection,
            // or if its primary key belongs to a show-parameter row. Without merge rows it must
            // match the whole row and must not be in the not-selected cache; with merge rows the
            // primary key alone is enough. Any other row is dropped.
            selectedAllRowChecked = !mergeRow && !listNotPkSet.contains(listSelectedRow) && listPkSet.contains(listSelectedRow) || mergeRow && listPkIdSet.contains(listSelectedRow.getPrimaryKeyValue())
                    || listShowParemeterPkIdSet.contains(listSelectedRow.getPrimaryKeyValue());
            if (selectedAllRowChecked) {
                pkRowKeys.add(listSelectedRow.getRowKey());
                if (!currentPkSet.contains(listSelectedRow)) {
                    currentListSelectedRowCollection.add(listSelectedRow);
                    currentPkSet.add(listSelectedRow);
                }
                if (!newPkSet.contains(listSelectedRow)) {
                    newListSelectdRowCollection.add(listSelectedRow);
                    newPkSet.add(listSelectedRow);
                }
            }
            // Every incoming row goes into the map, including rejected ones, so the show-parameter
            // enrichment can still find rows that share a primary key.
            putListSelectedRowMap(listSelectedRowMap,listSelectedRow);
        }
        return newListSelectdRowCollection;
    }

    private Set<Object> getPkIdSet(ListSelectedRowCollection currentListSelectedRowCollection) {
        Set<Object> currentPkIdSet = new HashSet<>(16);
        for (ListSelectedRow listSelectedRow : currentListSelectedRowCollection) {
            currentPkIdSet.add(listSelectedRow.getPrimaryKeyValue());
        }
        return currentPkIdSet;
    }

    private Set<ListSelectedRow> getListSelectedRowSet(ListSelectedRowCollection currentListSelectedRowCollection) {
        Set<ListSelectedRow> currentPkSet = new HashSet<>(16);
        for (ListSelectedRow listSelectedRow : currentListSelectedRowCollection) {
            currentPkSet.add(listSelectedRow);
        }
        return currentPkSet;
    }

    private void putListSelectedRowMap(Map<String, List<ListSelectedRow>> listSelectedRowMap,ListSelectedRow listSelectedRow) {
        // Rows without a primary key are never grouped.
        if(listSelectedRow.getPrimaryKeyValue()==null){
            return;
        }
        List<ListSelectedRow> listSelectedRows = new ArrayList<>();
        // Keys are primary key toString values, so keys of different types that print the same
        // share one list.
        if(listSelectedRowMap.containsKey(listSelectedRow.getPrimaryKeyValue().toString())){
            listSelectedRows = listSelectedRowMap.get(listSelectedRow.getPrimaryKeyValue().toString());
        }
        listSelectedRows.add(listSelectedRow);
        listSelectedRowMap.put(listSelectedRow.getPrimaryKeyValue().toString(),listSelectedRows);
    }

    private ListSelectedRowCollection getEnrichedListShowParameterSelectedRowCollection(Map<String, List<ListSelectedRow>> listSelectedRowMap) {
        ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection = new ListSelectedRowCollection();
        for (ListSelectedRow listSelectedRow : getListShowParameterSelectedRows()) {
            // Each show-parameter row expands to every collected row with its primary key, in
            // show-parameter order. Example: parameters [A, B] with map A→[A1, A2] and B→[B1] give
            // A1, A2, B1. A repeated parameter key adds its rows again.
            if(listSelectedRow.getPrimaryKeyValue()!=null && listSelectedRowMap.containsKey(listSelectedRow.getPrimaryKeyValue().toString())){
                enrichedListShowParameterSelectedRowCollection.addAll(listSelectedRowMap.get(listSelectedRow.getPrimaryKeyValue().toString()));
            }
        }
        return enrichedListShowParameterSelectedRowCollection;
    }

    private void invokeSelectRowsByServer(List<Integer> pkRowKeys) {
        int[] selectedRowKeys = new int[pkRowKeys.size()];
        int i = 0;
        for (Integer rowKey : pkRowKeys) {
            selectedRowKeys[i++] = rowKey;
        }
        // An empty list skips selectRows on purpose, because selectRows with no rows would clear
        // the entry state.
        if (selectedRowKeys.length > 0) {
            selectRows(selectedRowKeys);
        }
    }

}
