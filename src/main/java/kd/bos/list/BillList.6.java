package kd.bos.list;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {

    private ListCache listCache;

    private BillListSelection billListSelection;

    private EntityType entityType;

    private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

    private boolean isIncludeParent = true;
    private String defaultView;

    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

    private List<Consumer<ChatEvent>> chatListeners = new ArrayList<>();

    private ControlContext context = null;

    private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

    private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

    private List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

    private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

    private String entityId;

    private String billFormId;

    private boolean clearPageRowCache;

    private String getBillFormOrEntityId() {
        // The bill form id from the cache wins only when it differs from the entity id, ignoring
        // case. Otherwise the field is used, and the entity id is the last fallback.
        if (StringUtils.isNotBlank(listCache) && StringUtils.isNotBlank(listCache.getBillFormId())
                && !listCache.getBillFormId().equalsIgnoreCase(getEntityId())) {
            return listCache.getBillFormId();
        }

        if (StringUtils.isNotBlank(billFormId)) {
            return billFormId;
        }

        return this.entityId;
    }

    boolean isLookUp() {
        // With no control context the list is treated as not a lookup.
        return context != null ? context.isLookup() : false;
    }

    private void setListFieldControlColWidth(List<Map<String, Object>> listColumns) {
        String parentViewKey =  getListGridViewKey();
        int seq = 0;
        for (IListColumn showListColumn : beforeCreateListColumnsArgs.getListColumns()) {
            // Numbering counts every column that belongs to this grid view or to none, even when
            // no width entry matches. The numbers therefore follow the view order.
            if (showListColumn.getListFieldKey() != null &&
                    (StringUtils.isEmpty(showListColumn.getParentViewKey())
                            || parentViewKey.equalsIgnoreCase(showListColumn.getParentViewKey()))) {
                for (Map<String, Object> map : listColumns) {
                    // Column keys reach the client with '.' replaced by '_', so "a.b" matches the
                    // client key "a_b".
                    if (map.get("k").toString().equalsIgnoreCase(showListColumn.getListFieldKey().replace('.', '_'))) {
                        showListColumn.setWidth(new LocaleString(map.get("w").toString()));
                        showListColumn.setSeq(seq);
                        getListFieldsControlColumns().add(
                                showListColumn.getListColumnConfigMap((MainEntityType) getEntityType()));
                        break;
                    }
                }
                seq++;
            }
        }
    }

    @SdkInternal
    public void postColWidth(String columnKey, String width) {
        List<Map<String, Object>> listColumns = new ArrayList<>();

        Map<String, Object> listColumn = new HashMap<>();
        listColumn.put("k", columnKey);
        listColumn.put("w", width);
        listColumns.add(listColumn);

        fireListFieldsControlEvent(listColumns);

        // A width for a column already in the user's config is updated in place. Only a column not
        // found there is taken from the list columns and added.
        boolean isExist = false;
        if (!getListFieldsControlColumns().isEmpty()) {
            for (Map<String, Object> userConfigListColumn : getListFieldsControlColumns()) {
                for (Map<String, Object> map : listColumns) {
                    if (userConfigListColumn.get("listFieldKey") != null &&
                            map.get("k").toString().equalsIgnoreCase(userConfigListColumn.get("listFieldKey").toString().replace('.', '_'))) {
                        userConfigListColumn.put("width", map.get("w").toString());
                        isExist = true;
                        break;
                    }
                }
            }
        }

        if (!isExist) {
            setListFieldControlColWidth(listColumns);
        }

        // The whole column config is stored as JSON per user, under the entity name. The user id
        // must parse as a long.
        IUserService userService = this.getView().getService(IUserService.class);
        userService.setSetting(
                Long.parseLong(RequestContext.get().getUserId()),
                this.getEntityType().getName(),
                SerializationUtils.toJsonString(getListFieldsControlColumns()));
    }

    @SdkInternal
    public void setListViewDefaultView() {
        if (StringUtils.isNotBlank(defaultView)) {
            clientViewProxy.invokeControlMethod(getKey(), "setListView",
                new Object[] { defaultView });
        }
    }


    private void savePageCache() {
        listCache.savePageCache();
    }

    private void bindData() {
        checkSqlQuery();
        Map<String, Object> data = getListData();
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.setEntryProperty(getKey(), "data", data);
        afterGetListData();
    }

    private void afterGetListData() {
        setNumFmtInfoToClient();
        restoreSelectedRows();
        invokeSelectedRows();
    }

    private void restoreSelectedRows() {
        ListSelectedRowCollection aListSelectedRows = getAllListSelectedRow(
                getListModel().getQueryResult().getCollection());

        GridState entryState = getEntryState();
        // When scroll loading with 10000 rows per page on a non-mobile list, a scroll start other
        // than 0 means this load continues the previous one. The earlier rows are then appended so
        // the cached list keeps every loaded row.
        if (isPC1WPageRows(entryState) && entryState.getScrollStart() != 0) {
            aListSelectedRows.addAll(listCache.getCurrentListAllRowCollection());
        }

        listCache.putCurrentListAllRowCollection(aListSelectedRows);
        restoreSelection(aListSelectedRows);
    }

    private boolean isPC1WPageRows(GridState entryState) {
        // A page size of exactly 10000 together with scroll load marks the PC mode that loads all
        // rows into one page. Mobile list views never count.
        return entryState.isScrollLoad() != null && entryState.isScrollLoad()
                && entryState.getPageRows().intValue() == 10000
                && !(getView().getFormShowParameter() instanceof MobileListShowParameter);
    }

    // 设置返回参数，包括：字段精度，货币精度，单位精度
    private void setNumFmtInfoToClient() {
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        Map<String, Object> numFmtInfo = new HashMap<>();

        NumberFormatProvider numberFormatProvider =
                getListModel().getProvider().getQueryResult().getNumberFormatProvider();
        // Without a number format provider an empty map is still sent, so the client gets an empty
        // format object.
        if (numberFormatProvider != null) {
            numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
            numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
            numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
        }
        clientViewProxy.setEntryProperty(getKey(), "fmtinfo", numFmtInfo);
    }

    private void checkSqlQuery() {
        // The check is off unless the system property is "true". When on, binding fails unless the
        // cached query type is "1".
        String checkqueryType = System.getProperty("bos.billlist.checkQueryType", "false");
        if (Boolean.parseBoolean(checkqueryType) && !"1".equals(getCachedQueryType())) {
            throw new KDBizException("未开启SqlQuery查询模式，请检查。");
        }
    }

    /**
     * 单据列表数据加载，重写该方法逻辑与默认方法不同，只绑定数据不做其它操作<br>
     * 控件显示属性操作在updateControlMeta中<br>
     * 回传的数据更新也在updateControlMeta中<br>
     * 如果有继承该方法则在bindData方法中需要增加对updateControlMeta方法的操作<br>
     * 
     * @param bctx 绑定上下文
     */
    @Override
    public void bindData(BindingContext bctx) {
        // The default list view is pushed only when a binding context is given. Calls without one
        // refresh the data alone.
        if (bctx != null) {
            setListViewDefaultView();
        }
        bindData(bctx, true);
        updateControlMeta();
    }

    public void bindData(BindingContext bctx, boolean clearPageRowCache) {
        // Order matters: before-bind listeners run first, then the page cache is reset and the
        // data is sent. Columns are rebound only on a full rebind, after-bind listeners follow,
        // and the page cache is saved last so their changes are kept.
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }

        // This is reset on every bind because summary fields combine it with the detail-entry
        // flag.
        isIncludeParent = true;
        setPageCache(clearPageRowCache);
        this.clearPageRowCache = clearPageRowCache;
        bindData();

        // When the page row cache is kept, only the row data is refreshed. Grid views and their
        // columns are rebound only when it is cleared.
        if (clearPageRowCache) {
            for (Control control : getItems()) {
                if (isListGridView(control)) {
                    ((ListGridView) control).setListColumnCompareTypesSetListeners(listColumnCompareTypesSetListeners);
                }
            }
            super.bindData(bctx);
        }
        AfterBindDataEvent afterBindDataEvent = new AfterBindDataEvent(this);
        for (AfterBindDataListener afterBindDataListener : afterBindDataListeners) {
            afterBindDataListener.afterBindData(afterBindDataEvent);
        }

        savePageCache();
    }

    @SdkInternal
    public void entryRowDoubleClick(Integer rowIndex) {
        ListRowClickEvent evt = createListRowClickEvent(rowIndex);

        for (ListRowClickListener l : listRowDoubleClickListeners) {
            l.listRowDoubleClick(evt);
        }
        invokeSelectedRows();
        savePageCache();
    }

    private void triggerRowClick(ListRowClickEvent evt) {
        for (ListRowClickListener l : listRowClickListeners) {
            l.listRowClick(evt);
        }
    }

    private Object getEntryUserPropValue(IDataEntityProperty userProp,
            ListSelectedRow currentListSelectedRow, DynamicObject rowData) {
        DynamicObject dynamicObject = null;
        Object pkValue;
        // A field on a sub-entry is matched by the sub-entry key, and any other field by the entry
        // key. Keys are compared as strings, ignoring case.
        if (userProp.getParent() instanceof SubEntryType) {
            pkValue = currentListSelectedRow.getSubEntryPrimaryKeyValue();
        } else {
            pkValue = currentListSelectedRow.getEntryPrimaryKeyValue();
        }

        EntryProp entryProp = (EntryProp) getEntityType().getProperty(userProp.getParent().getName());
        DynamicObjectCollection dynamicObjectCollection =
                (DynamicObjectCollection) entryProp.getValue(rowData);
        for (DynamicObject entryRowData : dynamicObjectCollection) {
            if (pkValue.toString().equalsIgnoreCase(
                    userProp.getParent().getPrimaryKey().getValue(entryRowData).toString())) {
                dynamicObject = entryRowData;
                break;
            }
        }

        // A row with no matching entry row, or with an empty user value, yields null, and no chat
        // is started.
        if (dynamicObject == null) {
            return null;
        }

        Object userValue = userProp.getValue(dynamicObject);
        if (userValue != null) {
            return ((UserProp) userProp).getDynamicComplexPropertyType().getPrimaryKey()
                    .getValue(userValue);
        }

        return null;
    }

    private void chat(ListSelectedRow currentListSelectedRow) {
        // The focused column key uses '_' where list field keys use '.', hence the replace before
        // comparing.
        String field = getEntryState().getFocusField();
        String fieldKey = null;
        IDataEntityProperty userProp = null;

        List<ListField> listFields = getListFields();

        for (ListField listField : listFields) {
            if (listField.getKey().replace(".", "_")
                    .equalsIgnoreCase(field)) {
                userProp = listField.getSrcFieldProp();
                fieldKey = listField.getListFieldKey();
                break;
            }
        }

        // The chat only starts for a row with a primary key whose focused field is a user
        // property. Listeners may cancel it before any data is loaded.
        if (currentListSelectedRow != null && currentListSelectedRow.getPrimaryKeyValue() != null
                && userProp instanceof UserProp) {
            ChatEvent chatEvent =
                    new ChatEvent(this, currentListSelectedRow, fieldKey);
            for (Consumer<ChatEvent> chatListener : chatListeners) {
                chatListener.accept(chatEvent);
            }
            if (chatEvent.isCancel()) {
                return;
            }

            DynamicObject rowData = getModel().loadReferenceData(getEntityType(),
                    currentListSelectedRow.getPrimaryKeyValue());

            Object value = null;
            // A user field on an entry is read from the matching entry row. A header field is read
            // from the bill itself.
            if (userProp.getParent() instanceof EntryType) {
                value = getEntryUserPropValue(userProp, currentListSelectedRow, rowData);
            } else {
                Object userValue = userProp.getValue(rowData);
                if (userValue != null) {
                    value = ((UserProp) userProp).getDynamicComplexPropertyType().getPrimaryKey()
                        .getValue(userValue);
                }
            }

            if (value != null) {
                startYzjChat(value);
            }
        }
    }

    /**
     * 获取当前行的详细信息
     * @param listSelectedRowCollection 所有选中的行
     * @param row 当前行的位置
     * @return 当前行的详细信息
     */
    private ListSelectedRow getCurrentSelectedRow(
            ListSelectedRowCollection listSelectedRowCollection, Integer row) {
        ListSelectedRow currentListSelectedRow = null;
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            // Rows are matched by row key. A row that is not in the selection gives null.
            if (listSelectedRow.getRowKey() == row.intValue()) {
                currentListSelectedRow = listSelectedRow;
                break;
            }
        }
        return currentListSelectedRow;
    }

    private void selectAllListNotSelected(boolean isMergeRow, Set<ListSelectedRow> currentPageSelectedRowSet,
        Set<Object> currentPagePkIdSet, ListSelectedRowCollection currentListAllRowCollection, Set<ListSelectedRow> listNotSelectedRowSet, Set<Object> listNotSelectedPkSet) {

        ListSelectedRowCollection listNotSelectedRowCollection = listCache.getCachedNotSelectedRows();
        listNotSelectedRowSet.addAll(getListSelectedRowSet(listNotSelectedRowCollection));
        listNotSelectedPkSet.addAll(getPkIdSet(listNotSelectedRowCollection));

        // 本页的行要从未选择集合去掉
        for (ListSelectedRow listSelectedRow : currentListAllRowCollection) {
            if (!isMergeRow && listNotSelectedRowSet.contains(listSelectedRow) ||
                    isMergeRow && listNotSelectedPkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                listNotSelectedRowCollection.remove(listSelectedRow);
                listNotSelectedRowSet.remove(listSelectedRow);
            }
        }

        // 本页没有选取的行加入未选取的集合
        for (ListSelectedRow listSelectedRow : currentListAllRowCollection) {
            if (!isMergeRow && !currentPageSelectedRowSet.contains(listSelectedRow) &&
                    !listNotSelectedRowSet.contains(listSelectedRow) ||
                    isMergeRow && !currentPagePkIdSet.contains(listSelectedRow.getPrimaryKeyValue()) &&
                            !listNotSelectedPkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                listNotSelectedRowSet.add(listSelectedRow);
                listNotSelectedPkSet.add(listSelectedRow.getPrimaryKeyValue());
            }
        }

        listCache.putCachedNotSelectedRows(listNotSelectedRowCollection);
    }

    private ListSelectedRowCollection initSelectedRows(
        ListSelectedRowCollection inCachedSelectedRows, ListSelectedRowCollection pageSelectedRows, ListSelectedRowCollection pageAllRows) {
        GridState gridState = getEntryState();

        ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();

        // In single-select mode, or while the grid is still roll loading, the cached selection is
        // returned as is and none of the caches below are rewritten.
        if (!isMultiSelect() || gridState.get("isRollLoading") != null) {
            return cachedSelectedRows;
        }

        ListSelectedRowCollection currentPageSelectedRows = pageSelectedRows != null ?
                pageSelectedRows : billListSelection.getCurrentPageSelectedRows();
        // A LinkedHashSet drops duplicate rows and keeps their order: rows passed in first, then
        // previously cached rows.
        Set<ListSelectedRow> listSelectedRowSet = new LinkedHashSet<>(
                inCachedSelectedRows.size()
                        + cachedSelectedRows.size()
                        + currentPageSelectedRows.size());

        ListSelectedRowCollection currentListAllRows = pageAllRows != null ?
                pageAllRows : getCurrentListAllRowCollection();

        Set<ListSelectedRow> currentPageSelectedRowSet = getListSelectedRowSet(currentPageSelectedRows);
        Set<ListSelectedRow> currentListAllRowsSet = getListSelectedRowSet(currentListAllRows);
        Set<Object> currentPagePkIdSet = getPkIdSet(currentPageSelectedRows);
        // With merged rows, rows are matched by primary key, so several entry rows of one bill
        // count as the same selection. Without merging, whole row objects are compared.
        boolean isMergeRow = getListUserOption()
                .isMergeRow(getView().getFormShowParameter().getCustomParams());
        GridState entryState = getEntryState();

        ListSelectedRowCollection listNotSelectedRowCollection = new ListSelectedRowCollection();
        Set<ListSelectedRow> listNotSelectedRowSet = new HashSet<>(16);
        Set<Object> listNotSelectedPkSet = new HashSet<>(16);

        // 全选标记，对取消选择列表重新初始化
        if (entryState.isSelectAllRows()) {
            selectAllListNotSelected(isMergeRow,
                    currentPageSelectedRowSet, currentPagePkIdSet, currentListAllRows, listNotSelectedRowSet, listNotSelectedPkSet);
        } else {
            for (ListSelectedRow listSelectedRow : currentListAllRows) {
                if (!isMergeRow && !currentPageSelectedRowSet.contains(listSelectedRow) && !listNotSelectedRowSet
                        .contains(listSelectedRow)) {
                    listNotSelectedRowCollection.add(listSelectedRow);
                    listNotSelectedRowSet.add(listSelectedRow);
                } else if (isMergeRow &&
                        !currentPagePkIdSet.contains(listSelectedRow.getPrimaryKeyValue()) && !listNotSelectedRowSet
                        .contains(listSelectedRow.getPrimaryKeyValue())) {
                    listNotSelectedRowCollection.add(listSelectedRow);
                    listNotSelectedPkSet.add(listSelectedRow.getPrimaryKeyValue());
                    listNotSelectedRowSet.add(listSelectedRow);
                }
            }
        }

        // A row from either input survives only if it is not in the not-selected set for this
        // pass.
        for (ListSelectedRow listSelectedRow : inCachedSelectedRows) {
            if (!isMergeRow && !listNotSelectedRowSet.contains(listSelectedRow) ||
                    isMergeRow && !listNotSelectedPkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                listSelectedRowSet.add(listSelectedRow);
            }
        }

        for (ListSelectedRow listSelectedRow : cachedSelectedRows) {
            if (!isMergeRow && !listNotSelectedRowSet.contains(listSelectedRow) ||
                    isMergeRow && !listNotSelectedPkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                listSelectedRowSet.add(listSelectedRow);
            }
        }
        ListSelectedRowCollection currentPageRemoveSelectedRows = new ListSelectedRowCollection();

        boolean isRemoveCurrentRow = true;
        for (ListSelectedRow listSelectedRow : inCachedSelectedRows) {
            if (!currentListAllRowsSet.contains(listSelectedRow)) {
                isRemoveCurrentRow = false;
                break;
            }
        }
        for (ListSelectedRow listSelectedRow : cachedSelectedRows) {
            if (!currentListAllRowsSet.contains(listSelectedRow)) {
                isRemoveCurrentRow = false;
                break;
            }
        }

        // This only happens when every cached selected row belongs to the current list rows; with
        // both caches empty it also holds. Rows that were selected on this page before but are not
        // selected now are then dropped from the result.
        if (isRemoveCurrentRow) {
            for (ListSelectedRow listSelectedRow : listCache.getCurrentCachedSelectedRows()) {
                if (!currentPageSelectedRowSet.contains(listSelectedRow)) {
                    currentPageRemoveSelectedRows.add(listSelectedRow);
                }
            }
        }

        for (ListSelectedRow listSelectedRow : currentPageRemoveSelectedRows) {
            listSelectedRowSet.remove(listSelectedRow);
        }

        // The rows of the current list that are not marked as not selected become the cached
        // selection for this page. The next call compares against them to detect rows deselected
        // here.
        ListSelectedRowCollection currentCachedSelectedRows = new ListSelectedRowCollection();
        for (ListSelectedRow listSelectedRow : currentListAllRows) {
            if (!listNotSelectedRowSet.contains(listSelectedRow)) {
                currentCachedSelectedRows.add(listSelectedRow);
            }
        }

        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
        listSelectedRowCollection.addAll(listSelectedRowSet);

        listCache.putCurrentCachedSelectedRows(currentCachedSelectedRows);
        listCache.putCachedSelectedRows(listSelectedRowCollection);

        return listSelectedRowCollection;
    }

    private ListRowClickEvent createListRowClickEvent(Integer row) {
        GridState gridState = getEntryState();

        // The empty collection and null arguments make the selection come from the current page's
        // selection and the current list rows.
        ListSelectedRowCollection listSelectedRowCollection = initSelectedRows(
            new ListSelectedRowCollection(), null, null);

        ListSelectedRow currentListSelectedRow =
            getCurrentSelectedRow(listSelectedRowCollection, row);

        return new ListRowClickEvent(this, row, gridState.getCurrentPageIndex(),
            listSelectedRowCollection, currentListSelectedRow);
    }

    public void entryRowClick(Integer row) {
        ListRowClickEvent evt = createListRowClickEvent(row);

        triggerRowClick(evt);

        // Row-click listeners always run first. The chat is tried only when that parameter asks
        // for it.
        if (ParameterHelper.isNeedOpenYzjClient()) {
            chat(evt.getCurrentListSelectedRow());
        }
        invokeSelectedRows();
        // The page cache is saved after the selection is sent, so cache changes made during the
        // click are kept.
        savePageCache();
    }

    private ListGridView getListGridView() {
        ListGridView listGridView = null;
        for (Control control : getItems()) {
            if (isListGridView(control)) {
                listGridView = (ListGridView) control;
                break;
            }
        }
        return listGridView;
    }

    private List<ListField> getSummaryListFields(String entityName) {
        ListGridView listGridView = getListGridView();

        boolean isDetailEntry = false;
        // The grid view's detail-entry flag is used only when a list grid view exists. Otherwise
        // it stays false.
        if (listGridView != null && listGridView.isDetailEntry()) {
            isDetailEntry = listGridView.isDetailEntry();
        }
        List<String> listColumnKeys = getListColumnKeys(getListGridViewKey(), getEntryListColumns(),
                beforeCreateListColumnsArgs.getListGroupColumns());
        List<String> myUserSummaryFields = getUserSummaryFields();
        List<String> finalUserSummaryFields = new ArrayList<>(10);
        // User summary fields are kept only if they are among the grid's column keys, in the
        // user's order.
        for (String userSummaryField : myUserSummaryFields) {
            if (listColumnKeys.contains(userSummaryField)) {
                finalUserSummaryFields.add(userSummaryField);
            }
        }

        List<IListColumn> finalValidListColumns =
                getListGridViewColumns(new ArrayList<String>(0));

        Map<String, ListField> fieldSet = new LinkedHashMap<>();
        // Field sets include parent fields only for detail-entry lists while the include-parent
        // flag is set.
        for (IListColumn iListColumn : finalValidListColumns) {
            if (!finalUserSummaryFields.contains(iListColumn.getListFieldKey())) {
                continue;
            }

            iListColumn.addFieldSet(fieldSet, entityType, isDetailEntry() && isIncludeParent,
                    (getView().getFormShowParameter() instanceof ListShowParameter), isLookUp());
        }
        return getSumListFields(entityName, fieldSet.values(), isDetailEntry,
                finalUserSummaryFields);
    }

}
