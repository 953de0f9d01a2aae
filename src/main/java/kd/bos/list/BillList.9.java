package kd.bos.list;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellFieldValueEvent;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * <p>分页多行的列表控件
 *
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {
    private ListCache listCache;
    private BillListSelection billListSelection;
    private IListModel listModel;
    private boolean isIndexMode = false;

    private boolean hasFilter = false;

    private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();

    private ControlContext context = null;

    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<BeforeBindDataListener>();
    private List<ActiveViewListener> activeViewListeners = new ArrayList<>();

    private List<SetCellFieldValueListener> setCellFieldValueListeners = new ArrayList<>();
    private String entityId;
    private String billFormId;

    private List<QFilter> notUsersQFilters = new ArrayList<>();
    private ListSelectedRowCollection selectedRowCollection;

    private List<Consumer<ListRowSortEvent>> listRowSortListeners = new ArrayList<>();

    private QueryResult queryAllData(boolean forExport, boolean isSelectedAllRows, int start, int batchSize) {
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }
        // The page row cache context is set before the model query runs.
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());
        // 使用权限控制字段重排fields
        rearrangeListColumns(getPermListColumns());

        IListModel model = getListModel();
        // Field control rules are applied to the model only when more than one main org is
        // selected.
        if (getSelectedMainOrgIds().size() > 1) {
            model.setFieldCotnrolRules(getFieldControlRules());
        }
        model.setFilterParameter(generalFilterParameter());
        model.setNeedKeyFields(true);
        model.setSelectedAllRows(isSelectedAllRows);

        List<ListField> allListFields = new ArrayList<>();
        allListFields.addAll(getListFields());
        model.setListFields(allListFields);
        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }
        // The model used for the latest query replaces the stored listModel.
        this.listModel = model;
        if (forExport) {
            model.queryExportData(start, batchSize);
        } else {
            model.getData(start, batchSize);
        }
        return model.getQueryResult();
    }


    @KSMethod
    public ListSelectedRowCollection getSelectedRows() {

        GridState entryState = getEntryState();
        ListSelectedRowCollection listSelectedRowCollection;
        // Rows are queried only when select-all is set and not yet loaded. After loading,
        // hasAllRows is set, so later calls read the cache instead.
        if (entryState.isSelectAllRows() && !entryState.isHasAllRows()) {
            listSelectedRowCollection = new ListSelectedRowCollection();
            int dataCount = this.listCache.getDataCount();
            int maxReturnData = this.getMaxReturnData();
            // The row count is capped at maxReturnData, and a zero count also becomes the cap. For
            // example, 5000 rows with a cap of 2000 queries rows 0 to 2000.
            if (dataCount == 0) {
                dataCount = maxReturnData;
            }
            // 选择全部时，数据量不超过 maxReturnData
            if (dataCount > maxReturnData) {
                dataCount = maxReturnData;
            }
            querySelectedAllRowsBatchData(listSelectedRowCollection, 0, dataCount, entryState.isSelectAllRows());

            //把全部数据设置成已选择
            this.listCache.putCurrentCachedSelectedRows(getCurrentListAllRowCollection());

            // 加载数据后设置已加载全部数据标志
            this.listCache.putCachedSelectedRows(listSelectedRowCollection);
            entryState.setHasAllRows(true);
            this.listCache.savePageCache();
        } else {
            //如果为选择全部标志，而且已经执行过第一个分支，这将会为true
            listSelectedRowCollection = this.listCache.getCachedSelectedRows();
        }
        selectedRowCollection = listSelectedRowCollection;
        return listSelectedRowCollection;
    }

    private void querySelectedAllRowsBatchData(ListSelectedRowCollection listSelectedRowCollection, int start,
                                               int maxBatchSize, boolean isSelectedAllRows) {
        // Cached page rows for this page and control are cleared before the select-all query.
        PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());
        QueryResult queryResult = queryAllData(false, isSelectedAllRows, start, maxBatchSize);
        ListSelectedRowCollection aListSelectedRows = getAllListSelectedRow(queryResult.getCollection());
        listSelectedRowCollection.addAll(aListSelectedRows);
    }

    private ListSelectedRowCollection listShowParameterSelectedRowCollection = new ListSelectedRowCollection();
    private SelectedRowCondition selectedRowCondition;
    private ListSelectedRowCollection selectedRows;

    public void putSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        this.listShowParameterSelectedRowCollection = listSelectedRowCollection;
    }

    @SdkInternal
    public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    /**
     * Built only on the first call. Later calls to putSelectedRows or setSelectedRowCondition do
     * not change the result. Rows matched by the condition are appended after the rows passed in
     * and are filtered by notUsersQFilters.
     */
    private ListSelectedRowCollection getListShowParameterSelectedRows() {
        if (selectedRows == null) {
            selectedRows = new ListSelectedRowCollection();
            selectedRows.addAll(this.listShowParameterSelectedRowCollection);
            if (selectedRowCondition != null && !selectedRowCondition.getFilterValues().isEmpty()) {
                List<Object> pkIds = BaseDataQuery.queryPkIdsByField(this.entityId, selectedRowCondition.getFieldName(),
                        selectedRowCondition.getValues(), notUsersQFilters.toArray(new QFilter[]{}));
                for (Object pkId : pkIds) {
                    ListSelectedRow listSelectedRow = new ListSelectedRow(pkId);
                    selectedRows.add(listSelectedRow);
                }
            }
        }
        return selectedRows;
    }


    /**
     * 获取当前焦点行的选中行信息
     *
     * @return 焦点行信息
     */
    public ListSelectedRow getCurrentSelectedRowInfo() {

        GridState gridState = getEntryState();
        ListSelectedRowCollection listSelectedRowCollection;
        // 获取当前表单的选中行
        if (this.isMultiSelect() && null == gridState.get("isRollLoading") && !isPC1WPageRows(gridState)) {
            listSelectedRowCollection = this.billListSelection.getCurrentPageSelectedRows();
        } else {
            listSelectedRowCollection = this.listCache.getCachedSelectedRows();
        }

        if (listSelectedRowCollection != null) {
            int focusRow = this.getEntryState().getFocusRow();
            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                if (focusRow == listSelectedRow.getRowKey()) {
                    return listSelectedRow;
                }
            }
        }
        // Reached when no selected row has the focus row key, or when the collection is null.
        return this.billListSelection.getFocusRow();
    }

    /**
     * 获取当前选中行的主键
     *
     * @return 主键
     */
    @KSMethod
    public Object getFocusRowPkId() {
        ListSelectedRow listSelectedRow = getCurrentSelectedRowInfo();
        if (listSelectedRow != null) {
            return listSelectedRow.getPrimaryKeyValue();
        }
        return null;
    }

    /**
     * <p>清空所选行</p>
     */
    public void clearSelection() {
        GridState entryState = getEntryState();
        // The client method is invoked only when select-all was on. The caches are always cleared,
        // and listeners run after the clearing.
        if (entryState.isSelectAllRows()) {
            // 更新 state 为 false
            entryState.setSelectAllRows(false);
            this.clientViewProxy.invokeControlMethod(getEntryKey(), "clearEntryState");
        }
        selectedRowCollection = null;
        this.listCache.clearSelectedRows();
        clearEntryState();

        for (Consumer<EventObject> clearSelectionListener : clearSelectionListeners) {
            clearSelectionListener.accept(new EventObject(this));
        }
    }

    /**
     * <p>判断是否多选</p>
     *
     * @return 是否多选
     */
    private boolean isMultiSelect() {
        // 移动端直接取缓存的选择状态
        if (this.getView().getFormShowParameter() instanceof MobileListShowParameter
                && this.listCache.getCardSelectStatus()) {
            // On mobile with a cached card select status, only the cache decides. With a
            // ListShowParameter, both the parameter and the cache must allow multi-select.
            return this.listCache.isMulti(isMulti());
        }
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            return listShowParameter.isMultiSelect() && this.listCache.isMulti(isMulti());
        }
        return this.listCache.isMulti(isMulti());
    }

    /**
     * 表单中是否需要加载数据
     *
     * @return 是否加载数据
     */
    private boolean isLoadData() {
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            return listShowParameter.isLoadData();
        }
        return true;
    }

    /**
     * 判断是否是需要用SqlQuery
     *
     * @return 是否使用SqlQuery
     */
    private boolean isSqlQuery() {
        String thisQueryType = getCachedQueryType();
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            // Any one of the show parameter, a cached query type of "1", or the global setting
            // enables SqlQuery.
            return listShowParameter.isSqlQuery() || "1".equals(thisQueryType) || QueryFactory.isSqlQuery();
        } else {
            if ("1".equals(thisQueryType)) {
                return true;
            } else {
                return QueryFactory.isSqlQuery();
            }
        }
    }

    private String getCachedQueryType() {
        String thisQueryType = getQueryType();
        String cachedQueryType = this.listCache.getQueryType();
        // An empty cached value means nothing is stored yet, so this control's query type is
        // saved. After that the cached value always wins, even if getQueryType changes.
        if ("".equals(cachedQueryType)) {
            this.listCache.setQueryType(thisQueryType);
        } else {
            thisQueryType = cachedQueryType;
        }
        return thisQueryType;
    }

    private boolean multi = true;
    private boolean isSumDataLoadOnFirst;

    /**
     * <p>获取是否多选</p>
     *
     * @return 是否多选
     */
    @SdkInternal
    @SimplePropertyAttribute(name = "Multi")
    @DefaultValueAttribute("true")
    public boolean isMulti() {
        return multi;
    }

    @SdkInternal
    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    @SdkInternal
    public boolean isSumDataLoadOnFirst() {
        return isSumDataLoadOnFirst;
    }

    @SdkInternal
    public void setSumDataLoadOnFirst(boolean isSumDataLoadOnFirst) {
        this.isSumDataLoadOnFirst = isSumDataLoadOnFirst;
    }

    String cachedBillFormId;

    /**
     * Computed once per instance. A non-blank cached bill form id that differs from the entity id
     * (ignoring case) wins. billFormId is used only when entityId is blank.
     */
    private String getCachedBillFormId() {
        if (cachedBillFormId == null) {
            cachedBillFormId = this.entityId;
            if (StringUtils.isNotBlank(this.listCache.getBillFormId()) && !this.listCache.getBillFormId().equalsIgnoreCase(getEntityId())) {
                cachedBillFormId = this.listCache.getBillFormId();
            } else if (StringUtils.isNotBlank(this.billFormId) && StringUtils.isBlank(this.entityId)) {
                cachedBillFormId = this.billFormId;
            }
        }
        return cachedBillFormId;
    }

    private ListUserOption listUserOption;


    public ListUserOption getListUserOption() {
        if (listUserOption != null) {
            return listUserOption;
        }
        // 获取列表用户选项配置
        if (StringUtils.isEmpty(getCachedBillFormId())) {
            listUserOption = createListUserOption();
        }
        FormConfig cfg = null;
        if (getView() instanceof IMobileView) {
            cfg = FormMetadataCache.getMobListFormConfig(getCachedBillFormId());
        } else {
            cfg = FormMetadataCache.getListFormConfig(getCachedBillFormId());
        }
        if (cfg == null) {
            listUserOption = createListUserOption();
        } else {
            // The request user id must parse as a long, or Long.parseLong throws
            // NumberFormatException.
            Map<String, Object> listUserOptions = ParameterHelper.getListOptions(Long.parseLong(RequestContext.get().getUserId()), getEntityId(),
                    cfg.getListUserOption(), null);
            listUserOption = createListUserOption(listUserOptions);
        }
        return listUserOption;
    }

    protected ListUserOption createListUserOption() {
        return new ListUserOption();
    }

    protected ListUserOption createListUserOption(Map<String, Object> listUserOptions) {
        return new ListUserOption(listUserOptions);
    }

    @SdkInternal
    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }


    /**
     * 记录列表视图过滤方案的过滤条件
     *
     * @param filterParameter 过滤条件
     */
    private void cacheListViewFilterParameter(FilterParameter filterParameter) {
        // The filter is recorded only for list forms shown with a ListShowParameter.
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            this.getListCache().setListViewFilterParameter(filterParameter);
        }
    }

    /**
     * 按已设置的条件和排序条件进行排序显示
     */
    @SdkInternal
    public void refreshData() {
        GridState entryState = getEntryState();
        // Paging restarts at page 1 before rebinding. Push-down refresh listeners run only after
        // the data is bound.
        entryState.setCurrentPageIndex(1);
        bindData(null, true);
        AfterMobileListPushDownRefreshEvent mobileListPushDownRefreshEvent = new AfterMobileListPushDownRefreshEvent(this);
        for (AfterMobileListPushDownRefreshListener mobileListPushDownRefreshListener : this.mobileListPushDownRefreshListeners) {
            mobileListPushDownRefreshListener.afterPushDownRefresh(mobileListPushDownRefreshEvent);
        }
    }

    private List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<AfterMobileListPushDownRefreshListener>();

    /**
     * 生成客户端配置
     *
     * @return 客户端配置
     */
    @Override
    @SdkInternal
    public Map<String, Object> createClientConfig() {
        Map<String, Object> map = new HashMap<>();
        if (null != this.getCtlTips()) {
            map.put("tips", this.getCtlTips());
        }
        // The hasFilter key is sent only when the filter flag is set.
        if (hasFilter) {
            map.put("hasFilter", this.isHasFilter());
        }

        map.put("isIncludeEntry", this.isIncludeEntry());
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>(10);
        for (EntryEntityDto entryEntityDto : this.context.getEntryEntityDtos()) {
            EntryEntityDto newEntryEntityDto = new EntryEntityDto(entryEntityDto);
            // Dots in the primary key field name become underscores for the client. The change is
            // made on a new EntryEntityDto built from each context entry.
            newEntryEntityDto.setPkFieldName(newEntryEntityDto.getPkFieldName().replace(".", "_"));
            entryEntityDtos.add(newEntryEntityDto);
        }
        map.put("entryentities", entryEntityDtos);
        map.put("mergerow", this.getListUserOption().isMergeRow(this.getView().getFormShowParameter().getCustomParams()));
        // 判断是否需要使用SqlQuery的方式获取数据
        if (this.isSqlQuery()) {
            map.put("queryType", "SqlQuery");
        }

        // 滚动加载
        if (this.isScrollLoad()) {
            map.put("isScrollLoad", true);
        }

        // The custom parameter must be a String, or the cast throws ClassCastException. Only
        // "true" in any case enables page switching.
        if (this.getView().getFormShowParameter().getCustomParam("enabledChangePage") != null
                && Boolean.parseBoolean((String) this.getView().getFormShowParameter().getCustomParam("enabledChangePage"))) {
            // 允许切换分页
            map.put("enabledChangePage", true);
        }
        // These flags are sent only when they differ from the client default: select-all
        // suppressed, or single select.
        if (!this.isSelectedAll()) {
            map.put("suppressSelectAllRows", true);
        }
        //单选
        if (!this.isMultiSelect()) {
            map.put("ismul", false);
        }
        // 有合计设置
        List<ListField> summaryListFields = this.getSummaryListFields(this.getEntityType().getName());
        if (!summaryListFields.isEmpty()) {
            map.put("hsf", true);
        }
        // 索引模式
        if (this.isIndexMode()) {
            map.put("isindexmode", true);
        }

        Integer maxPageSize = getMaxPageSize();
        if (maxPageSize != null) {
            map.put("maxPageSize", maxPageSize);
        }
        return map;
    }

    private void updateControlMeta() {
        List<Object> list = new ArrayList<>();
        list.add(getKey());
        // A fresh client config is built, so any changed flags reach the client.
        list.add(createClientConfig());
        clientViewProxy.addAction("updateControlMetadata", list);
    }


    /**
     * 分组卡片模式下面切换视图显示
     *
     * @param row 行号
     */
    @SdkInternal
    public void selectCard(Integer row) {
    }

    /**
     * 当视图切换事件触发的时候服务端视图的对应切换操作
     *
     * @param args 视图标识
     */
    @SdkInternal
    public void activeView(String args) {
        // A null view key is ignored. Listeners run before the selected view is stored in the page
        // cache.
        if (args == null) return;
        ActiveViewEvent event = new ActiveViewEvent(this, args);
        for (ActiveViewListener listener : this.activeViewListeners) {
            listener.activeView(event);
        }
        getView().getPageCache().put("selectview", args);

        // 获取视图缓存选中信息并刷新界面
        restoreSelection(listCache.getCurrentListAllRowCollection());
        invokeSelectedRows();
        // The entry state is cleared when the restored view has no selected rows.
        if (this.listCache.getCurrentCachedSelectedRows().isEmpty()) {
            clearEntryState();
        }
    }

    /**
     * 设置列排序
     *
     * @param columnName 字段标识
     * @param sortStyle  排序状态  1表示升序 2表示降序
     */
    @SdkInternal
    public void setRowSort(String columnName, int sortStyle) {
        String sortName = getSortName(sortStyle);
        GridState state = getEntryState();
        // A null or empty column name returns before any state change or event.
        if (columnName == null || columnName.equals("")) {
            return;
        }
        columnName = getColumnName(columnName);

        if (sortName != null) {
            StringBuilder sb = new StringBuilder();
            // id desc is appended as a secondary key so rows with equal column values keep a fixed
            // order across pages. For example, "billno asc,id desc".
            sb.append(columnName).append(" ").append(sortName).append(",id desc");
            state.setSortInfo(sb.toString());
        } else {
            // A sortStyle other than 1 or 2 clears the sort. Listeners still fire and data is
            // still rebound.
            state.setSortInfo(null);
        }
        ListRowSortEvent listRowSortEvent = new ListRowSortEvent(this);

        for (Consumer<ListRowSortEvent> listRowSortListener : this.listRowSortListeners) {
            listRowSortListener.accept(listRowSortEvent);
        }
        bindData(null, true);
    }

    private String getColumnName(String columnName) {
        String displayColumnName = columnName;
        Map<String, String> fieldKeyMap = this.listCache.getFieldKeyMap();
        // A name containing an underscore is mapped back through fieldKeyMap, unless the map
        // returns the same name. An unknown field throws KDBizException.
        if (columnName.indexOf('_') != -1 && !columnName.equals(fieldKeyMap.get(columnName))) {
            // 获取原名
            String originName = fieldKeyMap.get(columnName);
            if (originName != null) {
                displayColumnName = originName;
            }
        }
        FilterField filterField = FilterField.create((MainEntityType) this.getEntityType(), displayColumnName);
        if (filterField == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist,
                    getEntityType().getName(), displayColumnName + "，错误代码: " + "FIELDNOTEXISTS000016");
        }
        return filterField.getFullFieldName();
    }

    private String getSortName(int sortStyle) {
        if (sortStyle == 1) {
            return "asc";
        } else if (sortStyle == 2) {
            return "desc";
        }
        return null;
    }

    /**
     * 列表行展开监听
     */
    private List<ListExpandListener> listExpandListeners = new ArrayList<>();

    @KSMethod
    public void addListExpandListener(ListExpandListener l) {
        this.listExpandListeners.add(l);
    }

    /**
     * 触发行展开事件
     *
     * @param pkId     主键
     * @param rowIndex 行号
     */
    public void expandClick(Object pkId, int rowIndex) {
        ListExpandEvent evt = new ListExpandEvent(this, pkId, rowIndex);
        for (ListExpandListener l : this.listExpandListeners) {
            l.expandClick(evt);
        }
        // Cell value listeners run after all expand listeners, for the same row.
        fireSetCellFieldValueListeners(rowIndex);
    }

    private void fireSetCellFieldValueListeners(int rowIndex) {
        for (SetCellFieldValueListener setCellFieldValueListener : this.setCellFieldValueListeners) {
            // Each listener gets its own args. Only events with a non-blank key are pushed to the
            // client.
            SetCellFieldValueArgs setCellFieldValueArgs = new SetCellFieldValueArgs();
            setCellFieldValueArgs.setRowIndex(rowIndex);
            setCellFieldValueListener.setCellFieldValue(setCellFieldValueArgs);
            for (SetCellFieldValueEvent setCellFieldValueEvent : setCellFieldValueArgs.getSetCellFieldValueEvents()) {
                if (StringUtils.isNotBlank(setCellFieldValueEvent.getKey())) {
                    final IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
                    clientViewProxy.setEntryFieldValue(this, setCellFieldValueEvent.getKey(), setCellFieldValueEvent.getRowIndex(), setCellFieldValueEvent.getValue());
                }
            }
        }
    }

    /**
     * <p>客户端回传</p>
     *
     * @param value 回传值
     */
    @SuppressWarnings("unchecked")
    @Override
    @SdkInternal
    public void postBack(Object value) {
        super.postBack(value);
        // The card selection status is stored before isMultiSelect is called below, because on
        // mobile lists isMultiSelect reads that cached status. The value must be a Map, or the
        // cast throws.
        this.listCache.putCardSelectStatus((Boolean) ((Map<String, Object>) value).get("cardSelectStatus"));
        GridState entryState = getEntryState();
        // In the isPC1WPageRows mode the selection caches are left as they are, but the page cache
        // is still saved.
        if (!isPC1WPageRows(entryState)) {
            ListSelectedRowCollection cachedSelectedRows = this.listCache.getCachedSelectedRows();
            ListSelectedRowCollection currentPageSelectedRows = this.billListSelection.getCurrentPageSelectedRows();
            ListSelectedRowCollection appendSelectedRows = this.listCache.getAppendCachedSelectedRows();
            // 多选，不是滚动加载（滚动加载 已选数据只更新当前页）
            if (isMultiSelect() && null == entryState.get("isRollLoading")) {
                // 缓存当前页面中选择的所有行
                cacheCurrentSelectedRows(cachedSelectedRows, currentPageSelectedRows);
            } else {
                cacheRollLoadingSelectedRows(cachedSelectedRows, currentPageSelectedRows, appendSelectedRows);
            }
        }
        this.listCache.savePageCache();
    }

    /**
     * The current page selection is merged into the cumulative selection. The set skips rows
     * already cached, so new rows are appended once, in page order.
     */
    private void cacheCurrentSelectedRows(ListSelectedRowCollection cachedSelectedRows, ListSelectedRowCollection currentPageSelectedRows) {
        // 缓存选中状态
        this.listCache.putCurrentCachedSelectedRows(currentPageSelectedRows);
        // 缓存当前页面中选择的所有行
        Set<ListSelectedRow> pkSet = getListSelectedRowSet(cachedSelectedRows);
        for (ListSelectedRow listSelectedRow : currentPageSelectedRows) {
            if (pkSet.add(listSelectedRow)) {
                cachedSelectedRows.add(listSelectedRow);
            }
        }
        this.listCache.putCachedSelectedRows(cachedSelectedRows);
    }

    /**
     * With scroll loading and multi-select, the cached selection is rebuilt. Previously cached
     * rows that were not in the last loaded batch are put in front, and the whole list is then
     * reordered by the old cached order. Rows that were in that batch but are now unticked drop
     * out. With single select, the current page selection simply replaces the cache.
     */
    private void cacheRollLoadingSelectedRows(ListSelectedRowCollection cachedSelectedRows,
                                              ListSelectedRowCollection currentPageSelectedRows, ListSelectedRowCollection appendSelectedRows) {
        ListSelectedRowCollection sortedNewListSelectRowCollection = new ListSelectedRowCollection();
        sortedNewListSelectRowCollection.addAll(currentPageSelectedRows);
        // 滚动加载多选，按已缓存的选中顺序重新排序
        if (isMultiSelect()) {
            // 缓存当前加载行
            this.listCache.putAppendCachedSelectedRows(currentPageSelectedRows);
            ListSelectedRowCollection notLoadSelectedRows = new ListSelectedRowCollection();
            List<String> sortKeys = new ArrayList<>();
            for (ListSelectedRow listSelectedRow : cachedSelectedRows) {
                sortKeys.add(listSelectedRow.keyString());
                // 不在上次加载的行中
                if (!appendSelectedRows.contains(listSelectedRow)) {
                    notLoadSelectedRows.add(listSelectedRow);
                }
            }
            // 未在已加载行中的已选行放在前面，再按缓存顺序排序
            sortedNewListSelectRowCollection.addAll(0, notLoadSelectedRows);
            sortedNewListSelectRowCollection = SortUtil.getSortedNewListSelectRowCollection(sortedNewListSelectRowCollection, sortKeys, t -> t.toString());
        }
        this.listCache.putCachedSelectedRows(sortedNewListSelectRowCollection);
    }

}
