package kd.bos.list;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {

    private static final String GET_ENTRY_DATA = "_getEntryData";
    private static final String DATA_INDEX = "dataIndex";
    private static final String ROWS = "rows";
    private static final String DATACOUNT = "datacount";
    private static final String FLOAT_BOTTOM_DATA = "floatBottomData";
    private static final String PAGE_INDEX = "pageindex";
    private static final String PAGE_COUNT = "pagecount";
    private static final String IS_LAST_PAGE = "islastpage";
    private static final String IS_GET_REAL_COUNT = "isgetrealcount";
    private static final String PAGE_ROWS = "pagerows";
    private static final String START_INDEX = "startIndex";
    private static final String REAL_PAGE_COUNT = "realPageCount";
    private static final String IS_OUTMAXDATACOUNT = "isOutMaxDataCount";
    private static final String BILL_DATACOUNT = "billdatacount";
    private static final String LIMIT_DATA_COUNT = "limitdatacount";

    private ListCache listCache;

    private IListModel listModel;
    private Consumer<PackageDataEvent> innerPackageDataListener;
    private QFilter innerQFilter;
    private String innerSelectEntryEntity;

    /**
     * This is true for the main bill list and false once a detail grid has been loaded.
     */
    private boolean isIncludeParent = true;

    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();
    private List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<>();
    private List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();

    /**
     * This carries a listener's cancel flag and count back to the caller. The flag starts as
     * false.
     */
    static class  QueryCountListenerResult {
        private Boolean isCancel = false;

        private int dataCount;

        int getDataCount() {
            return dataCount;
        }

        void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }

        Boolean isCancel() {
            return isCancel;
        }

        void setCancel(Boolean cancel) {
            isCancel = cancel;
        }
    }

    private QFilter getEntryFieldQfilter(Object[] entryPrimaryKeyValues, String fieldName) {
        // This returns null when every value is null or 0. When at least one was null or 0, rows
        // where the field is empty are also matched through an OR on isNull.
        boolean entryHaveNull = false;
        //去掉主键值为null、0的情况
        List<Object> tmpEntryPrimaryKeyValues = new ArrayList<>();
        for (Object entryPrimaryKeyValue : entryPrimaryKeyValues) {
            if (entryPrimaryKeyValue == null || Objects.equals(entryPrimaryKeyValue, 0L)) {
                entryHaveNull = true;
            } else {
                tmpEntryPrimaryKeyValues.add(entryPrimaryKeyValue);
            }
        }
        QFilter qFilter = null;
        if (!tmpEntryPrimaryKeyValues.isEmpty()) {
            qFilter = new QFilter(fieldName, "IN", entryPrimaryKeyValues);
        }
        if (qFilter != null && entryHaveNull) {
            qFilter.or(QFilter.isNull(fieldName));
        }
        return qFilter;
    }

    private QueryResult getQueryResult(IListModel model, List<ListField> listFields, ListSelectedRowCollection selectedRows, boolean forExport, FilterParameter generalFilterParameter, boolean isNeedKeyFields){
        // The key is built from the field list as passed, before an empty list is filled in below.
        String controlKey = getKey() + "_" + listFields.toString().hashCode();
        PageRowCacheUtils.clearPageRowcache(getPageId(), controlKey);
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(controlKey);
        fireCreateListDataProviderListeners(model);
        rearrangeListColumns((getPermListColumns()));
        //没有指定相关字段时,使用所有列表字段
        if (listFields.isEmpty()) {
            listFields.addAll(getListFields());
        }
        registerTemplateTextColumnListeners(this, model);
        model.setNeedKeyFields(isNeedKeyFields);
        // Resumming is switched on only for this query and switched off again below, once the data
        // has been read.
        model.setNeedResum(true);
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();

        model.setFilterParameter(generalFilterParameter);
        model.setListFields(listFields);
        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }

        List<QFilter> qFilters = new ArrayList<>();
        // Rows are limited to the selected bills. When the provider has a second or third key
        // field, entry and sub-entry key filters are added too.
        qFilters.add(new QFilter(getEntityType().getPrimaryKey().getName(), "IN", primaryKeyValues));
        if(model.getProvider().getPKFields().size() >= 2){
            qFilters.add(getEntryFieldQfilter(selectedRows.getEntryPrimaryKeyValues(), model.getProvider().getPKFields().get(1).getFieldName()));
        }
        if(model.getProvider().getPKFields().size() >= 3){
            qFilters.add(getEntryFieldQfilter(selectedRows.getSubEntryPrimaryKeyValues(), model.getProvider().getPKFields().get(2).getFieldName()));
        }
        model.getProvider().getQFilters().addAll(qFilters);
        if(forExport){
            model.queryExportData(0, getMaxReturnData());
        }
        else{
            model.getData(0, getMaxReturnData());
        }
        //取完数据后，恢复默认合计设置
        model.setNeedResum(false);
        return model.getQueryResult();
    }

    private Map<String, Object> getData(int start, int limit, boolean isNeedKeyFields) {
        rearrangeListColumns((getPermListColumns()));
        IListModel model = getListModel();
        model.setFieldCotnrolRules(getFieldControlRules());
        FilterParameter generalFilterParameter = this.generalFilterParameter();
        model.setFilterParameter(generalFilterParameter);
        model.setNeedKeyFields(isNeedKeyFields);
        model.setListFields(getListFields());
        this.listModel = model;
        PageMode pageMode = PageMode.Default;
        if(getView().getFormShowParameter() instanceof ListShowParameter){
            pageMode = PageMode.valueOf(((ListShowParameter)getView().getFormShowParameter()).getPageMode());
        }
        this.cacheListViewFilterParameter(generalFilterParameter);

        AbstractGrid.GridState entryState = getEntryState();
        // When data is not to be loaded, only the column layout is returned, with no rows and a
        // count of 0. Simplest mode also marks it as the last page.
        if(!isLoadData()){
            int colIndex = 0;
            Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
            for (ListField listField : model.getProvider().getListFields()) {
                //处理特殊字符问题
                dataIndex.put(listField.getListFieldKey().replace('.', '_'), colIndex++);
            }
            Map<String, Object> data = new HashMap<>(16);
            data.put(DATA_INDEX, dataIndex);
            data.put(ROWS, new ArrayList<>());
            data.put(DATACOUNT, 0);
            data.put(PAGE_INDEX, entryState.getCurrentPageIndex());
            data.put(PAGE_ROWS, entryState.getPageRows());
            if(pageMode == PageMode.Simplest){
                data.put(IS_LAST_PAGE,true);
            }
            return data;
        }

        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }

        int maxReturnData = getMaxReturnData();
        // The limit is capped at maxReturnData only for the main list. The detail grid path
        // (isIncludeParent false) keeps the full limit and pushes it into the model as its own
        // maximum. For example, a limit of 20,000 with a cap of 10,000 gives 10,000 for the main
        // list.
        int maxLimit = (limit > maxReturnData && isIncludeParent)? maxReturnData:limit;
        if(!isIncludeParent){
            model.setMaxReturnData(maxLimit);
        }

        Map<String, Object> data = model.getData(start, maxLimit);
        QueryResult queryResult = model.getQueryResult();
        if(isNeedKeyFields) {
            cacheVisibleListFields(model.getProvider().getQueryBuilder().getVisibleSelectFieldList());
        }
        // In 1W-row mode the limit becomes the page size capped at maxReturnData. This value is
        // used by the fallback re-query below.
        if(isPC1WPageRows(entryState)){
            maxLimit = entryState.getPageRows() > maxReturnData ? maxReturnData : entryState.getPageRows();
        }

        boolean isBack = false;
        int dataCount = queryResult.getDataCount();

        // A page past the end comes back empty when its index is above 1, for example after rows
        // were deleted. The code then queries again on page 1, or on the last page when counting
        // is allowed and the count is below the cap. With 45 rows and 20 per page, that is page 3,
        // starting at row 40.
        if (queryResult.getCollection() != null && queryResult.getCollection().isEmpty() && getEntryState().getCurrentPageIndex() > 1) {
            isBack = true;
            int currentPageIndex = 1;
            if (!isSqlQuery() && !model.getProvider().isForceSqlQuery() && maxReturnData > dataCount) {
                currentPageIndex = getPageCount(entryState, dataCount >= maxReturnData ? maxReturnData : dataCount);
            }
            entryState.setCurrentPageIndex(currentPageIndex);
            // The new offset uses maxLimit, which may have just been replaced by the clamped page
            // size in 1W-row mode.
            data = model.getData((currentPageIndex - 1) * maxLimit, maxLimit);
            queryResult = model.getQueryResult();
        }

        int billDataCount = queryResult.getBillDataCount();
        // When the page row cache is being cleared, the fresh counts and emptied summary rows are
        // stored. Otherwise the counts come from the cache, and the client is told not to fetch
        // the real count again.
        if(clearPageRowCache){
            listCache.putTotalFloatBottomData(new ArrayList<>());
            listCache.putFloatBottomData(new ArrayList<>());
            listCache.putDataCount(dataCount);
            listCache.putBillDataCount(billDataCount);
            // The real count is skipped for ordered, non-SQL, non-custom queries whose count is
            // already below the cap. In Default mode it is requested in every other case.
            if(!isSqlQuery() && !model.getProvider().isForceSqlQuery() && !StringUtils.isEmpty(model.getProvider().getQueryBuilder().getOrderBys())
                    && data.get("iscustomquery") == null && dataCount < getMaxReturnData())
                data.put(IS_GET_REAL_COUNT,false);
            else if(pageMode == PageMode.Default)
                data.put(IS_GET_REAL_COUNT,true);
        }
        else {
            data.put(IS_GET_REAL_COUNT, false);
            dataCount = listCache.getDataCount();
            billDataCount = listCache.getBillDataCount();
        }
        // The page count uses the row count capped at maxReturnData, so paging never goes past the
        // rows a query may return. For example, with 25,000 rows, a cap of 10,000 and 20 rows per
        // page, this gives 500 pages.
        int pageCount = getPageCount(entryState,dataCount >= maxReturnData ? maxReturnData : dataCount);
        entryState.put("dataCount", dataCount);

        data.put(PAGE_INDEX, entryState.getCurrentPageIndex());
        data.put(PAGE_COUNT, pageCount);
        data.put(PAGE_ROWS, entryState.getPageRows());
        data.put(LIMIT_DATA_COUNT, maxReturnData);
        data.put(DATACOUNT, dataCount);
        data.put(BILL_DATACOUNT, billDataCount);
        data.put(REAL_PAGE_COUNT, pageCount);
        data.put(IS_OUTMAXDATACOUNT,dataCount >= maxReturnData);
        if (isPC1WPageRows(entryState)) {
            data.put(START_INDEX, entryState.getScrollStart());
        }
        if(pageMode == PageMode.Simplest){
            // In Simplest mode the last page is only reported beyond page 1 or after the fallback
            // above. A non-empty page reached directly is last when it holds fewer rows than
            // requested. After a fallback, any size up to maxLimit counts as last.
            boolean isLastPage = queryResult.getCollection() != null && (!queryResult.getCollection().isEmpty() && !isBack ? queryResult.getCollection().size() < limit
                    : queryResult.getCollection().size() <= maxLimit) && (getEntryState().getCurrentPageIndex() > 1 || isBack);

            if (isLastPage) {
                data.put(IS_LAST_PAGE, isLastPage);
            }
        }
        // Exactly one summary row is built, labelled in the fseq column. Totals are filled in only
        // from cached totals on later pages. On a cache-clearing load, the summary results are
        // stored only if none are cached yet.
        if(!model.getProvider().getQueryBuilder().getSumFields().isEmpty()){
            List<Map<String, Object>> floatBottomData = new ArrayList<>();
            Map<String, Object> sumMap = new HashMap<>();
            sumMap.put("fseq", SummaryType.SUM.getDesc());
            floatBottomData.add(sumMap);
            List<SummaryResult> summaryResults = queryResult.getSummaryResults();
            if(!clearPageRowCache) {
                List<SummaryResult> totalFloatBottomData = listCache.getTotalFloatBottomData();
                if(!totalFloatBottomData.isEmpty()){
                    sumMap.putAll(getFloatBottomData(totalFloatBottomData));
                }
            }
            else if(listCache.getFloatBottomData().isEmpty()){
                listCache.putFloatBottomData(summaryResults);
            }
            data.put(FLOAT_BOTTOM_DATA, floatBottomData);
        }
        // This flag asks the client to fetch the sums separately after a cache-clearing load.
        if(clearPageRowCache && !model.getProvider().getQueryBuilder().getSumFields().isEmpty()){
            data.put("isgetsumdata", true);
        }
        return data;
    }

    private void cacheVisibleListFields(List<ListField> visibleSelectFieldList) {
        listCache.putCachedListFields(EntityTypeUtil.toCachedListFields(visibleSelectFieldList));
        listCache.putCachedListKeyFields(EntityTypeUtil.getKeyFields((MainEntityType) this.getEntityType()));
    }

    /**
     * 设置列表长按项(操作项)属性(显示/隐藏、锁定)
     * @param index 行索引
     * @param key 操作Key
     * @param visible 是否显示
     * @param lock 是否锁定
     */
    public void setLongPressItemProp(int index, String key, boolean visible, boolean lock){
        // A blank key sends nothing to the client. Otherwise a single item is sent for the given
        // row index.
        if(StringUtils.isBlank(key)){
            return;
        }
        List<Map<String, Object>> props = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("visible", visible ? Boolean.TRUE : Boolean.FALSE);
        map.put("lock", lock ? Boolean.TRUE : Boolean.FALSE);
        props.add(map);
        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);
        clientViewProxy.invokeControlMethod(getKey(),"setCustomProperties",new Object[]{index, data});
    }

    /**
     * 设置列表长按项(操作项)属性(显示/隐藏)
     * @param index 行索引
     * @param key 操作Key
     * @param visible 是否显示
     */
    public void setLongPressItemVisible(int index, String key, boolean visible){
        if(StringUtils.isBlank(key)){
            return;
        }
        List<Map<String, Object>> props = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("visible", visible ? Boolean.TRUE : Boolean.FALSE);
        props.add(map);
        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);
        clientViewProxy.invokeControlMethod(this.key,"setCustomProperties",new Object[]{index, data});
    }

    /**
     * 设置列表长按项(操作项)属性(锁定)
     * @param index 行索引
     * @param key 操作Key
     * @param lock 是否锁定
     */
    public void setLongPressItemLock(int index, String key, boolean lock){
        if(StringUtils.isBlank(key)){
            return;
        }
        List<Map<String, Object>> props = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("lock", lock ? Boolean.TRUE : Boolean.FALSE);
        props.add(map);
        Map<String, Object> data = new HashMap<>();
        data.put("longPressInvokeAction", props);
        clientViewProxy.invokeControlMethod(this.key,"setCustomProperties",new Object[]{index, data});
    }

    /**
     * 卡片操作
     *
     * @param id  标识
     * @param operationKey 操作key
     */
    public void cardOperations(String id, String operationKey) {
        // A blank operation key does nothing.
        if (StringUtils.isNotBlank(operationKey)) {
            this.getView().invokeOperation(operationKey);
        }
    }

    int getStartLine() {
        int startLine;
        AbstractGrid.GridState entryState = getEntryState();
        if (entryState.getCurrentPageIndex() <= 1) {
            startLine = 0;
        } else {
            // For example, page 3 with 20 rows per page starts at row 40. In 1W-row mode the
            // scroll offset is added on top.
            startLine = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
        }
        if(isPC1WPageRows(entryState)){
            startLine = entryState.getScrollStart() + startLine;
        }
        return startLine;
    }

    protected void setPager() {
        AbstractGrid.GridState myEntryState = this.getEntryState();
        // Page indexes below 1 are raised to 1 so the start line is never negative.
        if (myEntryState.getCurrentPageIndex() < 1) {
            myEntryState.setCurrentPageIndex(1);
        }
    }

    private boolean isIncludeEntry() {
        boolean isIncludeEntry = false;
        for(ListField listField : getListModel().getProvider().getVisibleSelectFieldList()){
            if(listField.getSrcFieldProp() != null && listField.getSrcFieldProp().getParent() instanceof EntryType){
                isIncludeEntry = true;
                break;
            }
        }
        // This is true only when a visible field comes from an entry and the user option merges
        // rows.
        return isIncludeEntry && getListUserOption().isMergeRow(this.getView().getFormShowParameter().getCustomParams());
    }

    /**
     * These are the entry settings collected by getDetailGridData. Each call appends at most one
     * match.
     */
    List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();
    private boolean clearPageRowCache;
    //单据列表所有行的选中行列表
    ListSelectedRowCollection currentListAllRowCollection;
    private ListSelectedRowCollection selectedRowCollection;

    /**
     * 分录行-子明细
     * @param pkId 主键
     */
    @SdkInternal
    public void getDetailGridData(Object pkId) {

        ListRowDetailShowEvent listRowDetailShowEvent = new ListRowDetailShowEvent(this, pkId);
        for(Consumer<ListRowDetailShowEvent> listRowDetailShowListener : listRowDetailShowListeners){
            listRowDetailShowListener.accept(listRowDetailShowEvent);
        }

        collectPluginColumns();
        String entryName = buildCreateEntityName();
        if(StringUtils.isBlank(entryName)){
            throw new KDBizException(ResManager.loadKDString("没有配置单据体字段,请检查。","BillList_3", "bos-form-core"));
        }
        String selectField = null;
        IDataEntityProperty entityProperty = getEntityType().findProperty(entryName);
        if(entityProperty instanceof EntryProp) {
            EntityType entryEntityType = (EntityType) ((EntryProp)entityProperty).getItemType();
            selectField =  entryEntityType.getName() + "." + entryEntityType.getPrimaryKey().getName();
        }
        if(StringUtils.isBlank(selectField)){
            throw new KDBizException(ResManager.loadKDString("单据体主键不存在,请检查。","BillList_4", "bos-form-core"));
        }

        int count = 0;
        // The key is converted to the primary key's database type so the equality filter compares
        // like types.
        Object tId = DbTypeConverter.safeConvert(getEntityType().getPrimaryKey().getDbType(), pkId);
        try (DataSet ds = ORM.create().queryDataSet(this.getClass().getName() + GET_ENTRY_DATA, getEntityType().getName(),
                selectField, new QFilter[]{new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId)})) {
            // The rows are only counted, to learn how many entry rows this bill has. That count
            // becomes the limit below, so the whole entry fits on one page.
            while (ds.hasNext()) {
                count++;
                ds.next();
            }
        }
        for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
            if (entryName.equalsIgnoreCase(entryEntityDto.getKey())) {
                detailGridEntityEntryEntities.add(entryEntityDto);
                break;
            }
        }
        // Switching to detail mode lifts the maxReturnData cap in getData. Nothing in this class
        // sets it back to true.
        isIncludeParent = false;
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        // This control key is separate for each entry and bill, so the detail rows get a page
        // cache apart from the main list's.
        PageRowCacheUtils.setControlKey(getKey() + "_" + entryName + "_" + pkId);
        // The detail query runs without the list's registered package, before-package and provider
        // listeners.
        packageDataListeners.clear();
        beforePackageDataListeners.clear();
        createListDataProviderListeners.clear();
        if(innerPackageDataListener == null){
            innerPackageDataListener = t -> {
                // This hides primary key cells of the entry whose formatted value is "0".
                if (t.getSource() instanceof PKColumnDesc
                        && entryName.equalsIgnoreCase(((PKColumnDesc) t.getSource()).getSrcFieldProp().getParent().getName())
                        && "0".equals(t.getFormatValue())) {
                    t.setCancel(true);
                }
            };
            packageDataListeners.add(innerPackageDataListener);
        }
        innerQFilter = new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId);
        Map<String, Object> data = getData(0, count, false);
        data.put("pkId", pkId);
        clientViewProxy.invokeControlMethod(getKey(), "setDetailGridData", new Object[]{data});
    }

    private Map<String, Object> getListData() {
        setPager();
        AbstractGrid.GridState entryState = getEntryState();
        int startLine = getStartLine();
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());

        int pageRows = entryState.getPageRows();
        int realLimit = pageRows;
        // In 1W-row mode the scroll window size is fetched instead of one page.
        if(isPC1WPageRows(entryState)){
            realLimit = entryState.getScrollLimit();
        }
        return this.getData(startLine, realLimit, true);
    }

    private void initInnerSelectEntryEntity(){
        boolean isDetailEntry = isDetailEntry();
        if(isDetailEntry) {
            innerSelectEntryEntity = this.getEntityType().getName();
        }
    }

    @SdkInternal
    public boolean isDetailEntry() {
        boolean isDetailEntry = false;
        // The first ListGridView child decides. With none, the result is false.
        for (Control control : getItems()) {
            if(isListGridView(control)) {
                ListGridView listGridView = (ListGridView) control;
                isDetailEntry = listGridView.isDetailEntry();
                break;
            }
        }
        return isDetailEntry;
    }

    public Map<String, Object> getQingData(int startRow, int limit) {
        IListModel model = getListModel();
        Map<String, Object> data = model.getQingData(startRow, limit);
        // The count is attached only to the request whose start row is 1.
        if (startRow == 1) {
            data.put("dataCount",  model.getDataCount());
        }
        return data;
    }


    public void getRealCount() {
        clientViewProxy.invokeControlMethod(this.getKey(), "setListRealPageCount",new Object[]{createSetListRealPageCountParams()});
    }

    @SdkInternal
    public void queryExceedMaxCount() {
        // This is read as a JVM system property. When it is true, no count query runs, and the
        // list reports that the cap is not exceeded, using maxReturnData as the count.
        if(Boolean.getBoolean("billList.hideCount")) {
            //不查询总数,直接返回未超出上限
            setExceedMaxCount(false, getMaxReturnData());
            return;
        }
        QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
        IListModel model = initQueryCountContext(fireQueryRealCountListenerResult, this::fireQueryExceedMaxCountListener);
        // A listener may cancel the count query. In that case nothing is sent to the client.
        if (fireQueryRealCountListenerResult.isCancel()) {
            return;
        }
        int mayMaxCount = model.queryMaxCount();
        setExceedMaxCount(mayMaxCount > getMaxReturnData(), mayMaxCount);
    }

    private void setExceedMaxCount(boolean isExceedMaxCount, int dataCount) {
        // An exceeding count is cached as the cap itself. Otherwise the real count is cached, and
        // the page count is sent before the exceed flag.
        if (isExceedMaxCount) {
            listCache.putDataCountImdediately(getMaxReturnData());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("isExceedMaxCount", isExceedMaxCount);

        if (!isExceedMaxCount) {
            listCache.putDataCountImdediately(dataCount);
            clientViewProxy.invokeControlMethod(this.getKey(), "setListRealPageCount",new Object[]{createGetRealCountParams(dataCount)});
        }
        clientViewProxy.invokeControlMethod(this.getKey(), "setExceedMaxCount",new Object[]{params});
    }

    private Map<String, Object> createSetListRealPageCountParams() {

        // The cached count is updated after the parameters are built from the same real count.
        int realcount = queryRealCount();
        Map<String, Object> hm = createGetRealCountParams(realcount);
        listCache.putDataCountImdediately(realcount);
        return hm;
    }

    private Map<String, Object> createGetRealCountParams(int realcount) {
        AbstractGrid.GridState entryState = getEntryState();
        Map<String, Object> hm = new HashMap<>();
        int maxReturnData = getMaxReturnData();
        hm.put("pagecount",getPageCount(entryState, realcount > maxReturnData ? maxReturnData : realcount));
        hm.put("datacount",realcount);
        return hm;
    }

    /**
     * This is a ceiling division. For example, 45 rows at 20 per page gives 2 full pages plus 1.
     * The page size must be positive, because zero throws ArithmeticException.
     */
    private int getPageCount(AbstractGrid.GridState entryState, int realcount) {
        return  (realcount / entryState.getPageRows())
                + ((realcount % entryState.getPageRows()) > 0 ? 1 : 0);
    }

}
