package kd.bos.list;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.ScrollListListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Grid control for a bill list. Several values (main org filter, data permission filters, selected
 * main org ids, entry entity, field control rules, filter parameter) live in a field and are
 * mirrored into a ListCache. Their getters fall back to the cache while the field is null, and
 * their setters write to both.
 */
@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {

	/**
	 * Filled by setInnerSelectEntryEntity. Entries are only appended, never removed.
	 */
	List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();
	private static final int SCROLLPAGEROWS = 10000;
	private static final int SCROLLLIMIT = 1000;
	private static Log logger = LogFactory.getLog(BillList.class);
	private static final String LOGIC = "Logic";
	private static final String RIGHT = "Right";
	private static final String COMPARE = "Compare";
	private static final String VALUE = "Value";
	private static final String LIST_FIELD_KEY = "listFieldKey";
	private static final String BOS_FORM_CORE = "bos-form-core";
	private static final String DATACOUNT = "datacount";
	private static final String IS_GETREALCOUNT = "isgetrealcount";
	private static final String IS_ROLL_LOADING = "isRollLoading";
	private static final String CLEAR_DATA = "clearData";
	private static final String FIELD_NAME = "FieldName";
	private static final String DE_SELECT_ROWS = "deselectRows";
	private boolean isRollLoading = false;
	private static Method InteServiceHelper_getUserFormat;
	private ListCache listCache;

	private BillListSelection billListSelection;
	
	private EntityType entityType;

	private IListModel listModel;

	private ListUserOption listUserOption;

	private String bindEntityId;

	/**
	 * 主业务组织的过滤条件
	 */
	private QFilter mainOrgQFilter;

	private static final String HAS_FILTER = "hasFilter";

	private Consumer<PackageDataEvent> innerPackageDataListener;

	private QFilter innerQFilter;

	private boolean isIndexMode = false;

	/**
	 * 是否索引查询模式
	 */
	public boolean isIndexMode() {
		return isIndexMode;
	}

	/**
	 * 是否索引查询模式
	 * 
	 * @param isIndexMode
	 */
	public void setIndexMode(boolean isIndexMode) {
		this.isIndexMode = isIndexMode;
	}

	/**
	 * 查询方式
	 */
	private String queryType = "0";

	/**
	 * The field initializer and the declared default both read "0". Keep them equal.
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public String getQueryType() {
		return queryType;
	}

	@SdkInternal
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	/**
	 * 是否全选
	 */
	private boolean selectedAll = true;

	/**
	 * The field initializer and the declared default both read true. Keep them equal.
	 */
	@SimplePropertyAttribute(name = "SelectedAll")
	@DefaultValueAttribute("true")
	public boolean isSelectedAll() {
		return selectedAll;
	}
	
	@SdkInternal
	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	/**
	 * 控件的默认排序
	 */
	private boolean defaultOrder = true;

	/**
	 * The field initializer and the declared default both read true. Keep them equal.
	 */
	@SimplePropertyAttribute(name = "DefaultOrder")
	@DefaultValueAttribute("true")
	public boolean isDefaultOrder() {
		return defaultOrder;
	}
	
	@SdkInternal
	public void setDefaultOrder(boolean defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	/**
	 * 控件默认排序字段设置
	 */
	private List<FieldSort> sortSetting = new ArrayList<>();

	@CollectionPropertyAttribute(name = "SortSetting", collectionItemPropertyType = FieldSort.class)
	public List<FieldSort> getSortSetting() {
		return sortSetting;
	}

	@SdkInternal
	public void setSortSetting(List<FieldSort> sortSetting) {
		this.sortSetting = sortSetting;
	}

	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

	private FilterCondition filter;

	private String innerSelectEntryEntity;

	public void addListColumnCompareTypesSetListener(final ListColumnCompareTypesSetListener listColumnCompareTypesSetListener) {
		this.listColumnCompareTypesSetListeners.add(listColumnCompareTypesSetListener);
	}
	
	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	/**
	 * Replacing the list drops listeners added before. Passing null makes later add calls throw.
	 */
	public void setListColumnCompareTypesSetListeners(final List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}
	
	@SdkInternal
	@Override
	public void setView(IFormView view) {
		super.setView(view);
		// The cache is created here and nowhere else shown, so every getter or setter that touches
		// listCache needs setView to have run first. Before that they throw a
		// NullPointerException. The cache is keyed by this control's key, so two lists on one page
		// keep separate state.
		this.listCache = new ListCache((IPageCache) view.getService(IPageCache.class), getKey());
		// The selection helper starts from the list fields and key fields already held in the page
		// cache, not from empty lists.
		this.billListSelection = new BillListSelection(this);
		this.billListSelection.setCachedListFields(this.listCache.getCachedListFields());
		this.billListSelection.setCachedListKeyFields(this.listCache.getCachedListKeyFields());
	}
	
	protected ListCache getListCache() {
		return listCache;
	}
	
	@SdkInternal
	@ComplexPropertyAttribute
	public FilterCondition getFilter() {
		return this.filter;
	}

	@SdkInternal
	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}
	
	
	/**
	 * 设置对应的分录实体
	 * 
	 * @param innerSelectEntryEntity 
	 * 			分录实体
	 */
	protected void setInnerSelectEntryEntity(String innerSelectEntryEntity) {
		this.innerSelectEntryEntity = innerSelectEntryEntity;
		// The key match ignores case, and only the first matching entry entity is added. Calling
		// this again appends again, so the same entry can appear twice. A null argument throws as
		// soon as there is one entry entity to compare.
		for (EntryEntityDto entryEntityDto: getSelectedEntryEntityDtos()) {
            if (this.innerSelectEntryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
                detailGridEntityEntryEntities.add(entryEntityDto);
                break;
            }
        }
	}
	
	/**
	 * Defaults to true until a subclass turns it off.
	 */
	private boolean isIncludeParent = true;
	
	protected void setIncludeParent(boolean isIncludeParent) {
		this.isIncludeParent = isIncludeParent;
	}
	
	boolean isIncludeParent() {
		return this.isIncludeParent;
	}

	/**
	 * 列表摘要字段Id
	 */
	private String summaryFieldId;

	@SdkInternal
	@SimplePropertyAttribute
	public String getSummaryFieldId() {
		return this.summaryFieldId;
	}

	@SdkInternal
	public void setSummaryFieldId(String summaryFieldId) {
		this.summaryFieldId = summaryFieldId;
	}

	private boolean hasFilter = false;

	private Tips ctlTips;

	private QFilter specialDataPermQFilter;
	private List<QFilter> dataPermQFilters;
	
	private String defaultView;

	/**
	 * The field initializer and the declared default both read false. Keep them equal.
	 */
	@SimplePropertyAttribute(name = "HasFilter")
	@DefaultValueAttribute("false")
	@SdkInternal
	public boolean isHasFilter() {
		return this.hasFilter;
	}
	
	@SdkInternal
	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}

	@ComplexPropertyAttribute
	@SdkInternal
	public Tips getCtlTips() {
		return this.ctlTips;
	}

	@SdkInternal
	public void setCtlTips(Tips ctlTips) {
		this.ctlTips = ctlTips;
	}

	/**
	 * 获取主业务组织的过滤条件
	 * 
	 * @return QFilter 主业务组织的过滤条件
	 */
	@SdkInternal
	public QFilter getMainOrgQFilter() {
		// A null field means "not loaded yet", so a null value is read from the page cache again
		// on every call.
		if (this.mainOrgQFilter == null) {
			this.mainOrgQFilter = this.listCache.getMainOrgQFilter();
		}
		return this.mainOrgQFilter;
		
	}
	
	/**
	 * 设置主业务组织的过滤条件
	 * 
	 * @param mainOrgQFilter 主业务组织的过滤条件
	 */
	@SdkInternal
	public void setMainOrgQFilter(QFilter mainOrgQFilter) {
		this.mainOrgQFilter = mainOrgQFilter;
		// The value is also written to the page cache so a later instance built over the same page
		// cache can read it back lazily.
		this.listCache.setMainOrgQFilter(mainOrgQFilter);
	}
	
	@SdkInternal
	public QFilter getSpecialDataPermQFilter() {
		if (this.specialDataPermQFilter == null) {
			this.specialDataPermQFilter = this.listCache.getSpecialDataPermQFilter();
		}
		return this.specialDataPermQFilter;
	}

	@SdkInternal
	public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
		this.specialDataPermQFilter = specialDataPermQFilter;
		this.listCache.setSpecialDataPermQFilter(specialDataPermQFilter);
	}

	@SdkInternal
	public List<QFilter> getDataPermQFilters() {
		if (this.dataPermQFilters == null) {
			this.dataPermQFilters = this.listCache.getDataPermQFilters();
		}
		return this.dataPermQFilters;
	}
	
	@SdkInternal
	public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
		this.dataPermQFilters = dataPermQFilters;
		this.listCache.setDataPermQFilters(dataPermQFilters);
	}
	
	@SdkInternal
	@SimplePropertyAttribute
	public String getDefaultView() {
		return this.defaultView;
	}
	
	@SdkInternal
	public void setDefaultView(String defaultView) {
		this.defaultView = defaultView;
	}
	
	//用户个人化的列设置，从当前用户设置中加载
	private List<Map<String, Object>> listFieldsControlColumns;

	private List<String> userSummaryFields;

	@SdkInternal
	public void setListFieldsControlColumns(List<Map<String, Object>> listFieldsControlColumns) {
		this.listFieldsControlColumns = listFieldsControlColumns;
	}

	private String getListFieldsControlColumnsKey() {
		// Uses the bill form id when it is not blank. Otherwise it joins the entity type id, the
		// entity name and the control key with dots. For example, type id "t1", entity name "e1"
		// and key "list1" give "t1.e1.list1".
		String key = StringUtils.isNotBlank(getBillFormId()) ? getBillFormId()
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
						+ "." + getKey();
		return key;
	}

	@SdkInternal
	public List<Map<String, Object>> getListFieldsControlColumns() {
		// The personal column setting is parsed only while the field is null. A blank setting
		// leaves an empty list, and that empty list stays cached, so later calls do not read the
		// user setting again.
		if (this.listFieldsControlColumns == null) {
			String setting = getModel().getCurrUserSetting(getListFieldsControlColumnsKey());
			if (StringUtils.isNotBlank(setting)) {
				listFieldsControlColumns = SerializationUtils.fromJsonStringToList(setting, Map.class);
			}
		}
		if (this.listFieldsControlColumns == null) {
			listFieldsControlColumns = new ArrayList<>();
		}
		return this.listFieldsControlColumns;
	}
	
	@SdkInternal
	public void setUserSummaryFields(List<String> userSummaryFields) {
		this.userSummaryFields = userSummaryFields;
	}

	private String getUserSummaryFieldsKey() {
		// Same key as the column setting plus ".userSummaryFields", so the two user settings never
		// share a key. For example, form id "f1" gives "f1.userSummaryFields".
		String key = StringUtils.isNotBlank(getBillFormId()) ? getBillFormId() + ".userSummaryFields"
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
						+ "." + getKey() + ".userSummaryFields";
		return key;
	}

	private List<String> getUserSummaryFields() {
		if (this.userSummaryFields == null) {
			String setting = getModel().getCurrUserSetting(getUserSummaryFieldsKey());
			if (StringUtils.isNotBlank(setting)) {
				this.userSummaryFields = SerializationUtils.fromJsonStringToList(setting, String.class);
			}
		}
		// With no user setting, the default is the control's summaryFieldId alone, or an empty
		// list if it is blank. This default is only kept in memory here.
		if (this.userSummaryFields == null) {
			userSummaryFields = new ArrayList<>();
			if (StringUtils.isNotBlank(this.summaryFieldId)) {
				userSummaryFields.add(this.summaryFieldId);
			}
		}
		return this.userSummaryFields;
	}

	protected Map<String, Boolean> getUserListColumnsVisibleMap() {
		Map<String, Boolean> userListColumnsVisibleMap = new HashMap<>(16);
		for (Map<String, Object> listFieldsControlColumn : getListFieldsControlColumns()) {
			// Every saved column entry needs "visible" as an integer string and a "listFieldKey".
			// A missing value throws a NullPointerException, and a non-numeric one throws a
			// NumberFormatException. If two entries share a key, the later one wins. The visible
			// flag depends on whether the form is opened with a ListShowParameter and whether the
			// list is in lookup mode.
			int visibleValue = Integer.parseInt(listFieldsControlColumn.get("visible").toString());
			userListColumnsVisibleMap.put(listFieldsControlColumn.get("listFieldKey").toString(), ViewCommonUtil.getListColumnVisible(getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(), visibleValue));
		}
		return userListColumnsVisibleMap;
	}
	
	public List<Long> getSelectedMainOrgIds() {
		// Lazily read from the page cache, like the filters above.
		if (this.selectedMainOrgIds == null) {
			this.selectedMainOrgIds = this.listCache.getSelectedMainOrgIds();
		}
		return this.selectedMainOrgIds;
	}
	
	@SdkInternal
	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		// Written through to the page cache as well as the field.
		this.selectedMainOrgIds = selectedMainOrgIds;
		this.listCache.setSelectedMainOrgIds(selectedMainOrgIds);
	}
	private List<Long> selectedMainOrgIds;

	private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

	@SdkInternal
	public BeforeCreateListColumnsArgs getBeforeCreateListColumnsArgs() {
		return beforeCreateListColumnsArgs;
	}
	
	@SdkInternal
	public void setBeforeCreateListColumnsArgs(BeforeCreateListColumnsArgs beforeCreateListColumnsArgs) {
		this.beforeCreateListColumnsArgs = beforeCreateListColumnsArgs;
	}

	private List<Consumer<ChatEvent>> chatListeners = new ArrayList<>();


	public List<Consumer<ChatEvent>> getChatListeners() {
		return this.chatListeners;
	}
	
	/**
	 * Replaces the whole list, so listeners added earlier are lost. A null list makes
	 * addChatListener throw.
	 */
	public void setChatListeners(List<Consumer<ChatEvent>> chatListeners) {
		this.chatListeners = chatListeners;
	}
	
	public void addChatListener(Consumer<ChatEvent> chatListener) {
		this.chatListeners.add(chatListener);
	}

	private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();


	public List<Consumer<EventObject>> getClearSelectionListeners() {
		return this.clearSelectionListeners;
	}
	
	/**
	 * Replaces the whole list, so listeners added earlier are lost. A null list makes
	 * addClearSelectionListener throw.
	 */
	public void setClearSelectionListeners(List<Consumer<EventObject>> clearSelectionListeners) {
		this.clearSelectionListeners = clearSelectionListeners;
	}
	
	public void addClearSelectionListener(Consumer<EventObject> clearSelectionListener) {
		this.clearSelectionListeners.add(clearSelectionListener);
	}

	/**
	 * 控件上下文
	 */
	private ControlContext context = null;
	FieldControlRules fieldControlRules;
	private boolean isClearSelection;//是否清除选择行

	/**
	 * 设置控件上下文
	 * 
	 * @param context
	 *            控件上下文
	 */
	@SdkInternal
	public void setContext(ControlContext context) {
		this.context = context;
	}

	/**
	 * 获取控件上下文
	 * 
	 * @return 控件上下文
	 */
	@SdkInternal
	public ControlContext getContext() {
		// The context is built on first use with the bill form or entity id. Setting it to null
		// makes the next call build a fresh one.
		if (this.context == null) {
			this.context = new ControlContext();
			this.context.setBillFormId(this.getBillFormOrEntityId());
		}
		return context;
	}

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		// Kept in the page cache too, so it outlives this instance.
		this.fieldControlRules = fieldControlRules;
		this.listCache.setFieldControlRules(this.fieldControlRules);
	}

	public FieldControlRules getFieldControlRules() {
		// Read from the page cache only while the field is null.
		if (this.fieldControlRules == null) {
			this.fieldControlRules = this.listCache.getFieldControlRules();
		}
		return this.fieldControlRules;
	}
	
	public boolean isClearSelection() {
		return isClearSelection;
	}

	public void setClearSelection(boolean clearSelection) {
		isClearSelection = clearSelection;
	}

	private boolean isMultiKeySearch = false;

	private String orderBy;

	private String entryEntity;

	private String listFilter;

	/**
	 * 获取是否多关键字搜索
	 * 
	 * @return 是否多关键字搜索
	 */
	@Deprecated
	@SimplePropertyAttribute(name = "MultiKeySearch")
	public boolean isMultiKeySearch() {
		return isMultiKeySearch;
	}
	
	@Deprecated
	public void setMultiKeySearch(boolean isMultiKeySearch) {
		this.isMultiKeySearch = isMultiKeySearch;
	}

	/**
	 * 获取排序字符串
	 * 
	 * @return 排序字符串
	 */
	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * 设置排序字符串
	 * 
	 * @param orderBy
	 *            排序字符串
	 */
	@KSMethod
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;

	}

	/**
	 * 获取分录实体
	 * 
	 * @return 分录实体id
	 */
	public String getEntryEntity() {
		// Reloaded from the page cache whenever the field is null.
		if (this.entryEntity == null) {
			this.entryEntity = this.listCache.getEntryEntity();
		}
		return this.entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
		// Null is not written to the cache. After setEntryEntity(null), the next getEntryEntity
		// returns the value last cached.
		if (entryEntity != null) {
			this.listCache.setEntryEntity(entryEntity);
		}
	}

	/**
	 * 设置列表过滤字符串
	 * @param listFilter
	 */
	@Deprecated
	public void setListFilter(String listFilter) {
		this.listFilter = listFilter;
	}

	/**
	 * 设置过滤条件
	 * 
	 * @param filter
	 *            过滤条件
	 * @param params
	 *            过滤条件中的值参数
	 */
	@Deprecated
	public void setFilter(String filter, Object... params) {
		// A blank filter leaves the current listFilter as it was. Otherwise the filter is parsed
		// with its parameters and stored in serialized form, replacing any earlier one.
		if (StringUtils.isNotBlank(filter)) {
			QFilter qFilter = QFilter.of(filter, params);
			listFilter = qFilter.toSerializedString();
		}
	}
	
	/**
	 * 设置过滤条件
	 * 
	 * @param qFilter
	 *            过滤条件
	 */
	public void setFilter(QFilter qFilter) {
		// A null filter keeps the previous listFilter. Unlike setFilter(FilterCondition), this
		// writes listFilter, not the filter property.
		if (qFilter != null) {
			listFilter = qFilter.toSerializedString();
		}
	}
	
	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	
	public void  addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
		this.packageDataListeners.add(packageDataListener);
	}
	
	private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();
	
	public void  addBeforePackageDataListener(BeforePackageDataListener beforePackageDataListener) {
		this.beforePackageDataListeners.add(beforePackageDataListener);
	}
	
	private List<Consumer<ListFieldsControlEvent>> listFieldsControlListeners = new ArrayList<>();
	
	public void addListFieldsControlListeners(Consumer<ListFieldsControlEvent> listFieldsControlListener) {
		this.listFieldsControlListeners.add(listFieldsControlListener);
	}
	
	private List<Consumer<ListRowDetailShowEvent>> listRowDetailShowListeners = new ArrayList<>();
	
	public void addListRowDetailShowListeners(Consumer<ListRowDetailShowEvent> listRowDetailShowListener) {
		this.listRowDetailShowListeners.add(listRowDetailShowListener);
	}
	
    // 全选的监听事件。
	private List<Consumer<ListRowSelectAllEvent>> listRowSelectAllListeners = new ArrayList<>();
	
	public void addListRowSelectAllListeners(Consumer<ListRowSelectAllEvent> listRowSelectAllListener) {
		this.listRowSelectAllListeners.add(listRowSelectAllListener);
	}
	
	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	public void addBeforeBindDataListener(BeforeBindDataListener listener) {
		this.beforeBindDataListeners.add(listener);
	}

	private List<AfterBindDataListener> afterBindDataListeners = new ArrayList<>();

	public void addAfterBindDataListener(AfterBindDataListener listener) {
		this.afterBindDataListeners.add(listener);
	}

	private List<SetFilterListener> setFilterListeners = new ArrayList<>();

	public void addSetFilterListener(SetFilterListener listener) {
		this.setFilterListeners.add(listener);
	}

	private List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

	@KSMethod
	public void addListRowClickListener(ListRowClickListener listener) {
		this.listRowClickListeners.add(listener);
	}

	private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

	public void addListRowDoubleClickListener(ListRowClickListener listener) {
		this.listRowDoubleClickListeners.add(listener);
	}

	private List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
	private List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<>();

	@KSMethod
	public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
		this.createListDataProviderListeners.add(listener);
	}

	private List<CreateListColumnsListener> createListColumnsListenerListeners = new ArrayList<>();

	@KSMethod
	public void addCreateListColumnsListener(CreateListColumnsListener listener) {
		this.createListColumnsListenerListeners.add(listener);
	}

	private List<ActiveViewListener> activeViewListeners = new ArrayList<>();

	public void addActiveViewListener(ActiveViewListener listener) {
		this.activeViewListeners.add(listener);
	}

	@KSMethod
	public void addMobileListPushDownRefreshistener(AfterMobileListPushDownRefreshListener listener) {
		this.mobileListPushDownRefreshListeners.add(listener);
	}

	public List<CreateListColumnsListener> getCreateListColumnsListenerListeners() {
		return this.createListColumnsListenerListeners;
	}

	/**
	 * Replaces the whole list, so listeners added earlier are lost. A null list makes
	 * addCreateListColumnsListener throw.
	 */
	public void setCreateListColumnsListenerListeners(List<CreateListColumnsListener> createListColumnsListenerListeners) {
		this.createListColumnsListenerListeners = createListColumnsListenerListeners;
	}

	private List<SetCellFieldValueListener> setCellFieldValueListeners = new ArrayList<>();

	public void addSetCellFieldValueListener(SetCellFieldValueListener setCellFieldValueListener) {
		this.setCellFieldValueListeners.add(setCellFieldValueListener);
	}

	private List<QueryExceedMaxCountListener> queryExceedMaxCountListeners = new ArrayList<>();

	@KSMethod
	public void addQueryExceedMaxCountListener(QueryExceedMaxCountListener listener) {
		this.queryExceedMaxCountListeners.add(listener);
	}

	private List<QueryRealCountListener> queryRealCountListeners = new ArrayList<>();

	@KSMethod
	public void addQueryRealCountListener(QueryRealCountListener listener) {
		this.queryRealCountListeners.add(listener);
	}

	private List<QueryBillDataCountListener> queryBillDataCountListeners = new ArrayList<>();

	@KSMethod
	public void addQueryBillDataCountListener(QueryBillDataCountListener listener) {
		this.queryBillDataCountListeners.add(listener);
	}

	private List<QuerySumDataListener> querySumDataListeners = new ArrayList<>();

	@KSMethod
	public void addQuerySumDataListener(QuerySumDataListener listener) {
		this.querySumDataListeners.add(listener);
	}

	private List<ScrollListListener> scrollListListeners = new ArrayList<>();

	public void addScrollListListener(ScrollListListener listener) {
		this.scrollListListeners.add(listener);
	}

	FilterParameter filterParameter = null;

	public FilterParameter getFilterParameter() {
		// Loaded from the page cache while no parameter has been set on this instance.
		if (this.filterParameter == null) {
			this.filterParameter = this.listCache.getFilterParameter();
			return this.filterParameter;
		}
		return this.filterParameter;
	}

	@KSMethod
	public void setFilterParameter(FilterParameter filterParameter) {
		this.filterParameter = filterParameter;
		// Written through so later instances over the same page cache see the same parameter.
		this.listCache.setFilterParameter(filterParameter);
	}
}
