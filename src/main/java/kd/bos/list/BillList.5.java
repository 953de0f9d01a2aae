package kd.bos.list;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.QueryBillDataCountEvent;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IUserService;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {
    
    private ListCache listCache;
    
    private List<Map<String, Object>> listFieldsControlColumns;
    
    private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;
    
    private List<Consumer<ListFieldsControlEvent>> listFieldsControlListeners = new ArrayList<>();
    
    private List<QueryBillDataCountListener> queryBillDataCountListeners = new ArrayList<>();
    
    static class QueryCountListenerResult {
        /**
         * Starts false, so with no listeners the model's own count is used.
         */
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
        
        void setCancel(Boolean isCancel) {
            this.isCancel = isCancel;
        }
    }
    
    /**
     * The count is stored in the list cache before it is pushed to the client.
     */
    public void getBillDataCount() {
        int billDataCount = queryBillDataCount();
        listCache.putBillDataCountImdediately(billDataCount);
        this.clientViewProxy.invokeControlMethod(getKey(), "setBillDataCount", new Object[] {billDataCount});
    }
    
    /**
     * Listeners run inside initQueryCountContext. If the event ends up cancelled, the listener's
     * count is returned and the model is never asked.
     */
    public int queryBillDataCount() {
        QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
        IListModel model = initQueryCountContext(fireQueryRealCountListenerResult,
                (t, q) -> fireQueryBillDataCountListener(t, q));
        if (fireQueryRealCountListenerResult.isCancel()) {
            return fireQueryRealCountListenerResult.getDataCount();
        }
        return model.getBillDataCount();
        
    }
    
    private void fireQueryBillDataCountListener(IListModel model,
            QueryCountListenerResult fireQueryRealCountListenerResult) {
        // All listeners share one event, so a later listener can overwrite the count or cancel
        // flag set by an earlier one. Only the final state is copied back.
        QueryBillDataCountEvent queryBillDataCountEvent = new QueryBillDataCountEvent(model);
        for (QueryBillDataCountListener queryBillDataCountListener : queryBillDataCountListeners) {
            queryBillDataCountListener.queryBillDataCount(queryBillDataCountEvent);
        }
        fireQueryRealCountListenerResult.setDataCount(queryBillDataCountEvent.getBillDataCount());
        fireQueryRealCountListenerResult.setCancel(queryBillDataCountEvent.isCancel());
    }
    
    private void iteratorOrderListColumns(List<IListColumn> listColumns, List<ListColumnGroup> listColumnGroups,
            Consumer<Control> consumer) {
        iteratorOrderListColumns(listColumns, getListGridViewKey(), getListColumnGroupMap(listColumnGroups), consumer);
    }
    
    /**
     * A duplicate group key keeps the later group.
     */
    private HashMap<String, ListColumnGroup> getListColumnGroupMap(List<ListColumnGroup> listColumnGroups) {
        HashMap<String, ListColumnGroup> listColumnGroupMap = new HashMap<>(listColumnGroups.size());
        for (ListColumnGroup listColumnGroup : listColumnGroups) {
            listColumnGroupMap.put(listColumnGroup.getKey(), listColumnGroup);
        }
        return listColumnGroupMap;
    }
    
    /**
     * Walks columns in list order. A column directly under the root view goes to the consumer as
     * is. Any other column is replaced by its top-level group, which is emitted once, where its
     * first column falls. Example: a (root), b and c (in G1 under root), d (root) yields a, G1, d.
     */
    private void iteratorOrderListColumns(List<IListColumn> listColumns, String parentViewKey,
            HashMap<String, ListColumnGroup> listColumnGroupMap, Consumer<Control> consumer) {
        Set<String> topListColumnGroupColumnsSet = new HashSet<>(16);
        for (IListColumn iListColumn : listColumns) {
            if (!parentViewKey.equalsIgnoreCase(iListColumn.getParentViewKey())) {
                findTopListColumn(parentViewKey, listColumnGroupMap, topListColumnGroupColumnsSet, iListColumn,
                        iListColumn.getParentViewKey(), consumer);
            } else {
                if (StringUtils.isEmpty(iListColumn.getParentViewKey())
                        || (parentViewKey.equalsIgnoreCase(iListColumn.getParentViewKey()))) {
                    consumer.accept((Control)iListColumn);
                }
            }
        }
    }
    
    /**
     * Climbs the group chain by parent view key until a group hangs under the root. A column whose
     * chain reaches a key missing from the map is dropped. Group parent keys must not form a
     * cycle, or the recursion never ends.
     */
    private void findTopListColumn(String parentViewKey, HashMap<String, ListColumnGroup> listColumnGroupMap,
            Set<String> topListColumnGroupColumnsSet, IListColumn iListColumn, String parentControlKey,
            Consumer<Control> consumer) {
        ListColumnGroup listColumnGroup = listColumnGroupMap.get(parentControlKey);
        if (listColumnGroup != null) {
            if (parentViewKey.equalsIgnoreCase(listColumnGroup.getParentViewKey())) {
                if (topListColumnGroupColumnsSet.add(listColumnGroup.getKey())) {
                    consumer.accept(listColumnGroup);
                }
            } else {
                findTopListColumn(parentViewKey, listColumnGroupMap, topListColumnGroupColumnsSet, iListColumn,
                        listColumnGroup.getParentViewKey(), consumer);
            }
        }
    }
    
    /**
     * First case-insensitive match wins. Columns with no user entry keep their current settings.
     */
    private void setBackListColumnByUserConfig(IListColumn backListColumn,
            List<Map<String, Object>> listFieldsControlColumns) {
        String listFieldKey = getListFieldKey((Control)backListColumn);
        for (Map<String, Object> listColumn : listFieldsControlColumns) {
            if (listFieldKey != null && listColumn.get("listFieldKey") != null
                    && listFieldKey.equalsIgnoreCase(listColumn.get("listFieldKey").toString())) {
                backListColumn.setUserConfigColumnSettings(listColumn);
                break;
            }
        }
    }
    
    /**
     * Key of the first ListGridView item, or "" when there is none. "" then matches only empty
     * parent view keys.
     */
    public String getListGridViewKey() {
        String parentViewKey = "";
        for (Control control : getItems()) {
            if (isListGridView(control)) {
                ListGridView listGridView = (ListGridView)control;
                parentViewKey = listGridView.getKey();
                break;
            }
        }
        return parentViewKey;
    }
    
    /**
     * The client keys are first reordered by the user's saved order, which is skipped when there
     * is none, then by design order. All key lists use '_' in place of '.', so they compare alike.
     * beforeCreateListColumnsArgs must be set first; it starts as null.
     */
    private List<String> getSortedListColumnKeys(List<Map<String, Object>> listColumns, String parentViewKey) {
        List<String> listColumnKeys = getListColumnKeys(listColumns);
        List<String> userListColumnKeys = getUserListColumnKeys();
        if (!userListColumnKeys.isEmpty()) {
            listColumnKeys = SortUtil.sortListByKeys(listColumnKeys, userListColumnKeys);
        }
        List<String> designListColumnKeys = getListColumnKeys(parentViewKey,
                beforeCreateListColumnsArgs.getListColumns(), beforeCreateListColumnsArgs.getListGroupColumns());
        return SortUtil.sortListByKeys(listColumnKeys, designListColumnKeys);
    }
    
    /**
     * A root-level column, excluding EntitySeq, adds its own key. A column inside a group adds its
     * top group's key followed by all descendant keys, once per group.
     */
    private List<String> getListColumnKeys(String parentViewKey, List<IListColumn> listColumns,
            List<ListColumnGroup> listColumnGroups) {
        List<String> designListColumnKeys = new ArrayList<>();
        HashMap<String, ListColumnGroup> listColumnGroupMap = getListColumnGroupMap(listColumnGroups);
        for (IListColumn listColumn : listColumns) {
            if (isValidListFieldsControlColumn(parentViewKey, listColumn)) {
                designListColumnKeys.add(getListFieldKey((Control)listColumn).replace('.', '_'));
            } else {
                if (listColumn.getParent() != null && listColumn.getParent() instanceof ListColumnGroup) {
                    addListColumnGroupKeyToDesign(parentViewKey, designListColumnKeys, listColumnGroupMap, listColumn,
                            (ListColumnGroup)listColumn.getParent());
                }
            }
        }
        return designListColumnKeys;
    }
    
    /**
     * The contains check keeps a group from being added again when several of its columns are
     * visited.
     */
    private void addListColumnGroupKeyToDesign(String parentViewKey, List<String> designListColumnKeys,
            HashMap<String, ListColumnGroup> listColumnGroupMap, IListColumn listColumn,
            ListColumnGroup parentListColumnGroup) {
        String listColumnGroupParentViewKey = parentListColumnGroup.getParentViewKey();
        if (parentViewKey.equalsIgnoreCase(listColumnGroupParentViewKey)
                && !designListColumnKeys.contains(parentListColumnGroup.getKey())) {
            addChildDesignListColumnKeys(designListColumnKeys, parentListColumnGroup);
        } else {
            ListColumnGroup listColumnGroup = listColumnGroupMap.get(listColumnGroupParentViewKey);
            if (listColumnGroup != null) {
                addListColumnGroupKeyToDesign(parentViewKey, designListColumnKeys, listColumnGroupMap, listColumn,
                        listColumnGroup);
            }
        }
    }
    
    /**
     * Depth-first in item order: G1{a, G2{b}} gives G1, a, G2, b.
     */
    private void addChildDesignListColumnKeys(List<String> designListColumnKeys,
            ListColumnGroup parentListColumnGroup) {
        designListColumnKeys.add(parentListColumnGroup.getKey());
        for (Control control : parentListColumnGroup.getItems()) {
            if (control instanceof IListColumn) {
                designListColumnKeys.add(getListFieldKey(control));
            } else {
                if (control instanceof ListColumnGroup) {
                    addChildDesignListColumnKeys(designListColumnKeys, (ListColumnGroup)control);
                }
            }
        }
    }
    
    /**
     * An entry with a blank listFieldKey is skipped together with its children.
     */
    private List<String> getUserListColumnKeys() {
        List<String> userListColumnKeys = new ArrayList<>(10);
        for (Map<String, Object> listColumn : getListFieldsControlColumns()) {
            String listFieldKey = (String)listColumn.get("listFieldKey");
            if (StringUtils.isNotBlank(listFieldKey)) {
                userListColumnKeys.add(listFieldKey.replace('.', '_'));
                addChildItems(userListColumnKeys, listColumn);
            }
        }
        return userListColumnKeys;
    }
    
    /**
     * Each child under "items" must carry a listFieldKey, or replace throws.
     */
    private void addChildItems(List<String> userListColumnKeys, Map<String, Object> listColumn) {
        List<Map<String, Object>> items = (List)listColumn.get("items");
        if (items != null) {
            for (Map<String, Object> item : items) {
                String listFieldKey = (String)item.get("listFieldKey");
                userListColumnKeys.add(listFieldKey.replace('.', '_'));
                addChildItems(userListColumnKeys, item);
            }
        }
    }
    
    /**
     * Client keys from "k", first-seen order kept, duplicates dropped. An entry without "k"
     * throws.
     */
    private List<String> getListColumnKeys(List<Map<String, Object>> listColumns) {
        List<String> listColumnKeys = new ArrayList<>();
        for (Map<String, Object> userListColumn : listColumns) {
            if (!listColumnKeys.contains(userListColumn.get("k").toString())) {
                listColumnKeys.add(userListColumn.get("k").toString());
            }
        }
        return listColumnKeys;
    }
    
    /**
     * A column with a null parent view key always passes, even an EntitySeq one.
     */
    private boolean isValidListFieldsControlColumn(String parentViewKey, IListColumn iListColumn) {
        return iListColumn.getParentViewKey() == null || (parentViewKey.equalsIgnoreCase(iListColumn.getParentViewKey())
                && iListColumn.getSeqColType() != SeqColumnType.EntitySeq);
    }
    
    /**
     * Detail entry lists use entry columns; other lists use all columns.
     */
    private List<IListColumn> getConfigListColumns() {
        List<IListColumn> showListColumns;
        if (isDetailEntry()) {
            showListColumns = getEntryListColumns();
        } else {
            showListColumns = getAllListColumns();
        }
        return showListColumns;
    }
    
    /**
     * A design column is kept when its field key, with '_' for '.', matches a sorted key and it
     * sits under the root view, or under a group whose top group does or has no parent view key.
     */
    private List<IListColumn> getValidListColumns(List<Map<String, Object>> listColumns) {
        String parentViewKey = getListGridViewKey();
        List<String> sortedListColumnKeys = getSortedListColumnKeys(listColumns, parentViewKey);
        List<IListColumn> showListColumns = getConfigListColumns();
        HashMap<String, ListColumnGroup> listColumnGroupMap =
                getListColumnGroupMap(beforeCreateListColumnsArgs.getListGroupColumns());
        List<IListColumn> validListColumns = new ArrayList<>(showListColumns.size());
        Map<String, Integer> repeatKeyMap = new HashMap<>(16);
        for (String listColumnKey : sortedListColumnKeys) {
            Integer count = repeatKeyMap.get(listColumnKey);
            if (count == null) {
                count = 1;
            } else {
                count++;
            }
            repeatKeyMap.put(listColumnKey, count);
            Map<String, Integer> innerRepeatKeyMap = new HashMap<>(16);
            for (IListColumn listColumn : showListColumns) {
                Integer innerCount = innerRepeatKeyMap.get(listColumnKey);
                if (innerCount == null) {
                    innerCount = 1;
                } else {
                    innerCount++;
                }
                repeatKeyMap.put(listColumnKey, innerCount);
                String listFieldKey = getListFieldKey((Control)listColumn);
                if (count.equals(innerCount)
                        && (StringUtils.isEmpty(listColumn.getParentViewKey())
                                || parentViewKey.equalsIgnoreCase(listColumn.getParentViewKey()))
                        && listColumnKey.equalsIgnoreCase(listFieldKey.replace('.', '_'))) {
                    validListColumns.add(listColumn);
                } else if (count.equals(innerCount) && listColumnKey.equals(listFieldKey.replace('.', '_'))
                        && listColumn.getParent() != null && listColumn.getParent() instanceof ListColumnGroup) {
                    ListColumnGroup listColumnGroup = (ListColumnGroup)listColumn.getParent();
                    ListColumnGroup findedTopListColumnGroup =
                            findTopListColumnGroup(listColumnGroup, listColumnGroupMap);
                    if (parentViewKey.equalsIgnoreCase(findedTopListColumnGroup.getParentViewKey())
                            || StringUtils.isBlank(findedTopListColumnGroup.getParentViewKey())) {
                        validListColumns.add(listColumn);
                    }
                }
            }
        }
        return validListColumns;
    }
    
    /**
     * Follows parent keys while they name a known group and returns the last one found. Its own
     * parent key may still be a view key.
     */
    private ListColumnGroup findTopListColumnGroup(ListColumnGroup listColumnGroup,
            HashMap<String, ListColumnGroup> listColumnGroupMap) {
        if (StringUtils.isNotBlank(listColumnGroup.getParentViewKey())) {
            ListColumnGroup parentListColumnGroup = listColumnGroupMap.get(listColumnGroup.getParentViewKey());
            if (parentListColumnGroup != null) {
                return findTopListColumnGroup(parentListColumnGroup, listColumnGroupMap);
            }
        }
        return listColumnGroup;
    }
    
    /**
     * Order matters. User settings are applied first, then header fields are set, then columns are
     * emitted in tree order. "seq" is renumbered from 0 in output order, so three entries get 0, 1
     * and 2.
     */
    protected List<Map<String, Object>> getBackListColumns(List<Map<String, Object>> listColumns) {
        List<IListColumn> finalValidListColumns = getListGridViewColumns(listColumns);
        List<Map<String, Object>> thisListFieldsControlColumns = getListFieldsControlColumns();
        for (IListColumn listColumn : finalValidListColumns) {
            setBackListColumnByUserConfig(listColumn, thisListFieldsControlColumns);
        }
        List<Map<String, Object>> backListColumns = new ArrayList<>();
        Consumer<Control> consumer = control -> {
            if (control instanceof IListColumn) {
                IListColumn backListColumn = (IListColumn)control;
                final String listFieldKey = getListFieldKey(control);
                // Width comes from the client's "w" on every case-insensitive "k" match, so the
                // last matching entry wins.
                for (Map<String, Object> map1 : listColumns) {
                    if (map1.get("k").toString().equalsIgnoreCase(listFieldKey)) {
                        backListColumn.setWidth(new LocaleString(map1.get("w").toString()));
                    }
                }
                backListColumns.add(backListColumn.getListColumnConfigMap((MainEntityType)getEntityType()));
            } else {
                ListColumnGroup backListColumnGroup = (ListColumnGroup)control;
                backListColumns.add(backListColumnGroup.getListColumnConfigMap((MainEntityType)getEntityType()));
            }
        };
        for (IListColumn listColumn : finalValidListColumns) {
            setListColumnHeaderField(listColumn);
        }
        iteratorOrderListColumns(finalValidListColumns, beforeCreateListColumnsArgs.getListGroupColumns(), consumer);
        int seq = 0;
        for (Map<String, Object> map : backListColumns) {
            map.put("seq", seq++);
        }
        return backListColumns;
    }
    
    /**
     * Drops columns whose list field key is in the context's black field list, matched exactly.
     */
    private List<IListColumn> getListGridViewColumns(List<Map<String, Object>> listColumns) {
        List<IListColumn> validListColumns = getValidListColumns(listColumns);
        List<String> blackFields = getContext().getBlackFields();
        List<IListColumn> finalValidListColumns = new ArrayList<>();
        for (IListColumn listColumn : validListColumns) {
            if (!blackFields.contains(listColumn.getListFieldKey())) {
                finalValidListColumns.add(listColumn);
            }
        }
        return finalValidListColumns;
    }
    
    /**
     * Groups, and columns with an empty list field key, fall back to the control key.
     */
    private String getListFieldKey(Control backListColumn) {
        String listFieldKey;
        if (backListColumn instanceof IListColumn) {
            listFieldKey = ((IListColumn)backListColumn).getListFieldKey();
            if (StringUtils.isEmpty(listFieldKey)) {
                listFieldKey = backListColumn.getKey();
            }
        } else {
            listFieldKey = backListColumn.getKey();
        }
        return listFieldKey;
    }
    
    /**
     * Query entities and entity sequence columns are always header fields. Otherwise a column is a
     * header field unless its source field sits on an EntryType, and it takes that parent's name
     * and caption. A column with no FilterField is left untouched.
     */
    private void setListColumnHeaderField(IListColumn backListColumn) {
        FilterField filterField = FilterField.create((MainEntityType)getEntityType(), backListColumn.getListFieldKey());
        if ((Object)getEntityType() instanceof QueryEntityType) {
            backListColumn.setHeaderField(true);
        } else if (backListColumn.getSeqColType() == SeqColumnType.EntitySeq) {
            backListColumn.setHeaderField(true);
        } else if (filterField != null) {
            backListColumn.setHeaderField(!(filterField.getSrcFieldProp().getParent() instanceof EntryType));
            backListColumn.setEntityName(filterField.getSrcFieldProp().getParent().getName());
            backListColumn.setEntityCaption(filterField.getSrcFieldProp().getParent().getDisplayName());
        }
    }
    
    /**
     * Listeners run in registration order, before collectPluginColumns.
     */
    private void fireListFieldsControlEvent(List<Map<String, Object>> listColumns) {
        ListFieldsControlEvent listFieldsControlEvent = new ListFieldsControlEvent(this, listColumns);
        for (Consumer<ListFieldsControlEvent> listFieldsControlListener : listFieldsControlListeners) {
            listFieldsControlListener.accept(listFieldsControlEvent);
        }
        collectPluginColumns();
    }
    
    /**
     * Saves the resulting columns as JSON under the current user and the bill form or entity id.
     */
    @SdkInternal
    public void postColsInfo(List<Map<String, Object>> listColumns) {
        fireListFieldsControlEvent(listColumns);
        ((IUserService)getView().getService(IUserService.class)).setSetting(
            RequestContext.get().getCurrUserId(), this.getBillFormOrEntityId(),
            SerializationUtils.toJsonString(getBackListColumns(listColumns)));
    }
    
    /**
     * Opens the column settings form as a modal. Its close callback carries this control's key and
     * the "listFieldsControl" action so the result returns here. The form receives both the
     * current columns and the factory defaults.
     */
    @SdkInternal
    public void listFieldsControl(List<Map<String, Object>> listColumns) {
        fireListFieldsControlEvent(listColumns);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_listfieldscontrol");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(getKey());
        closeCallBack.setActionId("listFieldsControl");
        parameter.setCloseCallBack(closeCallBack);
        parameter.setCustomParam("entityId", this.getBillFormOrEntityId());
        List<Map<String, Object>> backListColumns = getBackListColumns(listColumns);
        parameter.setCustomParam("listColumns", backListColumns);
        String parentViewKey = getListGridViewKey();
        // Called after the back columns are built, because the factory pass clears the user
        // settings of every column it visits.
        parameter.setCustomParam("factorySetColumns", createFactorySetColumnMap(parentViewKey));
        parameter.setCustomParam("isLookup", isLookUp());
        parameter.setCustomParam("ListFieldsControlKey", getListFieldsControlColumnsKey());
        parameter.setCustomParam("UserSummaryFieldsKey", getUserSummaryFieldsKey());
        parameter.setCustomParam("SummaryFieldId", getSummaryFieldId());
        parameter.setCustomParam("isList", getView().getFormShowParameter() instanceof ListShowParameter);
        getView().showForm(parameter);
    }
    
    /**
     * Factory defaults: each root-level, non-EntitySeq column once by list field key. A column
     * inside a group contributes its top group once. A column under a MergeListColumn contributes
     * that merge column once. Parent view keys are compared case-sensitively here.
     */
    private List<Map<String, Object>> createFactorySetColumnMap(String parentViewKey) {
        List<IListColumn> factorySetColumns = getConfigListColumns();
        List<Map<String, Object>> factorySetColumnListMap = new ArrayList<>();
        List<String> factorySetColumnKeys = new ArrayList<>();
        HashMap<String, ListColumnGroup> listColumnGroupMap =
                getListColumnGroupMap(beforeCreateListColumnsArgs.getListGroupColumns());
        for (IListColumn factorySetColumn : factorySetColumns) {
            // Cleared on every visited column, including the ones skipped below.
            factorySetColumn.setUserConfigColumnSettings(null);
            if (!factorySetColumnKeys.contains(factorySetColumn.getListFieldKey())
                    && factorySetColumn.getSeqColType() != SeqColumnType.EntitySeq
                    && (StringUtils.isEmpty(factorySetColumn.getParentViewKey())
                            || parentViewKey.equalsIgnoreCase(factorySetColumn.getParentViewKey()))) {
                factorySetColumnKeys.add(factorySetColumn.getListFieldKey());
                setListColumnHeaderField(factorySetColumn);
                factorySetColumnListMap.add(factorySetColumn.getFactoryConfigColumnSetting());
            } else {
                if (factorySetColumn.getParent() instanceof ListColumnGroup) {
                    ListColumnGroup listColumnGroup = (ListColumnGroup)factorySetColumn.getParent();
                    ListColumnGroup findedTopListColumnGroup =
                            findTopListColumnGroup(listColumnGroup, listColumnGroupMap);
                    if (!factorySetColumnKeys.contains(findedTopListColumnGroup.getKey())
                            && (parentViewKey.equals(findedTopListColumnGroup.getParentViewKey())
                                    || StringUtils.isBlank(findedTopListColumnGroup.getParentViewKey()))) {
                        factorySetColumnKeys.add(findedTopListColumnGroup.getKey());
                        factorySetColumnListMap.add(findedTopListColumnGroup.getFactoryConfigColumnSetting());
                    }
                } else if (!factorySetColumnKeys.contains(factorySetColumn.getParent().getKey())
                        && factorySetColumn.getParent() instanceof MergeListColumn
                        && (parentViewKey.equals(((MergeListColumn)factorySetColumn.getParent()).getParentViewKey())
                                || StringUtils.isBlank(((MergeListColumn)factorySetColumn.getParent())
                                        .getParentViewKey()))) {
                    factorySetColumnKeys.add(factorySetColumn.getParent().getKey());
                    factorySetColumnListMap.add(
                        ((MergeListColumn)factorySetColumn.getParent()).getFactoryConfigColumnSetting());
                }
            }
        }
        return factorySetColumnListMap;
    }
}
