package kd.bos.list;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import kd.bos.algo.DataSet;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AmountPrecision;
import kd.bos.entity.datamodel.DecimalPrecision;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IntegerPrecision;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ActiveViewEvent;
import kd.bos.form.control.events.ActiveViewListener;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterBindDataListener;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.ScrollListEvent;
import kd.bos.form.events.ScrollListListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.lang.Lang;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListColumnFilter;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListFieldsControlEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListHyperLinkClickListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowDetailShowEvent;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.QueryBillDataCountEvent;
import kd.bos.list.events.QueryBillDataCountListener;
import kd.bos.list.events.QueryExceedMaxCountEvent;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountEvent;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataEvent;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.events.SetCellFieldValueArgs;
import kd.bos.list.events.SetCellFieldValueEvent;
import kd.bos.list.events.SetCellFieldValueListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.BaseData;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMConfiguration;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.utils.DbTypeConverter;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;


@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {

	/**
	 * Entry DTOs used in place of the selected entry list while isIncludeParent is false, that is
	 * while a detail grid is shown. setInnerSelectEntryEntity and getDetailGridData append to it;
	 * getEntryEntityDtos and getEntryListColumns read it.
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
	/**
	 * Set by clearRowSelection on mobile list views. cacheScrolledSelection then works on the
	 * append cache instead of the current page cache.
	 */
	private boolean isRollLoading = false;
	/**
	 * Resolved once by the static initializer through reflection. It stays null when the helper
	 * class or method cannot be found, and getClearValue then formats without a user format.
	 */
	private static Method InteServiceHelper_getUserFormat;
	/**
	 * Created in setView from the page cache and this control's key. Most lazy getters below fall
	 * back to it, so they cannot be used before setView.
	 */
	private ListCache listCache;

	/**
	 * Selection helper built in setView. It supplies the current page's selected rows, the focus
	 * row, and primary key conversion for row values.
	 */
	private BillListSelection billListSelection;
	
	/**
	 * Resolved lazily by getEntityType and cleared by setBillFormId, so a new form is loaded on
	 * the next call.
	 */
	private EntityType entityType;

	/**
	 * Created on the first getListModel call and then reused. setBillFormId drops it so the next
	 * call builds a model for the new entity.
	 */
	private IListModel listModel;

	private ListUserOption listUserOption;

	/**
	 * Entity id as first given to setEntityId. Unlike entityId, getEntityType never rewrites it,
	 * so collectPluginColumns can tell whether the cached bill form differs from the bound one.
	 */
	private String bindEntityId;

	/**
	 * 主业务组织的过滤条件
	 */
	private QFilter mainOrgQFilter;

	private static final String HAS_FILTER = "hasFilter";

	/**
	 * Package listener installed once by getDetailGridData. It cancels primary key cells of the
	 * detail entry whose formatted value is "0".
	 */
	private Consumer<PackageDataEvent> innerPackageDataListener;

	/**
	 * Bill primary key filter set by getDetailGridData. generalFilterParameter adds it both to the
	 * query filters and to notUsersQFilters.
	 */
	private QFilter innerQFilter;

	/**
	 * When true, createClientConfig sends isindexmode to the client.
	 */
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
	 * The value "1" turns on SqlQuery mode in isSqlQuery and satisfies checkSqlQuery.
	 * getCachedQueryType stores this design value in the page cache on first use and prefers the
	 * cached value afterwards.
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
	 * When false, createClientConfig sends suppressSelectAllRows to the client.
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
	 * Passed through listCache.isDefaultOrder to the list model on every getListModel call, so a
	 * cached value can override this design value.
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

	/**
	 * Designer sort fields. setDesignerFilter turns them into the order-by string, which replaces
	 * the order taken from orderBy or the filter scheme.
	 */
	@CollectionPropertyAttribute(name = "SortSetting", collectionItemPropertyType = FieldSort.class)
	public List<FieldSort> getSortSetting() {
		return sortSetting;
	}

	@SdkInternal
	public void setSortSetting(List<FieldSort> sortSetting) {
		this.sortSetting = sortSetting;
	}

	/**
	 * Handed to the list grid views on a full bind (clearPageRowCache true) so they can set
	 * compare types per column.
	 */
	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

	/**
	 * Designed filter. generalFilterParameter builds it with FilterBuilder against the view's data
	 * model and adds the result to the query filters.
	 */
	private FilterCondition filter;

	/**
	 * When not blank, it wins over getEntryEntity in getSelectdEntryEntity.
	 * initInnerSelectEntryEntity sets it to the root entity name in detail-entry mode.
	 */
	private String innerSelectEntryEntity;

	public void addListColumnCompareTypesSetListener(final ListColumnCompareTypesSetListener listColumnCompareTypesSetListener) {
		this.listColumnCompareTypesSetListeners.add(listColumnCompareTypesSetListener);
	}
	
	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	public void setListColumnCompareTypesSetListeners(final List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners) {
		this.listColumnCompareTypesSetListeners = listColumnCompareTypesSetListeners;
	}
	
	@SdkInternal
	@Override
	public void setView(IFormView view) {
		// The cache is keyed by page cache and control key, so two list controls on one page keep
		// separate state. The selection helper is seeded with the visible list fields and key
		// fields cached by the last query.
		super.setView(view);
		this.listCache = new ListCache((IPageCache) view.getService(IPageCache.class), getKey());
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
		// Also records the matching DTO for detail-grid mode. getSelectedEntryEntityDtos already
		// sees the new value, and only the first DTO whose key matches, ignoring case, is
		// appended. The argument is dereferenced in the comparison, so it must not be null when
		// any DTO exists.
		this.innerSelectEntryEntity = innerSelectEntryEntity;
		for (EntryEntityDto entryEntityDto: getSelectedEntryEntityDtos()) {
            if (this.innerSelectEntryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
                detailGridEntityEntryEntities.add(entryEntityDto);
                break;
            }
        }
	}
	
	/**
	 * True for the normal list with parent columns. getDetailGridData sets it false to query one
	 * entry only; bindData(BindingContext, boolean) sets it back to true.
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

	/**
	 * Sent in the client config only when true.
	 */
	private boolean hasFilter = false;

	private Tips ctlTips;

	private QFilter specialDataPermQFilter;
	/**
	 * Both data permission filters are read lazily from listCache and written back by their
	 * setters. generalFilterParameter puts them on the filter event and into notUsersQFilters.
	 */
	private List<QFilter> dataPermQFilters;
	
	private String defaultView;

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
		// A null cached value is not remembered, so the cache is asked again on each call until a
		// filter is set.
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
		// Writes the field and the page cache together, so later requests, which build a new
		// control, see the same filter.
		this.mainOrgQFilter = mainOrgQFilter;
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

	/**
	 * Summary fields chosen by the user. getUserSummaryFields loads them from the user setting and
	 * falls back to summaryFieldId.
	 */
	private List<String> userSummaryFields;

	@SdkInternal
	public void setListFieldsControlColumns(List<Map<String, Object>> listFieldsControlColumns) {
		this.listFieldsControlColumns = listFieldsControlColumns;
	}

	private String getListFieldsControlColumnsKey() {
		// Storage key of the user's column settings. It is the bill form id when that is set;
		// otherwise entity type id, entity name and control key joined by dots, for example
		// "E.e.list" for ids E and e and key list.
		String key = StringUtils.isNotBlank(getBillFormId()) ? getBillFormId()
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
						+ "." + getKey();
		return key;
	}

	@SdkInternal
	public List<Map<String, Object>> getListFieldsControlColumns() {
		// Loaded once per instance from the current user's JSON setting. A blank or missing
		// setting yields an empty mutable list, which postColWidth and setListFieldControlColWidth
		// add to before saving it back.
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
		// Same key scheme as getListFieldsControlColumnsKey with ".userSummaryFields" appended, so
		// both settings live side by side for the same list.
		String key = StringUtils.isNotBlank(getBillFormId()) ? getBillFormId() + ".userSummaryFields"
				: getView().getFormShowParameter().getFormConfig().getEntityTypeId() + "." + getEntityType().getName()
						+ "." + getKey() + ".userSummaryFields";
		return key;
	}

	private List<String> getUserSummaryFields() {
		// Falls back to a list holding only the designed summaryFieldId, or an empty list when
		// none is designed. The result is kept for the rest of the request.
		if (this.userSummaryFields == null) {
			String setting = getModel().getCurrUserSetting(getUserSummaryFieldsKey());
			if (StringUtils.isNotBlank(setting)) {
				this.userSummaryFields = SerializationUtils.fromJsonStringToList(setting, String.class);
			}
		}
		if (this.userSummaryFields == null) {
			userSummaryFields = new ArrayList<>();
			if (StringUtils.isNotBlank(this.summaryFieldId)) {
				userSummaryFields.add(this.summaryFieldId);
			}
		}
		return this.userSummaryFields;
	}

	protected Map<String, Boolean> getUserListColumnsVisibleMap() {
		// Each user entry must carry visible, parsed as an integer, and listFieldKey.
		// ViewCommonUtil turns the number into a flag, taking into account whether this is a list
		// page and whether it is a lookup.
		Map<String, Boolean> userListColumnsVisibleMap = new HashMap<>(16);
		for (Map<String, Object> listFieldsControlColumn : getListFieldsControlColumns()) {
			int visibleValue = Integer.parseInt(listFieldsControlColumn.get("visible").toString());
			userListColumnsVisibleMap.put(listFieldsControlColumn.get("listFieldKey").toString(), ViewCommonUtil.getListColumnVisible(getView().getFormShowParameter() instanceof ListShowParameter, isLookUp(), visibleValue));
		}
		return userListColumnsVisibleMap;
	}
	
	public List<Long> getSelectedMainOrgIds() {
		// More than one selected main organisation makes queryAllData and initSelectFields pass
		// field control rules to the model.
		if (this.selectedMainOrgIds == null) {
			this.selectedMainOrgIds = this.listCache.getSelectedMainOrgIds();
		}
		return this.selectedMainOrgIds;
	}
	
	@SdkInternal
	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds;
		this.listCache.setSelectedMainOrgIds(selectedMainOrgIds);
	}
	private List<Long> selectedMainOrgIds;

	/**
	 * Null until collectPluginColumns has built the columns. collectPluginColumns treats null as
	 * "not built yet", and the column methods dereference it after calling collectPluginColumns.
	 */
	private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

	@SdkInternal
	public BeforeCreateListColumnsArgs getBeforeCreateListColumnsArgs() {
		return beforeCreateListColumnsArgs;
	}
	
	@SdkInternal
	public void setBeforeCreateListColumnsArgs(BeforeCreateListColumnsArgs beforeCreateListColumnsArgs) {
		this.beforeCreateListColumnsArgs = beforeCreateListColumnsArgs;
	}

	/**
	 * Run by chat before the bill is loaded; a listener can cancel the chat.
	 */
	private List<Consumer<ChatEvent>> chatListeners = new ArrayList<>();


	public List<Consumer<ChatEvent>> getChatListeners() {
		return this.chatListeners;
	}
	
	public void setChatListeners(List<Consumer<ChatEvent>> chatListeners) {
		this.chatListeners = chatListeners;
	}
	
	public void addChatListener(Consumer<ChatEvent> chatListener) {
		this.chatListeners.add(chatListener);
	}

	/**
	 * Told after clearSelection has emptied the selection and entry state.
	 */
	private List<Consumer<EventObject>> clearSelectionListeners = new ArrayList<>();


	public List<Consumer<EventObject>> getClearSelectionListeners() {
		return this.clearSelectionListeners;
	}
	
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
	/**
	 * Read lazily from listCache; setFieldControlRules writes both the field and the cache.
	 */
	FieldControlRules fieldControlRules;
	/**
	 * When true, setPageCache goes back to page 1 and clears the selection, instead of only
	 * clearing entry state.
	 */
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
		// Created on first use with the bill form or entity id. isLookUp reads the field directly
		// and returns false while it is still null.
		if (this.context == null) {
			this.context = new ControlContext();
			this.context.setBillFormId(this.getBillFormOrEntityId());
		}
		return context;
	}

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		this.fieldControlRules = fieldControlRules;
		this.listCache.setFieldControlRules(this.fieldControlRules);
	}

	public FieldControlRules getFieldControlRules() {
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

	/**
	 * When not blank, generalFilterParameter starts from this order instead of the filter scheme's
	 * order.
	 */
	private String orderBy;

	private String entryEntity;

	/**
	 * Serialized QFilter from the setFilter overloads. generalFilterParameter deserializes it and
	 * adds it both to the query and to notUsersQFilters.
	 */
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
		// Read from the cache only while the field is null; an empty cached value is returned as
		// is.
		if (this.entryEntity == null) {
			this.entryEntity = this.listCache.getEntryEntity();
		}
		return this.entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
		// A null value clears only the field, so the next getEntryEntity falls back to the cached
		// value.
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
		// A blank filter leaves the previous listFilter in place; otherwise the parsed filter
		// replaces it.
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
		// Replaces any earlier filter from either overload; null leaves it unchanged.
		if (qFilter != null) {
			listFilter = qFilter.toSerializedString();
		}
	}
	
	/**
	 * Given to the list model when it is created. getDetailGridData and putSelectedSumData clear
	 * this list before their queries.
	 */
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
	
	/**
	 * Run by getDetailGridData before the detail columns are built.
	 */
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

	/**
	 * Fired by entryRowDoubleClick and doubleClickRow.
	 */
	private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();

	public void addListRowDoubleClickListener(ListRowClickListener listener) {
		this.listRowDoubleClickListeners.add(listener);
	}

	/**
	 * Fired when the model is created and again in each getQueryResult; a listener may replace the
	 * data provider.
	 */
	private List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
	/**
	 * Run by refreshData after its rebind.
	 */
	private List<AfterMobileListPushDownRefreshListener> mobileListPushDownRefreshListeners = new ArrayList<>();

	@KSMethod
	public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
		this.createListDataProviderListeners.add(listener);
	}

	/**
	 * Run by collectPluginColumns once while the column args are null, and again each time list
	 * metadata is loaded from a form.
	 */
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

	public void setCreateListColumnsListenerListeners(List<CreateListColumnsListener> createListColumnsListenerListeners) {
		this.createListColumnsListenerListeners = createListColumnsListenerListeners;
	}

	/**
	 * Asked by expandClick for cell values to push to the client.
	 */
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

	/**
	 * Told by getRowData before a scroll window is read.
	 */
	private List<ScrollListListener> scrollListListeners = new ArrayList<>();

	public void addScrollListListener(ScrollListListener listener) {
		this.scrollListListeners.add(listener);
	}

	FilterParameter filterParameter = null;

	/**
	 * Read from listCache once per instance; setFilterParameter writes both the field and the
	 * cache. The client query and query filter parameters below follow the same pattern.
	 */
	public FilterParameter getFilterParameter() {
		if (this.filterParameter == null) {
			this.filterParameter = this.listCache.getFilterParameter();
			return this.filterParameter;
		}
		return this.filterParameter;
	}

	@KSMethod
	public void setFilterParameter(FilterParameter filterParameter) {
		this.filterParameter = filterParameter;
		this.listCache.setFilterParameter(filterParameter);
	}

	FilterParameter clientQueryFilterParameter = null;

	public FilterParameter getClientQueryFilterParameter() {
		if (clientQueryFilterParameter == null) {
			clientQueryFilterParameter = listCache.getClientQueryFilterParameter();
			return clientQueryFilterParameter;
		}
		return clientQueryFilterParameter;
	}

	@KSMethod
	public void setClientQueryFilterParameter(FilterParameter queryFilterParameter) {
		this.clientQueryFilterParameter = queryFilterParameter;
		this.listCache.setClientQueryFilterParameter(queryFilterParameter);
	}

	FilterParameter queryFilterParameter = null;

	private String entityId;

	private String billFormId;

	String pageId;

	public FilterParameter getQueryFilterParameter() {
		if (queryFilterParameter == null) {
			queryFilterParameter = listCache.getQueryFilterParameter();
			return queryFilterParameter;
		}
		return queryFilterParameter;
	}

	@KSMethod
	public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
		this.queryFilterParameter = queryFilterParameter;
		this.listCache.setQueryFilterParameter(queryFilterParameter);
	}

	/**
	 * 表单绑定的单据实体标识
	 */
	@SimplePropertyAttribute
	public String getEntityId() {
		return this.entityId;
	}

	public void setEntityId(String entityId) {
		// bindEntityId keeps this first value even after getEntityType rewrites entityId from a
		// bill form.
		this.bindEntityId = entityId;
		this.entityId = entityId;
	}

	/**
	 * 设置表单标识，为空时忽略。
	 */
	public void setBillFormId(String billFormId) {
		// Clearing the entity type, entry entity and model makes the next getEntityType,
		// getEntryEntity and getListModel resolve again for the new form.
		if (StringUtils.isBlank(billFormId)) {
			return;
		}
		this.billFormId = billFormId;
		this.entityType = null;
		entryEntity = null;
		listModel = null;
	}

	public String getBillFormId() {
		return this.billFormId;
	}

	public EntityType getEntityType() {
		if (this.entityType != null) {
			return this.entityType;
		}

		// Order of sources: a cached bill form id that differs from the entity id wins, as after
		// changeBillFormId. Otherwise billFormId is used only when no entity id is set. With
		// cached form F and entity E, the entity type id from F's form config replaces E.
		if (StringUtils.isNotBlank(listCache.getBillFormId())
				&& !listCache.getBillFormId().equalsIgnoreCase(this.getEntityId())) {
			// 优先使用缓存中的表单标识
			this.entityId = FormMetadataCache.getFormConfig(listCache.getBillFormId()).getEntityTypeId();
		} else if (StringUtils.isNotBlank(this.billFormId) && StringUtils.isBlank(this.entityId)) {
			this.entityId = FormMetadataCache.getFormConfig(this.billFormId).getEntityTypeId();
		}
		// Neither source gave an entity id, so no metadata can be looked up.
		if (StringUtils.isBlank(this.getEntityId())) {
			throw new KDException(BosErrorCode.metaNotFound,
					new Object[] { String.format(
							ResManager.loadKDString("%s实体标识不能为空。", "BillList_0", "bos-form-core", new Object[0]),
							this.getKey()) });
		}
		// Missing entity metadata raises metaNotFound instead of returning null.
		this.entityType = EntityMetadataCache.getDataEntityType(entityId);
		if (this.entityType == null) {
			throw new KDException(BosErrorCode.metaNotFound,
					new Object[] { String.format(
							ResManager.loadKDString("%s实体元数据不存在。", "BillList_1", "bos-form-core", new Object[0]),
							entityId) });
		}
		return this.entityType;
	}

	/**
	 * 切换表单载入列表控件元数据
	 */
	public void changeBillFormId(String billFormId) {
		// Throws for a blank id. Otherwise records the id in the field and in the page cache, so
		// later requests also load the new form's metadata.
		if (StringUtils.isBlank(billFormId)) {
			throw new KDException(BosErrorCode.metaNotFound,
					new Object[] { String.format(ResManager
							.loadKDString("%s切换表单实体标识不能为空。", "BillList_2", "bos-form-core", new Object[0]), this.getKey()) });
		}
		this.setBillFormId(billFormId);
		this.listCache.setBillFormId(billFormId);
		// An empty entry entity lets initEntryEntities pick the first valid entry again. The old
		// entry list and the old form's cached list options are cleared before refresh rebuilds them.
		this.listCache.setEntryEntity("");
		getContext().getEntryEntityDtos().clear();
		// Dropping the cached user option, summary fields and cached form id makes them load again
		// for the new form during the refresh below.
		this.listUserOption = null;
		this.userSummaryFields = null;
		this.cachedBillFormId = null;
		this.refresh();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The column settings dialog returns a map with listFieldControl, userSummaryFields and
		// listOption. The first two replace the in-memory settings. A listOption builds a new user
		// option, which is also set on the list show parameter and cached with it so a reopened
		// page keeps it. The clear-selection flag is set either way, but the list is rebound only
		// when return data came back.
		if (e.getActionId().equalsIgnoreCase("listFieldsControl")) {
			this.setClearSelection(true);
			if (e.getReturnData() != null) {
				Map<String, Object> listConfig = (Map<String, Object>) e.getReturnData();
				listFieldsControlColumns = (List<Map<String, Object>>) listConfig.get("listFieldControl");
				userSummaryFields = (List<String>) listConfig.get("userSummaryFields");
				Map<String, Object> listOption = (Map<String, Object>) listConfig.get("listOption");
				ListUserOption newListUserOption;
				if (listOption != null) {
					newListUserOption = createListUserOption(listOption);
					this.listUserOption = newListUserOption;
				} else {
					newListUserOption = createListUserOption();
				}
				if (listOption != null && this.getView().getFormShowParameter() instanceof ListShowParameter) {
					ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
					listShowParameter.setListUserOption(newListUserOption);
					this.getView().cacheFormShowParameter();
				}
				this.bindData(null);
			}
		} else if (e.getActionId().equalsIgnoreCase("stoprefreshlist")) {
			// A stop-refresh callback only rebinds.
			this.bindData(null);
		}
	}

	@KSMethod
	public void refresh() {
		// Clears entry state, then does a full bind, which also sends client metadata.
		// Detail-entry lists then call the client row-detail method with empty expand and fold
		// arrays and isOtherFold set.
		try (TraceSpan span = Tracer.create("billlist", "BillList.refresh")) {
			clearEntryState();
			bindData(null);
			if (this.isDetailEntry()) {
				autoExpandOrCloseRowDetail(new int[0], new int[0], true);
			}
		}
	}

	private void rearrangeListColumns(List<Control> permListColumns) {
		// Replaces the children of every list grid view with the permission-filtered column tree.
		// QingView items are skipped before the ListGridView test.
		for (Control item : this.getItems()) {
			if (item instanceof QingView) {
				continue;
			} else if (item instanceof ListGridView) {
				Container container = (Container) item;
				container.getItems().clear();
				container.getItems().addAll(permListColumns);
			}
		}
	}

	private void collectPluginColumns() {
		// Three cases. When no columns are built yet and a plugin-free build yields no columns or
		// groups, the designed list of billFormId is loaded. When the cached bill form differs
		// from the bound entity, the switched form is loaded on every call. Otherwise the
		// listeners run once, guarded by the args being null.
		BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
		if (beforeCreateListColumnsArgs == null && createBeforeCreateListColumnArgs.getListColumns().isEmpty()
				&& createBeforeCreateListColumnArgs.getListGroupColumns().isEmpty()
				&& StringUtils.isNotBlank(this.getBillFormId())) {
			changeMetaData(this.getBillFormId());
		} else if (StringUtils.isNotBlank(listCache.getBillFormId())
				&& !listCache.getBillFormId().equalsIgnoreCase(bindEntityId)) {
			changeMetaData(listCache.getBillFormId());
		} else {
			if (null == beforeCreateListColumnsArgs) {
				fireCreateListColumnsListenerListeners(this);
				initEntryEntities();
			}
		}

	}

	private void initEntryEntities() {
		// Needs beforeCreateListColumnsArgs. Keeps only the entries the columns use and, when no
		// entry was chosen, picks the first one and stores it in the cache through setEntryEntity.
		List<EntryEntityDto> entryEntityDtos = ViewCommonUtil.getValidEntryListByListColumn(getEntityType(), beforeCreateListColumnsArgs.getListColumns());
		getContext().setEntryEntityDtos(entryEntityDtos);
		if (StringUtils.isBlank(this.getEntryEntity())) {
			this.setEntryEntity(ViewCommonUtil.getFirstEntryEntity(getEntityType(), entryEntityDtos));
		}
	}

	private void fireCreateListColumnsListenerListeners(BillList billList) {
		// The args are built from the given list, which is this control or a list just read from
		// form metadata, so listeners see that list's columns.
		beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(billList);
		for (CreateListColumnsListener createListColumnsListener : createListColumnsListenerListeners) {
			createListColumnsListener.createListColumns(beforeCreateListColumnsArgs);
		}
		// One shared context carries the blacklisted fields and the single-org mode to every
		// plain, merged and dynamic text column.
		ListColumnContext listColumnContext = new ListColumnContext(getContext().getBlackFields(),
				getContext().isSingleOrgMode());
		for (IListColumn listColumn : beforeCreateListColumnsArgs.getListColumns()) {
			listColumn.setContext(listColumnContext);
		}
		for (IListColumn listColumn : beforeCreateListColumnsArgs.getMergeListColumns()) {
			listColumn.setContext(listColumnContext);
		}
		for (IListColumn listColumn : beforeCreateListColumnsArgs.getDynamicTextListColumns()) {
			listColumn.setContext(listColumnContext);
		}
	}

	private Map<String, Object> getListMetadata(String billFormId) {
		// Mobile views read the form's mobile list metadata; others read the PC list metadata.
		if (this.getView() instanceof IMobileView) {
			return FormMetadataCache.getMobListMeta(billFormId);
		} else {
			return FormMetadataCache.getListMeta(billFormId);
		}
	}

	private void changeMetaData(String billFormId) {
		// 从单据标识获取表单元数据
		Map<String, Object> meta = getListMetadata(billFormId);
		// 清空原有控件
		this.getItems().clear();
		// Items were cleared before this test, so a form without list metadata leaves the control
		// with no columns.
		if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
			String strBillList = (String) meta.get(BillList.class.getSimpleName());

			// A throwaway BillList is deserialized from the metadata JSON and borrows this view
			// and context, so its columns are built with this control's blacklist and entries.
			BillList list = (BillList) ControlTypes.fromJsonString(strBillList);
			list.setView(this.getView());
			list.setContext(this.getContext());
			fireCreateListColumnsListenerListeners(list);
			initEntryEntities();

			// 设置表单基础属性
			this.setPageRow(list.getPageRow());
			this.setDefaultView(list.getDefaultView());
			this.setEntityId(list.getEntityId());
			this.setCtlTips(list.getCtlTips());
			this.setHasFilter(list.isHasFilter());
			this.setSummaryFieldId(list.getSummaryFieldId());
			this.setFilter(list.getFilter());
			this.setMulti(list.isMulti());
			this.setQueryType(list.getQueryType());
			this.setSelectedAll(list.isSelectedAll());

			this.setDefaultOrder(list.isDefaultOrder());
			this.setSortSetting(list.getSortSetting());

			this.getItems().addAll(list.getItems());

			// 设置View
			for (Control control : this.getItems()) {
				if (control instanceof IListChild) {
					control.setView(getView());
					((IListChild) control).setParent(this);
				}
			}
		}
	}

	protected String buildCreateEntityName() {
		// Returns the entry to query for the detail grid, or "" when the list stays on the root.
		// With no selected entry, it returns the first valid entry, or "" if that is the root. A
		// selected entry with no parent gives "", and one whose parent is the root gives the entry
		// itself. Otherwise it gives the parent, so a sub-entry E2 under entry E1 gives E1.
		String rootEntityName = this.getEntityType().getName();
		List<EntryEntityDto> entryEntityDtos = getContext().getEntryEntityDtos();
		String selectedEntryEntity = this.getEntryEntity();
		if (StringUtils.isBlank(selectedEntryEntity)) {
			String entryName = ViewCommonUtil.getFirstEntryEntity(this.getEntityType(), entryEntityDtos);
			if (rootEntityName.equalsIgnoreCase(entryName)) {
				return "";
			}
			return entryName;
		}
		EntryEntityDto foundEntryEntityDto = null;
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			if (selectedEntryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
				foundEntryEntityDto = entryEntityDto;
				break;
			}
		}
		if (foundEntryEntityDto == null || StringUtils.isBlank(foundEntryEntityDto.getParentKey())) {
			return "";
		}
		if (rootEntityName.equalsIgnoreCase(foundEntryEntityDto.getParentKey())) {
			return foundEntryEntityDto.getKey();
		}
		return foundEntryEntityDto.getParentKey();
	}

	/**
	 * 支持从属性或侧栏界面获取分录
	 */
	private String getSelectdEntryEntity() {
		// A key chosen in the side panel or set by detail-entry mode beats the entry stored in the
		// cache.
		return StringUtils.isNotBlank(innerSelectEntryEntity) ? innerSelectEntryEntity : this.getEntryEntity();
	}

	protected List<EntryEntityDto> getSelectedEntryEntityDtos() {
		// Returns the selected entry together with the related entries ViewCommonUtil picks from
		// the DTOs collected for the columns.
		return ViewCommonUtil.getEntityEntryList(this.getEntityType(), getSelectdEntryEntity(),
				getContext().getEntryEntityDtos(), true);
	}

	public List<IListColumn> getShowListColumns() {
		// Columns get a seq from the user order merged with the design order. Keys are list field
		// keys with dots changed to underscores (entry.qty becomes entry_qty), or the control key
		// when a column has no list field key.
		List<IListColumn> newListColumns = getEntryListColumns();
		List<String> designListColumnKeys = getListColumnKeys(this.getListGridViewKey(),
				beforeCreateListColumnsArgs.getListColumns(), beforeCreateListColumnsArgs.getListGroupColumns());

		List<String> sortListColumnKeys = SortUtil.sortListByKeys(getUserListColumnKeys(), designListColumnKeys);
		for (IListColumn listColumn : newListColumns) {
			String key;
			if (StringUtils.isNotBlank(listColumn.getListFieldKey()))
				key = listColumn.getListFieldKey().replace('.', '_');
			else
				key = ((Control) listColumn).getKey();
			// A column in the key list takes its index. Failing that, a column in a listed group
			// takes the group's index, and an entry sequence column gets -1 so it sorts first;
			// other columns keep their seq.
			if (StringUtils.isNotBlank(key) && sortListColumnKeys.contains(key)) {
				listColumn.setSeq(sortListColumnKeys.indexOf(key));
			} else if (listColumn.getParent() instanceof ListColumnGroup
					&& sortListColumnKeys.contains(listColumn.getParent().getKey())) {
				listColumn.setSeq(sortListColumnKeys.indexOf(listColumn.getParent().getKey()));
			} else if (listColumn.getSeqColType() == SeqColumnType.EntitySeq) {
				listColumn.setSeq(-1);
			}
		}

		return ViewCommonUtil.orderBySeq(newListColumns);
	}

	private List<IListColumn> getEntryListColumns() {
		// In detail-entry mode the entry selection first points at the root entity. The detail
		// grid then filters by detailGridEntityEntryEntities instead of the selected entries.
		initInnerSelectEntryEntity();
		List<IListColumn> listColumns = getAllListColumns();
		return ViewCommonUtil.getEntityFields(this.getEntityType(), listColumns, this.getListFieldsControlColumns(),
				isIncludeParent ? getSelectedEntryEntityDtos() : detailGridEntityEntryEntities, isIncludeParent,
				getContext().getBlackFields());
	}

	private List<IListColumn> getAllListColumns() {
		// Columns are collected first so beforeCreateListColumnsArgs is set. The returned list is
		// a fresh copy, but the column objects are shared with the args.
		collectPluginColumns();
		List<IListColumn> listColumns = new ArrayList<IListColumn>();
		listColumns.addAll(beforeCreateListColumnsArgs.getListColumns());
		// 设置分组列样式
		for (ListColumnGroup listColumnGroup : beforeCreateListColumnsArgs.getListGroupColumns()) {
			// A group takes the first user setting whose listFieldKey matches its key, ignoring
			// case.
			String listFieldKey = getListFieldKey(listColumnGroup);
			for (Map<String, Object> listColumn : getListFieldsControlColumns()) {
				if (listFieldKey != null && listColumn.get("listFieldKey") != null
						&& listFieldKey.equalsIgnoreCase(listColumn.get("listFieldKey").toString())) {
					listColumnGroup.setUserConfigColumnSettings(listColumn);
					break;
				}
			}
		}
		ListGridView listGridView = getListGridView();
		String listGridViewKey = listGridView == null ? "" : listGridView.getKey();
		// Columns without a parent are attached to the first list grid view. With no grid view the
		// parent is null and the parent view key is empty.
		for (IListColumn iListColumn : listColumns) {
			if (iListColumn.getParent() == null) {
				iListColumn.setParent(listGridView);
				iListColumn.setParentViewKey(listGridViewKey);
			}
		}
		return listColumns;
	}

	protected List<Control> getPermListColumns() {
		// Builds the tree sent to the grid: top-level columns, and groups holding their member
		// columns. Columns are pushed in reverse, each with its chain of groups above it, so pops
		// come back in display order with each group right before its members. For a at the root
		// and b in G1, the stack pops a, G1, b and yields [a, G1[b]].
		List<IListColumn> permListColumns = getShowListColumns();

		Stack<Control> columnStack = new Stack<>();
		String listGridViewKey = getListGridViewKey();
		int size = permListColumns.size();
		HashMap<String, ListColumnGroup> listColumnGroupMap = getListColumnGroupMap(
				beforeCreateListColumnsArgs.getListGroupColumns());
		// 按逆序推入栈中
		for (int i = size - 1; i >= 0; i--) {
			IListColumn column = permListColumns.get(i);
			columnStack.push((Control) column);
			if (!listGridViewKey.equals(column.getParentViewKey())) {
				// 父级不是列表视图时，将所属分组逐级推入栈中
				pushParentListColumnGroup(columnStack, listColumnGroupMap, column.getParentViewKey());
			}
		}

		List<Control> permListColumnControls = new ArrayList<>();
		Set<String> groupKeys = new HashSet<>();
		while (!columnStack.isEmpty()) {
			Control control = columnStack.pop();
			// Root columns, and columns with no parent view key, are kept as they are. A top-level
			// group is added once with its old children cleared, then refilled from the items just
			// below it.
			if (control instanceof IListColumn && (StringUtils.isEmpty(((IListColumn) control).getParentViewKey())
					|| listGridViewKey.equals(((IListColumn) control).getParentViewKey()))) {
				permListColumnControls.add(control);
			} else if (control instanceof ListColumnGroup
					&& listGridViewKey.equals(((ListColumnGroup) control).getParentViewKey())) {
				// A group pushed again for a later member is not added twice, but it still
				// receives that member because the same group object is refilled.
				if (groupKeys.add(control.getKey())) {
					((ListColumnGroup) control).getItems().clear();
					permListColumnControls.add(control);
				}
				popChildColumns(columnStack, control, groupKeys);
			}
		}
		return permListColumnControls;
	}

	private void popChildColumns(Stack<Control> columnStack, Control control, Set<String> groupKeys) {
		// Pops the item right below a group, which pushParentListColumnGroup placed there. A
		// member column is added to the group; an inner group is added once, emptied, and filled
		// the same way in turn.
		Control childControl = columnStack.pop();
		if (childControl instanceof IListColumn && control.getKey().equals(((IListColumn) childControl).getParentViewKey())) {
			((ListColumnGroup) control).getItems().add(childControl);
		} else if (childControl instanceof ListColumnGroup
				&& control.getKey().equals(((ListColumnGroup) childControl).getParentViewKey())) {
			if (groupKeys.add(childControl.getKey())) {
				((ListColumnGroup) control).getItems().add(childControl);
				((ListColumnGroup) childControl).getItems().clear();
			}
			popChildColumns(columnStack, childControl, groupKeys);
		}
	}

	private void pushParentListColumnGroup(Stack<Control> columnStack,
			HashMap<String, ListColumnGroup> listColumnGroupMap, String parentViewKey) {
		// Walks up parent view keys until a key is not a group, such as the grid view key, pushing
		// each group so the outermost one ends on top.
		ListColumnGroup listColumnGroup = listColumnGroupMap.get(parentViewKey);
		if (listColumnGroup != null) {
			columnStack.push(listColumnGroup);
			pushParentListColumnGroup(columnStack, listColumnGroupMap, listColumnGroup.getParentViewKey());
		}
	}

	public List<String> getCachedListFields() {
		return this.listCache.getCachedListFields();
	}

	private void registerTemplateTextColumnListeners(Container parentControl, IListModel listModel) {
		// Recurses through nested containers and registers a template text column desc on the
		// model for each template text column it finds.
		for (Control control : parentControl.getItems()) {
			if (control instanceof TemplateTextListColumn) {
				ListTemplateTextColumnDesc templateTextDesc = new ListTemplateTextColumnDesc(control.getKey(), null, null,
						((TemplateTextListColumn) control).getTemplateTextItem());
				listModel.addTemplateTextColumnListeners((t) -> t.setColumnDesc(templateTextDesc));
			} else if (control instanceof Container) {
				registerTemplateTextColumnListeners((Container) control, listModel);
			}
		}
	}

	/**
	 * 列表字段
	 */
	public List<ListField> getListFields() {
		// Collects every column below this control, giving each its view and context, then returns
		// the fields they query in column order.
		List<Control> childItems = collectChildItems(this);
		return getListFields(childItems);
	}

	private List<Control> collectChildItems(Container parentControl) {
		// Depth-first walk. Only list children whose direct container is a BillList get that list
		// set as their parent.
		List<Control> childItems = new ArrayList<Control>();
		for (Control control : parentControl.getItems()) {
			if (control instanceof IListColumn) {
				control.setView(getView());
				IListColumn listColumn = (IListColumn) control;
				setListColumnContext(parentControl, listColumn);
				childItems.add(control);
			} else if (control instanceof Container) {
				control.setView(getView());
				if (control instanceof IListChild && parentControl instanceof BillList) {
					((IListChild) control).setParent((BillList) parentControl);
				}
				childItems.addAll(collectChildItems((Container) control));
			}
		}
		return childItems;
	}

	private boolean isListGridView(Control control) {
		return (control instanceof ListGridView) && !(control instanceof QingView);
	}

	private void setListColumnContext(Container parentControl, IListColumn listColumn) {
		// Columns keep an existing parent. Only parentless ones directly under a list grid view
		// that is not a QingView get that view as parent.
		if (listColumn.getParent() == null && isListGridView(parentControl)) {
			listColumn.setParent(parentControl);
		}
		listColumn.setContext(new ListColumnContext(getContext().getBlackFields(), getContext().isSingleOrgMode()));
	}

	private List<ListField> getListFields(List<Control> childItems) {
		// A LinkedHashMap keyed by field keeps each field once, in first-seen order. Each column
		// also registers its operation or template listeners on the model.
		Map<String, ListField> fieldSet = new LinkedHashMap<String, ListField>();
		for (Control control : childItems) {
			if (control instanceof IListColumn) {
				IListColumn listColumn = (IListColumn) control;
				// 收集列对应的字段
				listColumn.addFieldSet(fieldSet, getEntityType(), isDetailEntry() && isIncludeParent,
						getView().getFormShowParameter() instanceof ListShowParameter, isLookUp());
				registerListColumnListeners(control, listColumn);
			}
		}
		return getValidListFields(fieldSet);
	}

	/**
	 * 筛选有效字段：字段所属实体须在分录实体配置里，同时检查该字段是否有其他所属列表字段，且所属字段是否可见
	 */
	private List<ListField> getValidListFields(Map<String, ListField> fieldSet) {
		// A field is kept only if its entity is among the configured entries. The controllers here
		// are the fields that name this one as their control field. A visible field is kept when
		// it has no controllers or one of them is visible. An invisible field is kept when one of
		// its controllers is visible, or else when it takes part in sorting.
		List<ListField> validListFields = new ArrayList<ListField>();
		List<ListField> listFields = new ArrayList<ListField>(fieldSet.values());

		List<EntryEntityDto> entryEntityDtos = getEntryEntityDtos();
		Set<String> entryEntitySet = new HashSet<String>(16);
		for (EntryEntityDto entryEntityDto : entryEntityDtos) {
			entryEntitySet.add(entryEntityDto.getKey());
		}

		Map<String, List<ListField>> controlFieldOwnerMap = getControlOwnerMapList(listFields);

		for (ListField listField : listFields) {
			List<ListField> controlFieldOwnerList = controlFieldOwnerMap.get(listField.getListFieldKey());

			if (((listField.isVisible() && controlFieldOwnerList == null)
					|| (listField.isVisible() && controlFieldOwnerList != null
							&& isControlOwnerVisible(controlFieldOwnerList)))
					&& entryEntitySet.contains(listField.getEntityName())) {
				validListFields.add(listField);
			}
			// Invisible fields in a configured entity are kept once when the owner check passes or
			// when they take part in sorting.
			if (!listField.isVisible() && entryEntitySet.contains(listField.getEntityName())
					&& isHasControlOwnerOrVisible(controlFieldOwnerList)) {
				validListFields.add(listField);
			} else if (!listField.isVisible() && entryEntitySet.contains(listField.getEntityName())
					&& listField.getSortType() != SortType.NotOrder) {
				// 不可见但参与排序的字段，所在实体须存在
				validListFields.add(listField);
			}
		}
		return validListFields;
	}

    // selectedRows时的查询条件(不受范围影响)
    private SelectedRowCondition selectedRowCondition;


    /************************* 列表控件不可见列字段属性判断对象业务逻辑 begin******************************/
    /**
     * 判断列表控件不可见列 是否有控制者，并判断可见
     */
    private boolean isControlOwnerVisible(List<ListField> controlFieldOwnerList) {
        // True when any listed field is visible; an empty list gives false.
        boolean iscontroFieldOwnerVisible=false;
        for (ListField listField : controlFieldOwnerList) {
            if(listField.isVisible()) {
                iscontroFieldOwnerVisible=true;
                break;
            }
        }
        return iscontroFieldOwnerVisible;
    }

    /**
     * 判断列表控件不可见列 是否有控制者，且存在控制者 可见时 是真，其他为假
     * @param controlFieldOwnerList
     * @return
     */
    private boolean isHasControlOwnerOrVisible(List<ListField> controlFieldOwnerList) {
        // Null or empty lists give false, so a field without controllers fails this test.
        if (controlFieldOwnerList==null||controlFieldOwnerList.isEmpty()) {
            return false;
        }
        return isControlOwnerVisible(controlFieldOwnerList);
    }

    /**
     * 把列表控件不可见的列表属性，根据列表控件控制者的字段标识 建立分组map
     * @param listFields
     * @return
     */
    private Map<String,List<ListField>> getControlOwnerMapList(List<ListField> listFields){
        // Groups fields by the key of their control field, so a lookup by a field's key gives the
        // fields it controls. Fields without a control field are left out.
        Map<String,List<ListField>> controlFieldOwnerMap = new HashMap<>();
        for (ListField listField : listFields) {
            if(listField.getControlField()!=null){
                List<ListField> fields = new ArrayList();
                if(controlFieldOwnerMap.containsKey(listField.getControlField().getListFieldKey())){
                    fields=controlFieldOwnerMap.get(listField.getControlField().getListFieldKey());
                }
                fields.add(listField);
                controlFieldOwnerMap.put(listField.getControlField().getListFieldKey(),fields);
            }

        }
        return controlFieldOwnerMap;
    }
    /************************* 列表控件不可见列字段属性判断对象业务逻辑 end******************************/
	
	/**
	 * 获取实体dto信息
	 * @return
	 */
	private List<EntryEntityDto> getEntryEntityDtos() {
        // Detail-grid mode uses the detail entries plus the root entity's DTO, when the context
        // has one, so root fields stay valid. The normal list uses the selected entries.
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
		if (!isIncludeParent) {
            entryEntityDtos.addAll(detailGridEntityEntryEntities);
            for (EntryEntityDto entryEntityDto : getContext().getEntryEntityDtos()) {
                if (getEntityType().getName().equalsIgnoreCase(entryEntityDto.getKey())) {
                    entryEntityDtos.add(entryEntityDto);
                    return entryEntityDtos;
                }
            }
            return entryEntityDtos;
		}
		entryEntityDtos.addAll(getSelectedEntryEntityDtos());
		return entryEntityDtos;
	}

	/**
	 * 注册列表列控件事件
	 * @param control
	 * @param listColumn
	 */
	private void registerListColumnListeners(Control control, IListColumn listColumn)
	{
		// Operation and template text columns describe their cells through listeners on the list
		// model, which set the column desc on each event.
		if (listColumn instanceof ListOperationColumn) {
			ListOperationColumnDesc operationDesc = new ListOperationColumnDesc(
					control.getKey(),
					null,
					null,
					((ListOperationColumn) control).getOperationColItems());
			getListModel().addOperationColumnListeners((t)->{
				t.setColumnDesc(operationDesc);
			});
		}
		
		if (listColumn instanceof TemplateTextListColumn) {
			ListTemplateTextColumnDesc templateTextDesc = new ListTemplateTextColumnDesc(control.getKey(),
					null, null, 
					((TemplateTextListColumn)control).getTemplateTextItem());
			getListModel().addTemplateTextColumnListeners((t)->{
				t.setColumnDesc(templateTextDesc);
			});
		}

	}
	
	/**
	 * 获取页面标识
	 * @return
	 */
	private String getPageId() {
		// Read from the view once and then kept.
		if(pageId == null) {
			pageId = this.getView().getPageId();
		}
		return pageId;
	}
	
	private void setPageCache(boolean clearPageRowCache){
		// On a full bind the packed-row cache for this control is cleared. The default page size
		// and scroll-load flag are read from the bill parameters when the control has none of its
		// own, and scrolling restarts at row 0.
		if (clearPageRowCache) {
			PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());// 清理打包截面缓存数据

			//需保留缓存默认分页大小
			GridState entryState = getEntryState();

			//需要读取缓存的分页大小
			Map<String, Object> billParam = ParameterReader.loadBillParameterObjectFromCache(getEntityType().getName());
			Integer loadMaxPageSize = this.loadMaxPageSize(billParam);
			//未单独设置分页大小时，从自定义参数中获取
			if(this.getMaxPageSize() == null && loadMaxPageSize != null){
				entryState.setMaxPageSize(loadMaxPageSize);
			}
			//当前定制参数没有单独设置是否滚动加载，从自定义参数中获取
			if(this.isScrollLoad() == null){
				entryState.setScrollLoad(this.isScrollLoad(billParam));
			}

			this.resetScrollState(entryState);
		}
		// A clear-selection request goes back to page 1 and empties the selection, except in
		// lookups; otherwise only entry state is cleared. context is set at this point because
		// getContext ran in the condition.
		if (this.getContext().isClearSelection() || isClearSelection()) {
			GridState entryState = this.getEntryState();
			entryState.setCurrentPageIndex(1);
			if(!context.isLookup()) {//弹出时不清除选中行
				this.clearSelection();
			}
		}else {
			this.clearEntryState();
		}
	}
	/**
	 * The maxpagesize parameter is read as a string, so "50" gives 50. A missing map or key gives
	 * null, and the grid default stays.
	 */
	private Integer loadMaxPageSize(Map<String, Object> billParam){
		if (billParam != null) {
			Object mPageSize = billParam.get("maxpagesize");
			if (mPageSize != null) {
                return Integer.parseInt((String) mPageSize);
			}else{
				return null;
			}
        }else{
			return null;
		}
	}
	/**
	 * A missing map or key gives false. Otherwise the text of the value is parsed, so only "true",
	 * in any letter case, gives true.
	 */
	private boolean isScrollLoad(Map<String, Object> billParam){
		if (billParam != null) {
			Object isScrollLoad = billParam.get("isscrollload");
			if (isScrollLoad != null) {
				return Boolean.parseBoolean(isScrollLoad.toString());
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * 清除列表缓存数据
	 */
	public void clearData() {
		// Tells the client grid to clear its rows; server caches are left alone.
		IClientViewProxy clientViewProxy = (IClientViewProxy)this.view.getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "clear", new Object[0]);
	}
	
	/**
     * 设置卡片滚动条滚动到顶部
     */
    @KSMethod
	public void setCardScrollBarToTop() {
		// Asks the client to scroll the card view back to the top.
		clientViewProxy.invokeControlMethod(key, "setCardScrollBarToTop", new Object[] { true });
	}

	/**
	 * Filters that do not come from the user's filter scheme, rebuilt by each
	 * generalFilterParameter call. getListShowParameterSelectedRows uses them when it looks up
	 * preselected bill keys.
	 */
	private List<QFilter> notUsersQFilters = new ArrayList<QFilter>();
    
    /**
     * 通用filter parameter
     * @return
     */
	public FilterParameter generalFilterParameter(){
		// Cleared first because this shared list is rebuilt from scratch on every call.
		notUsersQFilters.clear();
		List<QFilter> myQFilters = new ArrayList<QFilter>();
		// Query filters start from the filter scheme. The list show parameter's own filters are
		// only recorded in notUsersQFilters here.
		myQFilters.addAll(this.getFilterParameter().getQFilters());
		if(this.getView().getFormShowParameter() instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
			if(!listShowParameter.getListFilterParameter().getQFilters().isEmpty()) {
				notUsersQFilters.addAll(listShowParameter.getListFilterParameter().getQFilters());
			}
		}
		// Then the query and client query parameters, the detail-grid filter, the plugin filter
		// string and the designed filter condition are added, in that order.
		myQFilters.addAll(this.getQueryFilterParameter().getQFilters());
		myQFilters.addAll(this.getClientQueryFilterParameter().getQFilters());
		if(innerQFilter != null){
			myQFilters.add(innerQFilter);
			notUsersQFilters.add(innerQFilter);
		}
		if(StringUtils.isNotBlank(listFilter)) {
			QFilter pluginQFilter = QFilter.fromSerializedString(listFilter);
			myQFilters.add(pluginQFilter);
			notUsersQFilters.add(pluginQFilter);
		}
		if (this.getFilter() != null) {
			IDataModel model = this.getView().getModel();
			FilterBuilder filterBuilder = new FilterBuilder((MainEntityType)this.getEntityType(), this.getFilter(), model);
			filterBuilder.buildFilter();
			myQFilters.add(filterBuilder.getQFilter());
			notUsersQFilters.addAll(filterBuilder.getQFilters());
		}

        // getGridDataByFilter stores the column header filters in grid state as a
        // Base64-serialized QFilter list.
        GridState state = this.getEntryState();
        //列过滤条件
        if(state.getColumnQFilter()!=null){
            myQFilters.addAll((Collection<? extends QFilter>) SerializationUtils.deSerializeFromBase64(state.getColumnQFilter()));
        }
		
		// Order-by precedence, with later sources winning: orderBy or the scheme order, designer
		// sort settings, the cached field sort config, SetFilterListener changes, the client query
		// order, and finally the column sort held in grid state.
		String myOrderBy = this.orderBy;
		if(StringUtils.isBlank(myOrderBy)) {
			myOrderBy = this.getFilterParameter().getOrderBy();
		}
		SetFilterEvent setFilterEvent = new SetFilterEvent(this, myQFilters, myOrderBy);
		//设置组织范围
		setFilterEvent.setMainOrgQFilter(this.getMainOrgQFilter());
		notUsersQFilters.add(this.getMainOrgQFilter());
		
		if (this.getSpecialDataPermQFilter() != null) {
			// 设置特殊过滤条件
			setFilterEvent.setSpecialDataPermQFilter(this.getSpecialDataPermQFilter());
			notUsersQFilters.add(this.getSpecialDataPermQFilter());
		}

		// 设置数据权限过滤条件
		setFilterEvent.setDataPermQFilters(this.getDataPermQFilters());
		notUsersQFilters.addAll(this.getDataPermQFilters());
		
	    //基础资料核心控制策略
        EntityType et = this.getEntityType();
        IListView listView = null;
		if (this.getView() instanceof IListView) {
			listView = (IListView) this.getView();
		}
        // Base data entities shown in a list view get core control filters from each configured
        // controller. Lookups build the event with the F7 source, lists with LIST.
        if(et instanceof BasedataEntityType && listView!=null) {
            BasedataEntityType dt = (BasedataEntityType)et;
            ListShowParameter param = null;
            FormShowParameter parameter = this.getView().getFormShowParameter();
            if (parameter instanceof ListShowParameter) {
            	param = (ListShowParameter)parameter;
            }else {
            	param = new ListShowParameter();
            }
            BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, param, BasedataControllerSourceEnum.LIST);
			if (this.isLookUp()) {
                event = new BaseDataCustomControllerEvent(this, param, BasedataControllerSourceEnum.F7);
            }
            List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
            for(IBasedataController controller : controllers) {
            	controller.buildBaseDataCoreFilter(event);
            }
            if(!event.getQfilters().isEmpty()) {
            	setFilterEvent.setBasedataCoreQFilters(event.getQfilters());
            	notUsersQFilters.addAll(event.getQfilters());
            }
        }

		//设计器配置的排序
		this.setDesignerFilter(setFilterEvent);



		// The inputs are logged before the listeners run and the event is logged after, so filter
		// changes made by listeners can be traced.
		logger.info(String.format("kd.bos.list.BillList.generalFilterParameter():beforeSetFilter,FilterParameter:%s,ClientQueryFilterParameter:%s,MainOrgQFilter:%s,SpecialDataPermQFilter():%s,DataPermQFilters:%s,myQFilters:%s",this.getFilterParameter().getQFilters(),this.getClientQueryFilterParameter().getQFilters(),this.getMainOrgQFilter(),this.getSpecialDataPermQFilter(),this.getDataPermQFilters(),myQFilters));

		//执行beforeSetFilter监听
		for (SetFilterListener setFilterListener : setFilterListeners) {
			setFilterListener.setFilter(setFilterEvent);
		}

		// 弹出列表列反选获取条件过滤
		if(this.getView().getFormShowParameter() instanceof ListShowParameter && selectedRowCondition!=null && !selectedRowCondition.getFilterValues().isEmpty()){
			ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
			Object isFromSchemeFilterColumnObject = listShowParameter.getCustomParams().get("isFromSchemeFilterColumn");
			if (isFromSchemeFilterColumnObject!= null && Boolean.parseBoolean(isFromSchemeFilterColumnObject.toString())) {
				if (null != listView && listView.getTreeListView()==null) {// 排除树情况
					notUsersQFilters.addAll(setFilterEvent.getQFilters());
					notUsersQFilters.addAll(setFilterEvent.getCustomQFilters());
				}

			}
		}
		logger.info(String.format("kd.bos.list.BillList.generalFilterParameter():afterSetFilter,MainOrgQFilter:%s,SpecialDataPermQFilter():%s,DataPermQFilters:%s,QFilters:%s,CustomQFilters:%s,BasedataCoreQFilters:%s,OrderBy:%s",setFilterEvent.getMainOrgQFilter(),setFilterEvent.getSpecialDataPermQFilter(),setFilterEvent.getDataPermQFilters(),setFilterEvent.getQFilters(), setFilterEvent.getCustomQFilters(),setFilterEvent.getBasedataCoreQFilters(),setFilterEvent.getOrderBy()));
		//客户端查询参数中的排序
		if(StringUtils.isNotBlank(this.getClientQueryFilterParameter().getOrderBy())) {
			setFilterEvent.setOrderBy(this.getClientQueryFilterParameter().getOrderBy());
		}
		//列表上的排序优先级最高
		if(StringUtils.isNotBlank(state.getSortInfo())) {
			setFilterEvent.setOrderBy(state.getSortInfo());
		}
		// The merged list joins every part of the event. A filter on a field the user may not read
		// raises a KDBizException before any query runs.
		List<QFilter> filters = setFilterEvent.getMergeQFilters();

		for (QFilter qfilter : filters) {
			if (qfilter == null || StringUtils.isBlank(qfilter.getProperty()))
				continue;

			checkFilterPermission(qfilter.getProperty());
		}

		return new FilterParameter(filters, setFilterEvent.getOrderBy());
	}
	
	/**
	 * 应用设计器上设置的排序
	 * @param setFilterEvent
	 */
	private void setDesignerFilter(SetFilterEvent setFilterEvent) {

		// Each designer sort entry becomes "<full field name> <sort type>", joined by commas with
		// the trailing comma removed. A non-empty cached field sort config, written with raw field
		// names, then replaces that order.
		List<FieldSort> mySortSetting = getSortSetting();
		if (!mySortSetting.isEmpty()) {
			StringBuilder orderBuilder = new StringBuilder();
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
			for (FieldSort fieldSort : mySortSetting) {
				FilterField filterField = FilterField.create(dataEntityType, fieldSort.getFieldName());
				orderBuilder.append(filterField.getFullFieldName()).append(" ").append(fieldSort.getSortType().toString()).append(",");
			}
			setFilterEvent.setOrderBy(StringUtils.removeEnd(orderBuilder.toString(), ","));
		}

		List<FieldSort> fieldSortConfig = getListCache().getFieldSortConfig();
		if(!fieldSortConfig.isEmpty()) {
			StringBuilder orderBuilder = new StringBuilder();
			for (FieldSort fieldSort : fieldSortConfig) {
				orderBuilder.append(fieldSort.getFieldName()).append(" ").append(fieldSort.getSortType().toString()).append(",");
			}
			setFilterEvent.setOrderBy(StringUtils.removeEnd(orderBuilder.toString(), ","));
		}
	}
	
	
	/**
	 * 创建IListModel 实现类
	 * @return
	 */
	private IListModel createListModel() {
		// The model class is created by name through TypesContainer. It gets this control's
		// package listener lists, lookup flag, user option and row cap.
		IListModel iListModel = TypesContainer.createInstance("kd.bos.mvc.list.ListModel");
		iListModel.setEntityId(this.getEntityType().getName());
		iListModel.setDataEntityType(this.getEntityType());
		iListModel.setPageId(getPageId());
		iListModel.setBeforePackageDataListeners(this.beforePackageDataListeners);
		iListModel.setPackageDataListeners(this.packageDataListeners);
		iListModel.setLookup(this.getContext().isLookup());
		iListModel.setListUserOption(getListUserOption());
		iListModel.setMaxReturnData(this.getMaxReturnData());
		return iListModel;
	}
	
	@SuppressWarnings("deprecation")
	private void fireCreateListDataProviderListeners(IListModel model) {
		// Listeners may supply their own data provider; when none does, the model keeps the
		// provider it has.
		BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
		for (CreateListDataProviderListener createListDataProviderListener : this.createListDataProviderListeners) {
			createListDataProviderListener.createListDataProvider(args);
		}
		if(args.getListDataProvider() != null) {
			model.setProvider(args.getListDataProvider());
		}
		
	}
	
    public IListModel getListModel() {
        return getListModel(null);
    }

    /**
     * 得到列表控件的数据模型（类型必须是IListModel）
     *
     * @return 列表控件的数据模型
     */
    private IListModel getListModel(Consumer<IListModel> initListModel) {
        // The model is created once. A given initializer runs on each call, before the listener
        // registry, select fields, default order and route key are refreshed from the cache.
        if (listModel == null) {
            listModel = createListModel();
            fireCreateListDataProviderListeners(listModel);
        }
        if (initListModel != null) {
            initListModel.accept(listModel);
        }
        listModel.setRegisterPropertyListeners(getContext().getRegisterPropertyListeners());// 设置所有监听事件到model
        listModel.setSelectFields(this.getClientQueryFilterParameter().getSelectFields());
        listModel.setSelectFieldsWithNotCompare(this.getClientQueryFilterParameter().getSelectFieldsWithNotCompare());
        listModel.setDefaultOrder(listCache.isDefaultOrder(isDefaultOrder()));
		// Route and archive keys are set only when the cache holds a route key.
		if(StringUtils.isNotEmpty(listCache.getRouteKey())) {
			listModel.setRouteKey(listCache.getRouteKey());
			listModel.setAchiveKey(listCache.getArchiveKey());
		}
        return listModel;
    }


    /**
     * 根据选中行查找数据
     * @param listFields
     */
	@Deprecated
    public QueryResult getSelectedGridDatas(List<ListField> listFields) {
    	// 执行数据绑定之前的监听
	 	BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
	 	// Fires before-bind listeners, then fetches the selected rows in export form under the
	 	// current filters.
	 	for(BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
	 		beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		return getQueryResult(getListModel(), listFields, this.getSelectedRows(), true, generalFilterParameter(), true);
    }

    /**
     * 根据指定选中行查找数据
     * @param listFields
     */
	@Deprecated
    public QueryResult getSelectedRowDatas(List<ListField> listFields, ListSelectedRowCollection selectedRows) {
    	// 执行数据绑定之前的监听
	 	BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
	 	for(BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
	 		beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}
		return getQueryResult(getListModel(), listFields, selectedRows, true, generalFilterParameter(), true);
    }
	
	/**
	 * 根据指定选中行查找数据
	 * @param selectedRows
	 * @return
	 */
	public QueryResult queryDataBySelectedRows(ListSelectedRowCollection selectedRows) {
		// Only the current order is kept. The selected rows are fetched by primary key without the
		// list filters, with all list fields, in non-export form.
		FilterParameter generalFilterParameter = generalFilterParameter();
		FilterParameter filterParameter = new FilterParameter();
		// 保证选中数据的排序方式
		if (StringUtils.isNotBlank(generalFilterParameter.getOrderBy())) {
			filterParameter.setOrderBy(generalFilterParameter.getOrderBy());
		}
		
		return getQueryResult(getListModel(), new ArrayList<ListField>(), selectedRows, false, filterParameter, true);
	}
	
	/**
	 * 封装底部合计行数据
	 * @param summaryResults
	 * @return
	 */
	private Map<String, Object> getFloatBottomData(List<SummaryResult> summaryResults) {
		// Only SUM results are sent. A field the user may not read shows as asterisks, and
		// quantity fields drop trailing zeros before formatting.
		Map<String,Object> summaryResultMap = new HashMap<>();
		Set<String> lstCanNotReadFields = this.getListCanNotReadFields();
		for(SummaryResult summaryResult:summaryResults) {
			if(summaryResult.getSummary() == SummaryType.SUM.getValue()) {
				if(lstCanNotReadFields.contains(getRealFieldKey(summaryResult.getFieldName()))){
					summaryResultMap.put(summaryResult.getFieldName(), "******");
					continue;
				}
				//数量类型字段去除末尾的零
				FilterField field = FilterField.create((MainEntityType)this.getEntityType(), summaryResult.getFieldName());
				if(field.getFieldProp() instanceof QtyProp){
					summaryResult.getNumberPrecision().setStripTrailingZeros(true);
				}
				summaryResultMap.put(summaryResult.getFieldName(), summaryResult.toFmtString());
			}

		}
		return summaryResultMap;
	}
	/**
	 * 底表字段权限控制要用
	 */
	private Set<String> getListCanNotReadFields(){
		// Asks the permission service for the current user's rules for this form's app and entity
		// on every call; no rules give an empty set.
		Set<String> lstCanNotReadFields = new HashSet<>();
		long userId = Long.parseLong(RequestContext.get().getUserId());
		PermissionService permissionService =  ServiceFactory.getService(PermissionService.class);
		FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, ShowFormHelper.getBizAppId(this.getView().getFormShowParameter()), this.getEntityType().getName());
		if (fieldControlRules != null) {
			FieldControlRule frule = this.getFieldControlRule(fieldControlRules);
			lstCanNotReadFields = frule.getCanNotReadFields();
		}
		return lstCanNotReadFields;
	}
	/**
	 * 合并各字段控制规则
	 */
	private FieldControlRule getFieldControlRule(FieldControlRules fieldControlRules) {
		// Unions the read and write restrictions of every rule entry into one rule; entries
		// without a rule are skipped.
		FieldControlRule fieldControlRule = new FieldControlRule();
		fieldControlRule.setCanNotReadRuleFields(new ArrayList<>());
		fieldControlRule.setCanNotWriteRuleFields(new ArrayList<>());
		fieldControlRule.setCanNotReadFields(new HashSet<>());
		fieldControlRule.setCanNotWriteFields(new HashSet<>());
		//循环取字段控制规则，合并不可见和不可编辑的字段集合
		for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
			FieldControlRule temp = listField.getFieldControlRule();
			if (temp != null) {
				fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
				fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());

				fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
				fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
			}
		}
		return fieldControlRule;
	}

    /**
     * Keys of the data map sent to the client grid and of the counts it reads back.
     */
    private static final String GET_ENTRY_DATA = "_getEntryData";
    private static final String DATA_INDEX = "dataIndex";
    private static final String ROWS = "rows";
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

    /**
     * Carries a count listener's cancel flag and replacement count back to the caller.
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

    /**
     * Builds an IN filter on an entry key field from the selected rows. Null and Long 0 values are
     * dropped and add an IS NULL branch instead, so [5, null, 0L, 7] gives IN (5, 7) OR IS NULL.
     * When every value is null or 0 the result is null.
     */
    private QFilter getEntryFieldQfilter(Object[] entryPrimaryKeyValues, String fieldName) {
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
            qFilter = new QFilter(fieldName, "IN", tmpEntryPrimaryKeyValues.toArray());
        }
        if (qFilter != null && entryHaveNull) {
            qFilter.or(QFilter.isNull(fieldName));
        }
        return qFilter;
    }

    private QueryResult getQueryResult(IListModel model, List<ListField> listFields, ListSelectedRowCollection selectedRows, boolean forExport, FilterParameter generalFilterParameter, boolean isNeedKeyFields){
        // A separate control key, derived from the hash of the field list, keeps this query's
        // packed-row cache apart from the page's. It is cleared before the read.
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
        model.setNeedResum(true);
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();

        model.setFilterParameter(generalFilterParameter);
        model.setListFields(listFields);
        if (isSqlQuery()) {
            model.getProvider().setForceSqlQuery(true);
        }

        // The bill primary key filter is added in every case. Entry and sub-entry key filters
        // follow when the provider has a second or third primary key field, and all of them are
        // appended to the provider's own filters.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(getEntityType().getPrimaryKey().getName(), "IN", primaryKeyValues));
        if(model.getProvider().getPKFields().size() >= 2){
            qFilters.add(getEntryFieldQfilter(selectedRows.getEntryPrimaryKeyValues(), model.getProvider().getPKFields().get(1).getFieldName()));
        }
        if(model.getProvider().getPKFields().size() >= 3){
            qFilters.add(getEntryFieldQfilter(selectedRows.getSubEntryPrimaryKeyValues(), model.getProvider().getPKFields().get(2).getFieldName()));
        }
        model.getProvider().getQFilters().addAll(qFilters);
        // Export and display reads both start at row 0 and stop at the row cap; needResum is on
        // only for this read.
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
        // Reads one page. Columns are rearranged by permission, the merged filter and field list
        // are set on the model, and list views remember the filter.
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
        // When the show parameter says not to load data, the client gets the column index map with
        // no rows and a zero count.
        if(!isLoadData()){
            int colIndex = 0;
            Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
            // Column positions are keyed by list field key with dots changed to underscores, in
            // provider field order.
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
        // The page size is capped at the row cap only for the normal list; a detail grid hands its
        // limit to the model as the cap instead. With limit 20 and a cap of 100000, the limit
        // stays 20.
        int maxLimit = (limit > maxReturnData && isIncludeParent)? maxReturnData:limit;
        if(!isIncludeParent){
            model.setMaxReturnData(maxLimit);
        }

        Map<String, Object> data = model.getData(start, maxLimit);
        QueryResult queryResult = model.getQueryResult();
        if(isNeedKeyFields) {
            // Key-field reads cache the visible select fields and key fields, which the selection
            // helper reads on the next request.
            cacheVisibleListFields(model.getProvider().getQueryBuilder().getVisibleSelectFieldList());
        }
        if(isPC1WPageRows(entryState)){
            // In scroll mode, a back-query steps by the capped page size rather than by the scroll
            // window.
            maxLimit = entryState.getPageRows() > maxReturnData ? maxReturnData : entryState.getPageRows();
        }

        boolean isBack = false;
        int dataCount = queryResult.getDataCount();

        // A page past the end comes back empty when its index is above 1, for example after rows
        // were deleted. The code then queries again on page 1, or on the last page when counting
        // is allowed and the count is below the cap. With 45 rows and 20 per page, that is page 3,
        // starting at row 40; with no rows left it is page 1.
        if (queryResult.getCollection() != null && queryResult.getCollection().isEmpty() && getEntryState().getCurrentPageIndex() > 1) {
            isBack = true;
            int currentPageIndex = 1;
            // The last page is computed only for non-SQL queries whose count is below the cap;
            // otherwise the list goes back to page 1.
            if (!isSqlQuery() && !model.getProvider().isForceSqlQuery() && maxReturnData > dataCount) {
                currentPageIndex = Math.max(1, getPageCount(entryState, dataCount >= maxReturnData ? maxReturnData : dataCount));
            }
            entryState.setCurrentPageIndex(currentPageIndex);
            data = model.getData((currentPageIndex - 1) * maxLimit, maxLimit);
            queryResult = model.getQueryResult();
        }

        int billDataCount = queryResult.getBillDataCount();
        // A full bind resets the cached totals and page sums and stores the fresh counts. Paging
        // reuses the cached counts and sets isgetrealcount false.
        if(clearPageRowCache){
            listCache.putTotalFloatBottomData(new ArrayList<>());
            listCache.putFloatBottomData(new ArrayList<>());
            listCache.putDataCount(dataCount);
            listCache.putBillDataCount(billDataCount);
            // Real-count fetching is skipped when an entity query has an order-by, is not custom
            // and is under the cap. Otherwise it is requested only in the default page mode.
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
        // Page count uses the count capped at the row cap: 250000 rows at 20 per page with a cap
        // of 100000 give 5000 pages.
        int pageCount = getPageCount(entryState,dataCount >= maxReturnData ? maxReturnData : dataCount);
        entryState.put("dataCount", dataCount);

        data.put(PAGE_INDEX, entryState.getCurrentPageIndex());
        data.put(PAGE_COUNT, pageCount);
        data.put(PAGE_ROWS, entryState.getPageRows());
        data.put(LIMIT_DATA_COUNT, maxReturnData);
        data.put(DATACOUNT, dataCount);
        data.put(BILL_DATACOUNT, billDataCount);
        data.put(REAL_PAGE_COUNT, pageCount);
        // Tells the client the count reached the cap, so the real count may be larger.
        data.put(IS_OUTMAXDATACOUNT,dataCount >= maxReturnData);
        if (isPC1WPageRows(entryState)) {
            data.put(START_INDEX, entryState.getScrollStart());
        }
        if(pageMode == PageMode.Simplest){
            // In the simplest page mode a page is the last one when it is past page 1, or the read
            // was moved back. A normal non-empty read must also return fewer rows than asked for;
            // after a move back, a size no larger than the step is enough.
            boolean isLastPage = queryResult.getCollection() != null && (!queryResult.getCollection().isEmpty() && !isBack ? queryResult.getCollection().size() < limit
                    : queryResult.getCollection().size() <= maxLimit) && (getEntryState().getCurrentPageIndex() > 1 || isBack);

            if (isLastPage) {
                data.put(IS_LAST_PAGE, isLastPage);
            }
        }
        // With sum fields, a bottom row holding the SUM label is sent. Paging fills it from the
        // cached totals when getSumData has stored them. A full bind sends it without values and
        // caches this query's sums, whose precisions getSumData reuses.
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
        // Tells the client to request totals after a full bind.
        if(clearPageRowCache && !model.getProvider().getQueryBuilder().getSumFields().isEmpty()){
            data.put("isgetsumdata", true);
        }
        return data;
    }

    private void cacheVisibleListFields(List<ListField> visibleSelectFieldList) {
        // Caches the field lists in the form setView reads back into the selection helper.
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
        // Blank keys are ignored. The client gets one action entry with both flags for the row at
        // index.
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
        // Like setLongPressItemProp, but sends only the visible flag.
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
        // Like setLongPressItemProp, but sends only the lock flag.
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
        // The id is not used; a non-blank operation key runs that operation on the view.
        if (StringUtils.isNotBlank(operationKey)) {
            this.getView().invokeOperation(operationKey);
        }
    }

    int getStartLine() {
        // First row of the current page: page 3 at 20 rows starts at 40. Scroll mode adds the
        // scroll offset, so scrollStart 1000 on page 1 gives 1000.
        int startLine;
        AbstractGrid.GridState entryState = getEntryState();
        if (entryState.getCurrentPageIndex() <= 1) {
            startLine = 0;
        } else {
            startLine = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
        }
        if(isPC1WPageRows(entryState)){
            startLine = entryState.getScrollStart() + startLine;
        }
        return startLine;
    }

    protected void setPager() {
        // Moves a page index below 1, which previous can leave behind, back to 1.
        AbstractGrid.GridState myEntryState = this.getEntryState();
        if (myEntryState.getCurrentPageIndex() < 1) {
            myEntryState.setCurrentPageIndex(1);
        }
    }

    private boolean isIncludeEntry() {
        // True when a visible select field comes from an entry and the user option merges rows;
        // sent to the client as isIncludeEntry.
        boolean isIncludeEntry = false;
        for(ListField listField : getListModel().getProvider().getVisibleSelectFieldList()){
            if(listField.getSrcFieldProp() != null && listField.getSrcFieldProp().getParent() instanceof EntryType){
                isIncludeEntry = true;
                break;
            }
        }
        return isIncludeEntry && getListUserOption().isMergeRow(this.getView().getFormShowParameter().getCustomParams());
    }
    /**
     * Flag of the last bindData call. getData reads it to choose between fresh and cached counts
     * and sums.
     */
    private boolean clearPageRowCache;
    //单据列表所有行的选中行列表
    ListSelectedRowCollection currentListAllRowCollection;
    /**
     * Last known selected rows. getSelectedRows, restoreSelection and the selection cache methods
     * set it, and invokeSelectedRows reports its size.
     */
    private ListSelectedRowCollection selectedRowCollection;

    /**
     * 分录行-子明细
     * @param pkId 主键
     */
    @SdkInternal
    public void getDetailGridData(Object pkId) {

        // Loads one bill's entry rows into a detail grid. Listeners see the key first; then
        // columns are collected and the entry to show is found.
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

        // Counts this bill's rows in the entry query and uses the count as the page size, so they
        // all come back in one page.
        int count = 0;
        Object tId = DbTypeConverter.safeConvert(getEntityType().getPrimaryKey().getDbType(), pkId);
        try (DataSet ds = ORM.create().queryDataSet(this.getClass().getName() + GET_ENTRY_DATA, getEntityType().getName(),
                selectField, new QFilter[]{new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId)})) {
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
        // Switches to detail-grid mode and gives the packed-row cache its own key per entry and
        // bill. All package, before-package and provider listeners are dropped before the query,
        // and the bill filter restricts it to this bill.
        isIncludeParent = false;
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey() + "_" + entryName + "_" + pkId);
        packageDataListeners.clear();
        beforePackageDataListeners.clear();
        createListDataProviderListeners.clear();
        if(innerPackageDataListener == null){
            innerPackageDataListener = t -> {
                if (t.getSource() instanceof PKColumnDesc
                        && entryName.equalsIgnoreCase(((PKColumnDesc) t.getSource()).getSrcFieldProp().getParent().getName())
                        && "0".equals(t.getFormatValue())) {
                    t.setCancel(true);
                }
            };
            packageDataListeners.add(innerPackageDataListener);
        }
        innerQFilter = new QFilter(getEntityType().getPrimaryKey().getName(), "=", tId);
        // No key fields are needed. The pk is sent back so the client knows which row the data
        // belongs to.
        Map<String, Object> data = getData(0, count, false);
        data.put("pkId", pkId);
        clientViewProxy.invokeControlMethod(getKey(), "setDetailGridData", new Object[]{data});
    }

    private Map<String, Object> getListData() {
        // The switched form's design (its page size among it) applies before the page is read.
        collectPluginColumns();
        // Fixes a page index below 1 and points the packed-row context at this control before
        // reading.
        setPager();
        AbstractGrid.GridState entryState = getEntryState();
        int startLine = getStartLine();
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());

        int pageRows = entryState.getPageRows();
        int realLimit = pageRows;
        // Scroll mode reads the scroll window instead of a whole page, for example 1000 rows
        // starting at the scroll start.
        if(isPC1WPageRows(entryState)){
            realLimit = entryState.getScrollLimit();
        }
        return this.getData(startLine, realLimit, true);
    }

    private void initInnerSelectEntryEntity(){
        // Detail-entry lists show entry rows, so the root entity name becomes the selected entry.
        boolean isDetailEntry = isDetailEntry();
        if(isDetailEntry) {
            innerSelectEntryEntity = this.getEntityType().getName();
        }
    }

    @SdkInternal
    public boolean isDetailEntry() {
        boolean isDetailEntry = false;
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
        // Uses the full field list and permission-ordered columns. Only the first batch (startRow
        // 1) carries the total count.
        IListModel model = this.initSelectFields(t -> rearrangeListColumns(this.getPermListColumns()),
                t -> t.setListFields(this.getListFields()));
        Map<String, Object> data = model.getQingData(startRow, limit);
        if (startRow == 1) {
            data.put("dataCount",  model.getDataCount());
        }
        return data;
    }


    public void getRealCount() {
        // Counts rows under the current filters, caches the count, and sends the page count and
        // data count to the client.
        clientViewProxy.invokeControlMethod(this.getKey(), "setListRealPageCount",new Object[]{createSetListRealPageCountParams()});
    }

    @SdkInternal
    public void queryExceedMaxCount() {
        // The billList.hideCount system property skips counting and reports the cap as not
        // exceeded. A listener that cancels has already reported through setExceedMaxCount.
        if(Boolean.getBoolean("billList.hideCount")) {
            //不查询总数,直接返回未超出上限
            setExceedMaxCount(false, getMaxReturnData());
            return;
        }
        QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
        IListModel model = initQueryCountContext(fireQueryRealCountListenerResult, this::fireQueryExceedMaxCountListener);
        if (fireQueryRealCountListenerResult.isCancel()) {
            return;
        }
        int mayMaxCount = model.queryMaxCount();
        setExceedMaxCount(mayMaxCount > getMaxReturnData(), mayMaxCount);
    }

    private void setExceedMaxCount(boolean isExceedMaxCount, int dataCount) {
        // Over the cap, the cached count becomes the cap and the client gets only the flag.
        // Otherwise the exact count is cached and the client also gets the page count.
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

        // The real count is cached as soon as it is known.
        int realcount = queryRealCount();
        Map<String, Object> hm = createGetRealCountParams(realcount);
        listCache.putDataCountImdediately(realcount);
        return hm;
    }

    private Map<String, Object> createGetRealCountParams(int realcount) {
        AbstractGrid.GridState entryState = getEntryState();
        Map<String, Object> hm = new HashMap<>();
        int maxReturnData = getMaxReturnData();
        // Page count uses the count capped at the row cap, while datacount stays exact.
        hm.put("pagecount",getPageCount(entryState, realcount > maxReturnData ? maxReturnData : realcount));
        hm.put("datacount",realcount);
        return hm;
    }

    private int getPageCount(AbstractGrid.GridState entryState, int realcount) {
        // Ceiling division: 45 rows at 20 per page give 3, 40 give 2, and 0 give 0.
        return  (realcount / entryState.getPageRows())
                + ((realcount % entryState.getPageRows()) > 0 ? 1 : 0);
    }
    
    public void getBillDataCount() {
        // Counts bills rather than rows, caches the result and sends it to the client.
        int billDataCount = queryBillDataCount();
        listCache.putBillDataCountImdediately(billDataCount);
        this.clientViewProxy.invokeControlMethod(getKey(), "setBillDataCount", new Object[] {billDataCount});
    }
    
    public int queryBillDataCount() {
        // A cancelling listener's count is used as is; otherwise the model does the counting.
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
        // Every listener sees the same event, so the last values set on it decide the count and
        // the cancel flag.
        QueryBillDataCountEvent queryBillDataCountEvent = new QueryBillDataCountEvent(model);
        for (QueryBillDataCountListener queryBillDataCountListener : queryBillDataCountListeners) {
            queryBillDataCountListener.queryBillDataCount(queryBillDataCountEvent);
        }
        fireQueryRealCountListenerResult.setDataCount(queryBillDataCountEvent.getBillDataCount());
        fireQueryRealCountListenerResult.setCancel(queryBillDataCountEvent.isCancel());
    }
    
    private void iteratorOrderListColumns(List<IListColumn> listColumns, List<ListColumnGroup> listColumnGroups,
            Consumer<Control> consumer) {
        // Walks from the grid view key, using a map of all groups.
        iteratorOrderListColumns(listColumns, getListGridViewKey(), getListColumnGroupMap(listColumnGroups), consumer);
    }
    
    private HashMap<String, ListColumnGroup> getListColumnGroupMap(List<ListColumnGroup> listColumnGroups) {
        // Maps group keys to groups; a later group with the same key replaces an earlier one.
        HashMap<String, ListColumnGroup> listColumnGroupMap = new HashMap<>(listColumnGroups.size());
        for (ListColumnGroup listColumnGroup : listColumnGroups) {
            listColumnGroupMap.put(listColumnGroup.getKey(), listColumnGroup);
        }
        return listColumnGroupMap;
    }
    
    /**
     * Walks columns in list order. A column directly under the root view, or with no parent view
     * key, goes to the consumer as is. Any other column is replaced by its top-level group, which
     * is emitted once, where its first column falls. Example: a (root), b and c (in G1 under
     * root), d (root) yields a, G1, d.
     */
    private void iteratorOrderListColumns(List<IListColumn> listColumns, String parentViewKey,
            HashMap<String, ListColumnGroup> listColumnGroupMap, Consumer<Control> consumer) {
        Set<String> topListColumnGroupColumnsSet = new HashSet<>(16);
        for (IListColumn iListColumn : listColumns) {
            if (StringUtils.isNotEmpty(iListColumn.getParentViewKey())
                    && !parentViewKey.equalsIgnoreCase(iListColumn.getParentViewKey())) {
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
    
    private void findTopListColumn(String parentViewKey, HashMap<String, ListColumnGroup> listColumnGroupMap,
            Set<String> topListColumnGroupColumnsSet, IListColumn iListColumn, String parentControlKey,
            Consumer<Control> consumer) {
        // Climbs until it reaches a group under the root view and emits that group once. A chain
        // that reaches a key that is not a group emits nothing.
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
    
    public String getListGridViewKey() {
        // Key of the first list grid view that is not a QingView, or "" when there is none.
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
    
    private List<String> getSortedListColumnKeys(List<Map<String, Object>> listColumns, String parentViewKey) {
        // Client column keys, deduplicated, are ordered by the user's saved order when there is
        // one, and then by the design order.
        List<String> listColumnKeys = getListColumnKeys(listColumns);
        List<String> userListColumnKeys = getUserListColumnKeys();
        if (!userListColumnKeys.isEmpty()) {
            listColumnKeys = SortUtil.sortListByKeys(listColumnKeys, userListColumnKeys);
        }
        List<String> designListColumnKeys = getListColumnKeys(parentViewKey,
                beforeCreateListColumnsArgs.getListColumns(), beforeCreateListColumnsArgs.getListGroupColumns());
        return SortUtil.sortListByKeys(listColumnKeys, designListColumnKeys);
    }
    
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
    
    private void addListColumnGroupKeyToDesign(String parentViewKey, List<String> designListColumnKeys,
            HashMap<String, ListColumnGroup> listColumnGroupMap, IListColumn listColumn,
            ListColumnGroup parentListColumnGroup) {
        // Climbs from a column's group to the group directly under the root view. A root group
        // that is already listed adds nothing.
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
    
    private void addChildDesignListColumnKeys(List<String> designListColumnKeys,
            ListColumnGroup parentListColumnGroup) {
        // Adds the group key and then, depth first, every member key with dots changed to
        // underscores.
        designListColumnKeys.add(parentListColumnGroup.getKey());
        for (Control control : parentListColumnGroup.getItems()) {
            if (control instanceof IListColumn) {
                designListColumnKeys.add(getListFieldKey(control).replace('.', '_'));
            } else {
                if (control instanceof ListColumnGroup) {
                    addChildDesignListColumnKeys(designListColumnKeys, (ListColumnGroup)control);
                }
            }
        }
    }
    
    private List<String> getUserListColumnKeys() {
        // Flattens the saved user settings, nested items included, into keys with dots changed to
        // underscores. Entries without a key are skipped together with their children.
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
    
    private void addChildItems(List<String> userListColumnKeys, Map<String, Object> listColumn) {
        // Each child item must carry a listFieldKey, since it is dereferenced without a check.
        List<Map<String, Object>> items = (List)listColumn.get("items");
        if (items != null) {
            for (Map<String, Object> item : items) {
                String listFieldKey = (String)item.get("listFieldKey");
                userListColumnKeys.add(listFieldKey.replace('.', '_'));
                addChildItems(userListColumnKeys, item);
            }
        }
    }
    
    private List<String> getListColumnKeys(List<Map<String, Object>> listColumns) {
        // Keeps each client "k" value once, in first-seen order.
        List<String> listColumnKeys = new ArrayList<>();
        for (Map<String, Object> userListColumn : listColumns) {
            if (!listColumnKeys.contains(userListColumn.get("k").toString())) {
                listColumnKeys.add(userListColumn.get("k").toString());
            }
        }
        return listColumnKeys;
    }
    
    private boolean isValidListFieldsControlColumn(String parentViewKey, IListColumn iListColumn) {
        // A null parent view key counts as valid, but an empty one does not. Root columns are
        // valid unless they are entity sequence columns.
        return iListColumn.getParentViewKey() == null || (parentViewKey.equalsIgnoreCase(iListColumn.getParentViewKey())
                && iListColumn.getSeqColType() != SeqColumnType.EntitySeq);
    }
    
    private List<IListColumn> getConfigListColumns() {
        // Detail-entry lists use the entry-filtered columns; others use all collected columns.
        List<IListColumn> showListColumns;
        if (isDetailEntry()) {
            showListColumns = getEntryListColumns();
        } else {
            showListColumns = getAllListColumns();
        }
        return showListColumns;
    }
    
    private List<IListColumn> getValidListColumns(List<Map<String, Object>> listColumns) {
        // Returns the configured columns in sorted key order. It keeps root columns, and grouped
        // columns whose top group sits at the root or has no parent. Matching happens on a key's
        // first appearance in the sorted list; later repeats of that key add nothing.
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
    
    protected List<Map<String, Object>> getBackListColumns(List<Map<String, Object>> listColumns) {
        // Builds the column configuration for the settings dialog and for the saved user setting.
        // User settings are applied, the client's "w" values override widths, header fields are
        // set, and top-level items are numbered seq 0, 1, 2 in display order.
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
                for (Map<String, Object> map1 : listColumns) {
                    if (map1.get("k").toString().equalsIgnoreCase(listFieldKey.replace('.', '_'))) {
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
    
    private List<IListColumn> getListGridViewColumns(List<Map<String, Object>> listColumns) {
        // Drops columns whose list field key is blacklisted in the context.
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
    
    private String getListFieldKey(Control backListColumn) {
        // Returns the list field key, or the control key when the column has none or the control
        // is not a column.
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
    
    private void setListColumnHeaderField(IListColumn backListColumn) {
        // Query entities and entity sequence columns are header fields. For other known fields,
        // only fields outside entries are header fields, and the owning entity's name and caption
        // are recorded.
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
    
    private void fireListFieldsControlEvent(List<Map<String, Object>> listColumns) {
        // Listeners may change the posted columns. Columns are collected again afterwards, so the
        // rest of the call works on built columns.
        ListFieldsControlEvent listFieldsControlEvent = new ListFieldsControlEvent(this, listColumns);
        for (Consumer<ListFieldsControlEvent> listFieldsControlListener : listFieldsControlListeners) {
            listFieldsControlListener.accept(listFieldsControlEvent);
        }
        collectPluginColumns();
    }
    
    /**
     * Saves the resulting columns as JSON under the current user and the list's column settings key.
     */
    @SdkInternal
    public void postColsInfo(List<Map<String, Object>> listColumns) {
        fireListFieldsControlEvent(listColumns);
        ((IUserService)getView().getService(IUserService.class)).setSetting(
            RequestContext.get().getCurrUserId(), getListFieldsControlColumnsKey(),
            SerializationUtils.toJsonString(getBackListColumns(listColumns)));
    }
    
    @SdkInternal
    public void listFieldsControl(List<Map<String, Object>> listColumns) {
        // Opens the column settings dialog modally; its result comes back through closedCallBack
        // with the action listFieldsControl.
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
        parameter.setCustomParam("factorySetColumns", createFactorySetColumnMap(parentViewKey));
        parameter.setCustomParam("isLookup", isLookUp());
        parameter.setCustomParam("ListFieldsControlKey", getListFieldsControlColumnsKey());
        parameter.setCustomParam("UserSummaryFieldsKey", getUserSummaryFieldsKey());
        parameter.setCustomParam("SummaryFieldId", getSummaryFieldId());
        parameter.setCustomParam("isList", getView().getFormShowParameter() instanceof ListShowParameter);
        getView().showForm(parameter);
    }
    
    private List<Map<String, Object>> createFactorySetColumnMap(String parentViewKey) {
        // Builds the designed defaults for the reset option. User settings are removed from each
        // column, then root columns, top groups and merge columns are each added once.
        List<IListColumn> factorySetColumns = getConfigListColumns();
        List<Map<String, Object>> factorySetColumnListMap = new ArrayList<>();
        List<String> factorySetColumnKeys = new ArrayList<>();
        HashMap<String, ListColumnGroup> listColumnGroupMap =
                getListColumnGroupMap(beforeCreateListColumnsArgs.getListGroupColumns());
        for (IListColumn factorySetColumn : factorySetColumns) {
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

    private String getBillFormOrEntityId() {
        // Same precedence as getEntityType: a differing cached bill form id, then billFormId, then
        // entityId.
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
        // False while the context has not been created yet.
        return context != null ? context.isLookup() : false;
    }

    private void setListFieldControlColWidth(List<Map<String, Object>> listColumns) {
        // Seeds user settings for columns the user has not configured. Every root column with a
        // key advances seq; a column matching the posted key gets the posted width and its index,
        // and its config is added to the user settings. With root columns a, b, c and posted key
        // b, b gets seq 1.
        String parentViewKey =  getListGridViewKey();
        int seq = 0;
        for (IListColumn showListColumn : beforeCreateListColumnsArgs.getListColumns()) {
            if (showListColumn.getListFieldKey() != null &&
                    (StringUtils.isEmpty(showListColumn.getParentViewKey())
                            || parentViewKey.equalsIgnoreCase(showListColumn.getParentViewKey()))) {
                for (Map<String, Object> map : listColumns) {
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

        // The whole column config is stored as JSON per user, under the list's column settings
        // key. The user id must parse as a long.
        IUserService userService = this.getView().getService(IUserService.class);
        userService.setSetting(
                Long.parseLong(RequestContext.get().getUserId()),
                getListFieldsControlColumnsKey(),
                SerializationUtils.toJsonString(getListFieldsControlColumns()));
    }

    @SdkInternal
    public void setListViewDefaultView() {
        // Sent only when a default view is designed.
        if (StringUtils.isNotBlank(defaultView)) {
            clientViewProxy.invokeControlMethod(getKey(), "setListView",
                new Object[] { defaultView });
        }
    }


    private void savePageCache() {
        listCache.savePageCache();
    }

    private void bindData() {
        // Fails fast when the SQL-query check property is on but this list is not in SqlQuery
        // mode.
        checkSqlQuery();
        Map<String, Object> data = getListData();
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        // The page data goes to the client as the grid's data property before formats and
        // selection are sent.
        clientViewProxy.setEntryProperty(getKey(), "data", data);
        afterGetListData();
    }

    private void afterGetListData() {
        // Number formats come from the query that just ran. Selection is restored against its rows
        // before the selected-row summary is sent.
        setNumFmtInfoToClient();
        restoreSelectedRows();
        invokeSelectedRows();
    }

    private void restoreSelectedRows() {
        // Rows of the last query are numbered from the start line. In scroll mode with an offset,
        // the rows loaded earlier are appended so the cache covers every loaded row.
        ListSelectedRowCollection aListSelectedRows = getAllListSelectedRow(
                getListModel().getQueryResult().getCollection());

        GridState entryState = getEntryState();
        if (isPC1WPageRows(entryState) && entryState.getScrollStart() != 0) {
            aListSelectedRows.addAll(listCache.getCurrentListAllRowCollection());
        }

        listCache.putCurrentListAllRowCollection(aListSelectedRows);
        restoreSelection(aListSelectedRows);
    }

    private boolean isPC1WPageRows(GridState entryState) {
        // Scroll mode on a PC list: scroll loading is on and the page size is exactly 10000.
        // Mobile list parameters never qualify.
        return entryState.isScrollLoad() != null && entryState.isScrollLoad()
                && entryState.getPageRows().intValue() == 10000
                && !(getView().getFormShowParameter() instanceof MobileListShowParameter);
    }

    // 设置返回参数，包括：字段精度，货币精度，单位精度
    private void setNumFmtInfoToClient() {
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        // Column, currency and unit formats of the last query; an empty map when the query had no
        // format provider.
        Map<String, Object> numFmtInfo = new HashMap<>();

        NumberFormatProvider numberFormatProvider =
                getListModel().getProvider().getQueryResult().getNumberFormatProvider();
        if (numberFormatProvider != null) {
            numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
            numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
            numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
        }
        clientViewProxy.setEntryProperty(getKey(), "fmtinfo", numFmtInfo);
    }

    private void checkSqlQuery() {
        // Controlled by the bos.billlist.checkQueryType system property, which defaults to false.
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
        if (bctx != null) {
            // The default view is applied only on a framework bind; internal rebinds pass null.
            setListViewDefaultView();
        }
        bindData(bctx, true);
        updateControlMeta();
    }

    public void bindData(BindingContext bctx, boolean clearPageRowCache) {
        // Order matters. Before-bind listeners run first, then the control returns to the normal
        // list, then the page cache is handled using the parameter, then the flag is stored for
        // getData, then the data loads. Only a full bind passes compare-type listeners to the grid
        // views and runs the base bind. The page cache is saved last.
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }

        isIncludeParent = true;
        setPageCache(clearPageRowCache);
        this.clearPageRowCache = clearPageRowCache;
        bindData();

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
        // Double-click listeners get the event; then the selected summary is sent and the page
        // cache saved.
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
        // Finds the entry or sub-entry row of the bill whose key equals the selected row's key,
        // compared as text ignoring case, and returns the primary key of its user value. Returns
        // null when no row or no value is found.
        DynamicObject dynamicObject = null;
        Object pkValue;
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
        // Finds the list field for the focused cell by comparing its key with dots changed to
        // underscores. Only a user field on a selected row that has a key goes further.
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

        if (currentListSelectedRow != null && currentListSelectedRow.getPrimaryKeyValue() != null
                && userProp instanceof UserProp) {
            ChatEvent chatEvent =
                    new ChatEvent(this, currentListSelectedRow, fieldKey);
            for (Consumer<ChatEvent> chatListener : chatListeners) {
                chatListener.accept(chatEvent);
            }
            // A listener may cancel before the bill is loaded.
            if (chatEvent.isCancel()) {
                return;
            }

            // Loads the whole bill and reads the user from the header or, for entry fields, from
            // the matching entry row. A user that is found starts the client chat.
            DynamicObject rowData = getModel().loadReferenceData(getEntityType(),
                    currentListSelectedRow.getPrimaryKeyValue());

            Object value = null;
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
        // Matches on row key; returns null when the row is not in the collection.
        ListSelectedRow currentListSelectedRow = null;
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            if (listSelectedRow.getRowKey() == row.intValue()) {
                currentListSelectedRow = listSelectedRow;
                break;
            }
        }
        return currentListSelectedRow;
    }

    private void selectAllListNotSelected(boolean isMergeRow, Set<ListSelectedRow> currentPageSelectedRowSet,
        Set<Object> currentPagePkIdSet, ListSelectedRowCollection currentListAllRowCollection, Set<ListSelectedRow> listNotSelectedRowSet, Set<Object> listNotSelectedPkSet) {

        // Under select-all, the cache holds the rows that are not selected. This page's rows are
        // first removed from it, then the ones not selected on this page are added back, so the
        // set reflects the page as it is now. Merged rows compare by bill key; other rows compare
        // as whole rows.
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
                listNotSelectedRowCollection.add(listSelectedRow);
                listNotSelectedRowSet.add(listSelectedRow);
                listNotSelectedPkSet.add(listSelectedRow.getPrimaryKeyValue());
            }
        }

        listCache.putCachedNotSelectedRows(listNotSelectedRowCollection);
    }

    private ListSelectedRowCollection initSelectedRows(
        ListSelectedRowCollection inCachedSelectedRows, ListSelectedRowCollection pageSelectedRows, ListSelectedRowCollection pageAllRows) {
        // Single select and roll loading return the cached selection untouched.
        GridState gridState = getEntryState();

        ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();

        if (!isMultiSelect() || gridState.get("isRollLoading") != null) {
            return cachedSelectedRows;
        }

        // A missing page selection or missing page rows default to the helper's current page
        // selection and the cached current list rows.
        ListSelectedRowCollection currentPageSelectedRows = pageSelectedRows != null ?
                pageSelectedRows : billListSelection.getCurrentPageSelectedRows();
        Set<ListSelectedRow> listSelectedRowSet = new LinkedHashSet<>(
                inCachedSelectedRows.size()
                        + cachedSelectedRows.size()
                        + currentPageSelectedRows.size());

        ListSelectedRowCollection currentListAllRows = pageAllRows != null ?
                pageAllRows : getCurrentListAllRowCollection();

        Set<ListSelectedRow> currentPageSelectedRowSet = getListSelectedRowSet(currentPageSelectedRows);
        Set<ListSelectedRow> currentListAllRowsSet = getListSelectedRowSet(currentListAllRows);
        Set<Object> currentPagePkIdSet = getPkIdSet(currentPageSelectedRows);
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
            // Without select-all, the not-selected set holds only this page's unselected rows.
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

        // Incoming and cached selections are kept unless they are in the not-selected set built
        // above; merged rows compare by bill key.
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

        // When every incoming and cached row is on this page, rows that were selected on the page
        // before but are not now get removed. If any row belongs to another page, nothing is
        // removed.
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

        // The page's selected rows are the page rows outside the not-selected set; both
        // collections go back to the cache.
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
        // Selection is first recomputed from the client's current state, so listeners see
        // up-to-date selected rows, plus the clicked row when it is among them.
        GridState gridState = getEntryState();

        ListSelectedRowCollection listSelectedRowCollection = initSelectedRows(
            new ListSelectedRowCollection(), null, null);

        ListSelectedRow currentListSelectedRow =
            getCurrentSelectedRow(listSelectedRowCollection, row);

        return new ListRowClickEvent(this, row, gridState.getCurrentPageIndex(),
            listSelectedRowCollection, currentListSelectedRow);
    }

    public void entryRowClick(Integer row) {
        // Row-click listeners run first. The chat step runs only when ParameterHelper says the
        // chat client is needed.
        ListRowClickEvent evt = createListRowClickEvent(row);

        triggerRowClick(evt);

        if (ParameterHelper.isNeedOpenYzjClient()) {
            chat(evt.getCurrentListSelectedRow());
        }
        invokeSelectedRows();
        savePageCache();
    }

    private ListGridView getListGridView() {
        // First grid view that is not a QingView, or null.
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
        // User summary fields are kept only when they are shown as columns, comparing with dots
        // changed to underscores. Their fields are then collected from the valid columns and
        // marked by getSumListFields.
        ListGridView listGridView = getListGridView();

        boolean isDetailEntry = false;
        if (listGridView != null && listGridView.isDetailEntry()) {
            isDetailEntry = listGridView.isDetailEntry();
        }
        List<String> listColumnKeys = getListColumnKeys(getListGridViewKey(), getEntryListColumns(),
                beforeCreateListColumnsArgs.getListGroupColumns());
        List<String> myUserSummaryFields = getUserSummaryFields();
        List<String> finalUserSummaryFields = new ArrayList<>(10);
        for (String userSummaryField : myUserSummaryFields) {
            if (listColumnKeys.contains(userSummaryField.replace('.', '_'))) {
                finalUserSummaryFields.add(userSummaryField);
            }
        }

        List<IListColumn> finalValidListColumns =
                getListGridViewColumns(new ArrayList<>(0));

        Map<String, ListField> fieldSet = new LinkedHashMap<>();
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

    /**
     * Cache of the selection supplied by putSelectedRows plus the rows found by the selected-row
     * condition. restoreSelection resets it to null so it is rebuilt.
     */
    private ListSelectedRowCollection selectedRows;

    private List<ListField> getSumListFields(String entityName, Collection<ListField> listFields, boolean isDetailEntry, List<String> finalUserSummaryFields) {
        // Marks the chosen fields SUM and all others NOT. Detail-entry lists sum only fields of
        // the given entity. A summed field that has a control field brings that field along.
        List<ListField> sumListFields = new ArrayList<>();
        for (ListField listField : listFields) {
            if ((!isDetailEntry && finalUserSummaryFields.contains(listField.getListFieldKey())) || (isDetailEntry && finalUserSummaryFields.contains(listField.getListFieldKey()) && entityName.equalsIgnoreCase(listField.getSrcFieldProp().getParent().getName()))) {
                listField.setSummary(SummaryType.SUM.getValue());
                sumListFields.add(listField);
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
        // Preselected rows from the show parameter that are not cached yet are queried by key,
        // added to the cache, and ordered by the preselection keys.
        ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
        ListSelectedRowCollection noCurrentListShowParameterSelectedRowCollection = getNoCurrentListShowParameterSelectedRowCollection(cachedSelectedRows);
        if (!noCurrentListShowParameterSelectedRowCollection.isEmpty()) {
            QueryResult queryResult = queryDataBySelectedRows(noCurrentListShowParameterSelectedRowCollection);
            if (queryResult != null) {
                ListSelectedRowCollection allListSelectedRow = getAllListSelectedRow(queryResult.getCollection());
                Map<String, List<ListSelectedRow>> listSelectedRowMap = getListSelectedRowMap(cachedSelectedRows, allListSelectedRow);
                ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection = getEnrichedListShowParameterSelectedRowCollection(listSelectedRowMap);
                listCache.putCachedSelectedRows(SortUtil.getSortedNewListSelectRowCollection(cachedSelectedRows, getSortKeys(enrichedListShowParameterSelectedRowCollection), t -> t.keyString()));
            }
        }
    }

    private List<String> getSortKeys(ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection) {
        // Keys in the collection's order, for SortUtil.
        List<String> sortKeys = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : enrichedListShowParameterSelectedRowCollection) {
            sortKeys.add(listSelectedRow.keyString());
        }
        return sortKeys;
    }


    private Map<String, List<ListSelectedRow>> getListSelectedRowMap(ListSelectedRowCollection cachedSelectedRows, ListSelectedRowCollection allListSelectedRow) {
        // Adds query rows missing from the cached collection, matched by row or, for merged rows,
        // by bill key, and groups all rows by the text of their bill key.
        Map<String, List<ListSelectedRow>> listSelectedRowMap = new HashMap<>();
        Set<ListSelectedRow> cachedSelectedRowSet = new HashSet<>(16);
        Set<Object> cachedSelectedRowPkSet = new HashSet<>(16);
        boolean isMergeRow = getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
        for (ListSelectedRow listSelectedRow : cachedSelectedRows) {
            if (!isMergeRow) {
                cachedSelectedRowSet.add(listSelectedRow);
            }else{
                cachedSelectedRowPkSet.add(listSelectedRow.getPrimaryKeyValue());
            }
            putListSelectedRowMap(listSelectedRowMap, listSelectedRow);
        }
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
        // Compares by bill key, so a preselected bill already cached under any of its rows is
        // skipped.
        ListSelectedRowCollection noCurrentListShowParameterSelectedRowCollection = new ListSelectedRowCollection();
        Set<Object> cachedSelectedRowPkSet = getPkIdSet(cachedSelectedRows);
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
        // With sums, missing preselected rows are loaded and the selection is reread first. The
        // client gets the length of the primary key value array, the number of rows, and, for
        // lookups with a tree, the current node.
        Map<String, Object> selectedDataInfo = new HashMap<>();
        if (isNeedSumData) {
            loadNotExistsSelectedRows();
            selectedRowCollection = getSelectedRows();
            putSelectedSumData(selectedDataInfo,null);
        }
        selectedDataInfo.put("billdatacount", selectedRowCollection.getPrimaryKeyValues().length);
        selectedDataInfo.put("selectedRowsCount", selectedRowCollection.size());
       IListView listView =  null;
        if(getView() instanceof IListView){
            listView = (IListView)getView();
        }
        if (listView != null && listView.getTreeListView() != null && getContext().isLookup()) {
            Object currentNodeId = listView.getTreeListView().getTreeModel().getCurrentNodeId();
            selectedDataInfo.put("currentNodeId", currentNodeId);
        }
        clientViewProxy.invokeControlMethod(getKey(), "setSelectedDataInfo", new Object[]{selectedDataInfo});
    }


    private void putSelectedSumData(Map<String, Object> selectedDataInfo,QueryResult queryResult) {
        // Nothing is queried when no summary field is shown or nothing is selected. Package
        // listeners are removed before the sum query runs over the selected rows without key
        // fields.
        List<ListField> summaryListFields = getSummaryListFields(this.getEntityType().getName());
        if (summaryListFields.isEmpty() || selectedRowCollection.isEmpty()) {
            return;
        }
        packageDataListeners.clear();
        IListModel model = getListModel();
        if(queryResult==null){
            selectedDataInfo.put("selectedSumData", getSummaryResultMap(getQueryResult(model, summaryListFields, selectedRowCollection, false, this.generalFilterParameter(), false)));
        }else{
            selectedDataInfo.put("selectedSumData", getSummaryResultMap(queryResult));
        }
    }

    private List<Map<String,Object>> getSummaryResultMap(QueryResult queryResult) {
        // Keeps the SUM results of user summary fields, numbered from 1.
        List<Map<String,Object>> summaryResultMapList = new ArrayList<>(10);
        if (queryResult != null) {
            Set<String> lstCanNotReadFields = getListCanNotReadFields();
            List<String> userSummaryFields2 = getUserSummaryFields();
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
        // Unreadable fields show asterisks and quantities drop trailing zeros. The name comes from
        // casting the property to DecimalProp, so summary fields are expected to be decimal
        // properties.
        Map<String,Object> summaryResultMap = new HashMap<>(16);
        IDataEntityProperty findProperty = this.getEntityType().findProperty(summaryResult.getFieldName());
        // 对于欲合计字段无字段权限，则对合计数值类型处理
        summaryResultMap.put("key",summaryResult.getFieldName());
        if (lstCanNotReadFields.contains(getRealFieldKey(summaryResult.getFieldName()))) {
            summaryResultMap.put("value","******");
        } else {
            if (findProperty instanceof QtyProp) { // 数量处理
                summaryResult.getNumberPrecision().setStripTrailingZeros(true);
            }
            summaryResultMap.put("value",summaryResult.toString());
        }
        summaryResultMap.put("name", ((DecimalProp) findProperty).getDisplayName().toString());
        summaryResultMap.put("seq",i);
        return summaryResultMap;
    }

    private void startYzjChat(Object userId) {
        // Looks up the user's open id. A missing user shows a tip, a blank open id does nothing,
        // and otherwise the client runs its chat action. Any exception is wrapped in a KDException
        // with the render error code.
        try {
            ORM orm = ORM.create();
            QFilter f1 = new QFilter("id", "=", userId);
            QFilter[] filters = new QFilter[] { f1 };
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
        // The item key is not used.
        this.getView().invokeOperation(operationKey);
    }

    /**
     * @param pageIndex 页索引
     */
    @SdkInternal
    public void setPageIndex(int pageIndex) {
        // Jumps to a page. Scrolling restarts, pager listeners run, then a bind that keeps the
        // cached counts.
        AbstractGrid.GridState entryState = this.getEntryState();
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
        // Page sizes over 10000 are refused. Exactly 10000 keeps the scroll state, since that size
        // turns on scroll mode. The page index goes back to 1, and listeners see the new size
        // before the grid state takes it.
        if (rows > 10000) {
            this.getView().showErrorNotification("最大显示数据为10000，请确认!");
            return;
        }
        AbstractGrid.GridState myEntryState = this.getEntryState();
        if (rows < 10000) {
            resetScrollState(myEntryState);
        }
        myEntryState.setCurrentPageIndex(Integer.valueOf(1));
        firePagerClick(myEntryState.getCurrentPageIndex(), rows);
        myEntryState.setPageRows(Integer.valueOf(rows));
        this.bindData(null, false);
    }

    protected int getSelectedRowsCount(int selectedRowsCount) {
        // The argument is not used; the count comes from the selected rows, which are loaded when
        // not yet known.
        if (selectedRowCollection == null) {
            selectedRowCollection = getSelectedRows();
        }
        return selectedRowCollection.size();
    }

    // 根据选中行号设置列表选中行。
    public void selectRows(final int[] selectedRows) {
        // An empty array clears entry state. In scroll mode past the first window, -1 is passed as
        // the second argument instead of the first row key.
        if (selectedRows.length > 0) {
            final AbstractGrid.GridState entryState = this.getEntryState();
            selectRows(selectedRows, (this.isPC1WPageRows(entryState) && entryState.getScrollStart() > 0) ? -1 : selectedRows[0]);
        } else {
            this.clearEntryState();
        }
    }

    protected List<Object> getAppendRows() {
        // Reads the next scroll window with the usual before-bind listeners and selection restore,
        // saves the cache, and returns only the rows.
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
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
        // Next page. Scrolling restarts, pager listeners run, then a bind that keeps the cached
        // counts.
        AbstractGrid.GridState entryState = this.getEntryState();
        resetScrollState(entryState);
        final int currentPageIndex = entryState.getCurrentPageIndex() + 1;
        entryState.setCurrentPageIndex(Integer.valueOf(currentPageIndex));
        firePagerClick(currentPageIndex, entryState.getPageRows());
        this.bindData(null, false);
    }

    /**
     * 清除分页缓存的全选状态
     */
    private void clearSelectedAllState() {
        // Only when select-all was on, drops the flag and tells the client to clear its entry
        // state.
        AbstractGrid.GridState entryState = this.getEntryState();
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
        // Rebuilds the selection for the rows just loaded. A loaded row is selected when it is
        // cached as selected, matches by bill key for merged rows, or was preselected through the
        // show parameter. Rows from other pages are kept when page data is kept, and appended rows
        // are merged unless clearData is set. The result is sorted by preselection or previous
        // order, cached, and the client is told which rows to select.
        List<Integer> pkRowKeys = new ArrayList<>();
        AbstractGrid.GridState entryState = this.getEntryState();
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
        if (!entryState.isKeepPageData()) {
            clearSelectedAllState();
        }
    }

    private void keepOtherPageSelectedRows(AbstractGrid.GridState entryState, ListSelectedRowCollection currentListSelectedRowCollection, ListSelectedRowCollection newListSelectdRowCollection, ListSelectedRowCollection listSelectedRowCollection) {
        // Adds cached rows that are not on this page, so paging keeps earlier selections.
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
        // Returns the loaded rows to select, and as a side effect fills pkRowKeys and the page
        // collection. Every loaded row is also grouped by bill key.
        ListSelectedRowCollection newListSelectdRowCollection = new ListSelectedRowCollection();
        Set<ListSelectedRow> currentPkSet = getListSelectedRowSet(currentListSelectedRowCollection);
        Set<ListSelectedRow> newPkSet = getListSelectedRowSet(newListSelectdRowCollection);
        Set<ListSelectedRow> listPkSet = getListSelectedRowSet(listSelectedRowCollection);
        Set<ListSelectedRow> listNotPkSet = getListSelectedRowSet(listNotSelectedRowCollection);
        Set<Object> listPkIdSet = getPkIdSet(listSelectedRowCollection);
        Set<Object> listShowParemeterPkIdSet = getPkIdSet(getListShowParameterSelectedRows());
        boolean selectedAllRowChecked;
        for (ListSelectedRow listSelectedRow : alListSelectedRows) {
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
        // Rows without a bill key are not grouped.
        if(listSelectedRow.getPrimaryKeyValue()==null){
            return;
        }
        List<ListSelectedRow> listSelectedRows = new ArrayList<>();
        if(listSelectedRowMap.containsKey(listSelectedRow.getPrimaryKeyValue().toString())){
            listSelectedRows = listSelectedRowMap.get(listSelectedRow.getPrimaryKeyValue().toString());
        }
        listSelectedRows.add(listSelectedRow);
        listSelectedRowMap.put(listSelectedRow.getPrimaryKeyValue().toString(),listSelectedRows);
    }

    private ListSelectedRowCollection getEnrichedListShowParameterSelectedRowCollection(Map<String, List<ListSelectedRow>> listSelectedRowMap) {
        // Expands each preselected bill key into every loaded row with that key, in preselection
        // order.
        ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection = new ListSelectedRowCollection();
        for (ListSelectedRow listSelectedRow : getListShowParameterSelectedRows()) {
            if(listSelectedRow.getPrimaryKeyValue()!=null && listSelectedRowMap.containsKey(listSelectedRow.getPrimaryKeyValue().toString())){
                enrichedListShowParameterSelectedRowCollection.addAll(listSelectedRowMap.get(listSelectedRow.getPrimaryKeyValue().toString()));
            }
        }
        return enrichedListShowParameterSelectedRowCollection;
    }

    private void invokeSelectRowsByServer(List<Integer> pkRowKeys) {
        // An empty list sends nothing, because selectRows with no rows would clear entry state.
        int[] selectedRowKeys = new int[pkRowKeys.size()];
        int i = 0;
        for (Integer rowKey : pkRowKeys) {
            selectedRowKeys[i++] = rowKey;
        }
        if (selectedRowKeys.length > 0) {
            selectRows(selectedRowKeys);
        }
    }

	@SdkInternal
	public void restoreSelection( String excludeItem) {
		// Removes rows whose text equals excludeItem and reselects the rest on this page. With
		// nothing left, entry state is cleared.
		List<Integer> pkRowKeys = cacheSelection(t -> !excludeItem.equals(t.toString()));
		int[] selectedRowKeys = new int[pkRowKeys.size()];
		int i=0;
		for (Integer rowKey:pkRowKeys) {
			selectedRowKeys[i++] = rowKey;
		}
		selectRows(selectedRowKeys);
	}

	/***
	 * 根据等值表达式对已选数据进行取舍
	 */
	private List<Integer> cacheSelection(Function<ListSelectedRow, Boolean> compareFunction) {
		// Filters the whole cached selection with the predicate. In multi select without roll
		// loading, the page selection is filtered too and its row keys are returned. The selection
		// field is set to the result.
		ListSelectedRowCollection listSelectedRowCollection = listCache.getCachedSelectedRows();
		ListSelectedRowCollection newListSelectedRowCollection = new ListSelectedRowCollection();
		if(listSelectedRowCollection.isEmpty()){
			return new ArrayList<>();
		}
		List<Integer> pkRowKeys = new ArrayList<>(10);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			if (compareFunction.apply(listSelectedRow)) {
				newListSelectedRowCollection.add(listSelectedRow);
			}
		}
		ListSelectedRowCollection currentListSelectedRowCollection = new ListSelectedRowCollection();
		GridState gridState = getEntryState();
		if(isMultiSelect()
			&& gridState.get("isRollLoading") == null)
		{
			ListSelectedRowCollection currentCachedSelectedRows = listCache
				.getCurrentCachedSelectedRows();
			for (ListSelectedRow listSelectedRow : currentCachedSelectedRows) {
				if (compareFunction.apply(listSelectedRow)) {
					pkRowKeys.add(listSelectedRow.getRowKey());
					currentListSelectedRowCollection.add(listSelectedRow);
				}
			}
		}
		listCache.putCachedSelectedRows(newListSelectedRowCollection);
		listCache.putCurrentCachedSelectedRows(currentListSelectedRowCollection);
		this.selectedRowCollection = newListSelectedRowCollection;
		return pkRowKeys;
	}

	/***
	 * 根据等值表达式对已选数据进行取舍
	 */
	private List<Integer> cacheScrolledSelection(Function<ListSelectedRow, Boolean> compareFunction,List<Integer> rowKeys) {
		// Works only on the cached rows for the given row keys. When the last two rows of that
		// part share a bill key, the whole cached selection is used instead.
		ListSelectedRowCollection listSelectedRowCollection = listCache.getCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
		ListSelectedRowCollection newListSelectedRowCollection = new ListSelectedRowCollection();
		if(listSelectedRowCollection.isEmpty()){
			return new ArrayList<>();
		}
		int size = listSelectedRowCollection.size();
		if(size > 2){
			ListSelectedRow secendLast = listSelectedRowCollection.get(size - 1);
			ListSelectedRow last = listSelectedRowCollection.get(size - 2);
			if(secendLast.getPrimaryKeyValue().equals(last.getPrimaryKeyValue())){
				listSelectedRowCollection = listCache.getCachedSelectedRows();
			}
		}
		List<Integer> removedPkRowKeys = new ArrayList<>(10);
		List<Integer> pkRowKeys = new ArrayList<>(10);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			if (compareFunction.apply(listSelectedRow)) {
				newListSelectedRowCollection.add(listSelectedRow);
			}else{
				removedPkRowKeys.add(listSelectedRow.getRowKey());
			}
		}
		ListSelectedRowCollection currentListSelectedRowCollection = new ListSelectedRowCollection();
		GridState gridState = getEntryState();
		if(isRollLoading || (isMultiSelect()
				&& gridState.get("isRollLoading") == null))
		{
			ListSelectedRowCollection currentCachedSelectedRows = isRollLoading ? listCache.getAppendCachedSelectedRows() : listCache
					.getCurrentCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
			for (ListSelectedRow listSelectedRow : currentCachedSelectedRows) {
				if (compareFunction.apply(listSelectedRow)) {
					pkRowKeys.add(listSelectedRow.getRowKey());
					currentListSelectedRowCollection.add(listSelectedRow);
				}
			}
		}
		// If nothing on the page stays selected, the whole part is removed from both caches.
		// Otherwise removed rows are dropped and kept rows updated, and roll loading also
		// refreshes the append cache.
		if(currentListSelectedRowCollection.isEmpty()){
			listCache.removeCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
			listCache.removeCurrentCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
		}else{
			if(!removedPkRowKeys.isEmpty()){
				listCache.removeCachedSelectedRowsByPart(removedPkRowKeys.toArray(new Integer[0]));
				listCache.removeCurrentCachedSelectedRowsByPart(removedPkRowKeys.toArray(new Integer[0]));
			}
			
			if(isRollLoading) {
				listCache.putAppendCachedSelectedRows(currentListSelectedRowCollection);
			}
			listCache.putCachedSelectedRowsByPart(currentListSelectedRowCollection, ListCache.ModifyType.UPDATE);
			listCache.putCurrentCachedSelectedRowsByPart(currentListSelectedRowCollection, ListCache.ModifyType.UPDATE);
		}
		return pkRowKeys;
	}
	
	/**
	 * 已选单排序
	 */
	@SdkInternal
	public ListSelectedRowCollection sortListSelectedRowsByKeys(List<String> sortKeys) {
		// Sorts by each row's text form and stores the result as the cached selection.
		ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
		ListSelectedRowCollection sortedNewListSelectRowCollection = SortUtil.getSortedNewListSelectRowCollection(cachedSelectedRows, sortKeys,t->t.toString());
		listCache.putCachedSelectedRows(sortedNewListSelectRowCollection);
		return sortedNewListSelectRowCollection;
	}

	public void selectPageAllRows() {
		// Scroll mode only (page size 10000 or more): selects every row of the current page by
		// loading the page in full.
		GridState entryState = getEntryState();
		if (entryState.getPageRows()<10000) {
			return;
		}
		entryState.setScrollStart(0);
		entryState.setSelectPageAllRows(true);
		ListSelectedRowCollection listSelectedRowCollection = queryFullScrollPageRows(entryState);
		this.selectedRowCollection = listSelectedRowCollection;
		initSelectedRows(listSelectedRowCollection, getCurrentListAllRowCollection(), null);
		listCache.savePageCache();
		invokeSelectedRows();
	}

	private ListSelectedRowCollection queryFullScrollPageRows(GridState entryState) {
		// Loads up to 10000 rows from the page's first row, with row keys counted from that row.
		int startLine;
		if (entryState.getCurrentPageIndex()<=1) {
			startLine = 0;
		} else {
			startLine = (entryState.getCurrentPageIndex()-1)*entryState.getPageRows();
		}
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
		querySelectedAllRowsBatchData(listSelectedRowCollection, startLine, 10000, entryState.isSelectAllRows());
		return listSelectedRowCollection;
	}

	public void clearPageSelection() {
		// Scroll mode only: treats every row of the loaded page as unselected.
		GridState entryState = getEntryState();
		if (entryState.getPageRows()<10000) {
			return;
		}
		entryState.setSelectPageAllRows(false);
		initSelectedRows(new ListSelectedRowCollection(), null, queryFullScrollPageRows(entryState));
		listCache.savePageCache();
		invokeSelectedRows();
	}

	public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		// Adds the client's rows to the selection, then fires row click with the first given row
		// key.
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		addSelectedRow(listSelectedRowCollection);
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0), getEntryState().getCurrentPageIndex(), this.selectedRowCollection, listSelectedRowCollection.isEmpty()?null:listSelectedRowCollection.get(0));
		triggerRowClick(listRowClickEvent);
	}

	private void addSelectedRow(ListSelectedRowCollection listSelectedRowCollection) {
		// Multi select adds the rows to both caches by part; single select replaces the selection.
		if (isMultiSelect()) {
			listCache.putCachedSelectedRowsByPart(listSelectedRowCollection, ListCache.ModifyType.ADD);
			listCache.putCurrentCachedSelectedRowsByPart(listSelectedRowCollection, ListCache.ModifyType.ADD);
		} else {
			listCache.putCachedSelectedRows(listSelectedRowCollection);
		}
		invokeSelectedRows();
		listCache.savePageCache();
	}

	public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		// Removes the given rows, matched by bill key for merged rows and by keyString otherwise,
		// then fires row click. rowKeys must not be empty, since its first entry names the clicked
		// row.
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		boolean isMergeRow = getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
		Set<String> keyStringList = new HashSet<>(16);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			keyStringList.add(isMergeRow ? listSelectedRow.getPrimaryKeyValue().toString() : listSelectedRow.keyString());
		}
		if(getView() instanceof IMobileListView)
		{
			isRollLoading = true;
		}
		cacheScrolledSelection(t -> !keyStringList
			.contains(isMergeRow ? t.getPrimaryKeyValue().toString() : t.keyString()), rowKeys);
		invokeSelectedRows();
		listCache.savePageCache();
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0), getEntryState().getCurrentPageIndex(), this.selectedRowCollection, listSelectedRowCollection.isEmpty()?null:listSelectedRowCollection.get(0));
		triggerRowClick(listRowClickEvent);
	}

	public void doubleClickRow(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		// Selects the rows as addRowSelection does, but fires the double-click listeners.
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		addSelectedRow(listSelectedRowCollection);
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0), getEntryState().getCurrentPageIndex(), this.selectedRowCollection, listSelectedRowCollection.isEmpty()?null:listSelectedRowCollection.get(0));
		for (ListRowClickListener l : listRowDoubleClickListeners) {
			l.listRowDoubleClick(listRowClickEvent);
		}
	}

	@SdkInternal
	public void selectAllRows() {
		// Marks all rows selected without loading them; getSelectedRows loads them below because
		// hasAllRows was reset. Lookups also fire a row click for the focused row. Sums are
		// skipped when reporting.
		GridState entryState = getEntryState();
		entryState.setSelectAllRows(true);
		entryState.setHasAllRows(false);
		listCache.putCachedNotSelectedRows(new ListSelectedRowCollection());
		ListRowSelectAllEvent listRowSelectAllEvent = new ListRowSelectAllEvent(this);
		for (Consumer<ListRowSelectAllEvent> listRowSelectAllListener : listRowSelectAllListeners) {
			listRowSelectAllListener.accept(listRowSelectAllEvent);
		}
		// 触发行单击事件
		ListSelectedRowCollection listSelectedRowCollection = getSelectedRows();
		if (getContext().isLookup()) {
			// 全选后，取currentSelectedRow，主动触发一次RowClick事件
			ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(getCurrentListAllRowCollection(), entryState.getFocusRow());
			ListRowClickEvent evt = new ListRowClickEvent(this, -1, entryState.getCurrentPageIndex(), listSelectedRowCollection, currentListSelectedRow);
			triggerRowClick(evt);
		}
		invokeSelectedRows(false);
		savePageCache();

	}

	@SdkInternal
	public void previous() {
		GridState entryState = getEntryState();
		resetScrollState(entryState);
		int currentPageIndex = entryState.getCurrentPageIndex() - 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		firePagerClick(currentPageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	private void resetScrollState(GridState entryState) {
		// Puts the scroll window back at the start, 1000 rows long.
		entryState.setScrollStart(0);
		entryState.setScrollLimit(1000);
	}

	/**
	 * 当前列表下全部行数据
	 */
	public ListSelectedRowCollection getCurrentListAllRowCollection()
	{
		// Read from the cache once; an empty collection is used when the cache has none.
		if (currentListAllRowCollection == null)
		{
			currentListAllRowCollection = this.listCache.getCurrentListAllRowCollection();
			if (currentListAllRowCollection == null)
			{
				currentListAllRowCollection = new ListSelectedRowCollection();
			}
		}
		return currentListAllRowCollection;
	}

	private void setEntryPrimaryKeyValue(List<ListField> pkFields, BillListSelection billListSelection, ListSelectedRow listSelectedRow, DynamicObject row) {
		// The second primary key field, when the row has it, supplies the entry key and the entry
		// name.
		if (pkFields.size() > 1) {
			ListField pkField = pkFields.get(1);
			if (EntityTypeUtil.isContainPropertyName(row.getDynamicObjectType(), pkField.getFieldName())) {
				Object value = row.get(pkField.getFieldName());
				Object newValue = billListSelection.convertPkValue(pkField, value);
				listSelectedRow.setEntryPrimaryKeyValue(newValue);
				listSelectedRow.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
			}
		}
	}

	private void setSubEntryPrimaryKeyValue(List<ListField> pkFields, BillListSelection billListSelection, ListSelectedRow listSelectedRow, DynamicObject row) {
		if (pkFields.size() > 2) {
			ListField pkField = pkFields.get(2);
			if (EntityTypeUtil.isContainPropertyName(row.getDynamicObjectType(),  pkField.getFieldName())) {
				Object value = row.get(pkField.getFieldName());
				Object newValue = billListSelection.convertPkValue(pkField, value);
				listSelectedRow.setSubEntryPrimaryKeyValue(newValue);
				listSelectedRow.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
			}
		}
	}

	static class PkFieldModel {
		/**
		 * Name of the column holding the chosen primary key, together with its field.
		 */
		private String pkKey;
		private ListField pkField;

		public PkFieldModel(String pkKey, ListField pkField) {
			this.pkKey = pkKey;
			this.pkField = pkField;
		}

		public String getPkKey() {
			return pkKey;
		}

		public ListField getPkField() {
			return pkField;
		}
	}

	private ListSelectedRowCollection getAllListSelectedRow(DynamicObjectCollection rowCollection) {
		// Numbers rows from the current page's start line.
		return getAllListSelectedRow(rowCollection, getStartLine());
	}

	private ListSelectedRowCollection getAllListSelectedRow(DynamicObjectCollection rowCollection, int rowIndex) {
		List<ListField> pkFields = getListModel().getProvider().getPKFields();
		// Row keys are numbered on from the first line of the query. A start line of 20 gives 20,
		// 21, 22 and so on.
		ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
		if(rowCollection == null)
		{
			return listSelectedRows;
		}
		// No rows, or rows without the main key column, give an empty collection.
		if (!EntityTypeUtil.isContainPropertyName(rowCollection.getDynamicObjectType(),  pkFields.get(0).getFieldName())) {
			return listSelectedRows;
		}
		Map<String, String> keyMap = EntityTypeUtil.getKeyFields((MainEntityType) getEntityType());
		PkFieldModel pkFieldModel = createPkFieldModel(pkFields);
		for (DynamicObject row : rowCollection) {
			ListSelectedRow listSelectedRow = null;
			Object value = row.get(pkFieldModel.getPkKey());
			Object newValue = billListSelection.convertPkValue(pkFieldModel.getPkField(), value);
			// Query entities key rows by the edit entity and also keep the main entity's key;
			// other entities add entry and sub-entry keys.
			if (getEntityType() instanceof QueryEntityType) {
				listSelectedRow = new ListSelectedRow(newValue, pkFieldModel.getPkField().getSrcFieldProp() instanceof LongProp);
				Object mainEntitykeyValue = row.get(pkFields.get(0).getFieldName());
				Object mainEntityPrimayKeyValue = billListSelection.convertPkValue(pkFields.get(0), mainEntitykeyValue);
				listSelectedRow.setQueryEntityPrimayKeyValue(mainEntityPrimayKeyValue);
			} else {
				listSelectedRow = new ListSelectedRow(newValue, pkFieldModel.getPkField().getSrcFieldProp() instanceof LongProp);
				setEntryPrimaryKeyValue(pkFields, billListSelection, listSelectedRow, row);
				setSubEntryPrimaryKeyValue(pkFields, billListSelection, listSelectedRow, row);
			}
			// Key fields such as number, name, bill number and status are copied onto the selected
			// row when their columns exist.
			Map<String, String> cachedFieldKeys = getExistsFieldKeys(keyMap, rowCollection.getDynamicObjectType());
			fillListSelectedRow(keyMap, row, listSelectedRow, cachedFieldKeys);
			listSelectedRow.setRowKey(rowIndex++);
			listSelectedRow.setPageIndex(getEntryState().getCurrentPageIndex());
			listSelectedRows.add(listSelectedRow);
		}
		return listSelectedRows;
	}

	private Map<String, String> getExistsFieldKeys(Map<String, String> keyMap, DynamicObjectType dynamicObjectType) {
		// Keeps key field paths whose first segment is a property of the row type, mapped to that
		// segment; "org.number" keeps org.
		Map<String, String> existsFieldKeys = new HashMap<>(16);
		for (Map.Entry<String, String> entry : keyMap.entrySet()) {
			String fullKey = entry.getValue();
			String[] keys = fullKey.split("\\.");
			if(EntityTypeUtil.isContainPropertyName(dynamicObjectType,keys[0])) {
				existsFieldKeys.put(fullKey, keys[0]);
			}
		}
		return existsFieldKeys;
	}

	private void fillListSelectedRow(Map<String, String> keyMap, DynamicObject row, ListSelectedRow listSelectedRow,
			Map<String, String> cachedFieldKeys) {
		for (Map.Entry<String, String> entry : keyMap.entrySet()) {
			String fieldKey = cachedFieldKeys.get(entry.getValue());
			if(fieldKey == null) {
				continue;
			}
			if(!row.getDataEntityType().getProperties().containsKey(fieldKey)) {
				continue;
			}
			switch (entry.getKey()) {
			case "number":
				String[] numbersplit = entry.getValue().split("\\.");
				if (numbersplit.length > 1) {
					DynamicObject dynamicObject = row.getDynamicObject(fieldKey);
					if (dynamicObject != null) {
						listSelectedRow.setNumber(dynamicObject.getString(numbersplit[1]));
					}
				} else {
					listSelectedRow.setNumber(row.getString(fieldKey));
				}
				break;
			case "name":
				String[] namesplit = entry.getValue().split("\\.");
				if (namesplit.length > 1) {
					DynamicObject dynamicObject = row.getDynamicObject(fieldKey);
					if (dynamicObject != null) {
						listSelectedRow.setName(dynamicObject.getString(namesplit[1]));
					}
				} else {
					listSelectedRow.setName(row.getString(fieldKey));
				}
				break;
			case "billNo":
				listSelectedRow.setBillNo(row.getString(fieldKey));
				break;
			case "billStatus":
				listSelectedRow.setBillStatus(row.getString(fieldKey));
				break;
			case "billType":
				listSelectedRow.setBillTypeID(row.getLong(fieldKey + "_id"));
				break;
			case "mainOrgId":
				listSelectedRow.setMainOrgId(row.getLong(fieldKey + "_id"));
				break;
			default:
				continue;
			}
		}
	}

	private PkFieldModel createPkFieldModel(List<ListField> pkFields) {
		// Query entities prefer the key field of the edit entity. Its field name is used when the
		// edit entity is the main entity, otherwise its key. Other entities use the first key
		// field's name.
		ListField pkField = pkFields.get(0);
		String pkKey = "";
		if (getEntityType() instanceof QueryEntityType) {
			QueryEntityType qet = (QueryEntityType)getEntityType();
			String editEntityName = qet.getEditEntityAliasName();
			for (ListField lf : pkFields) {
				if (editEntityName.equals(lf.getEntityName())) {
					pkField = lf;
					break;
				}
			}
			if (editEntityName.equals(qet.getEntityName())) {
				pkKey = pkField.getFieldName();
			} else {
				pkKey = pkField.getKey();
			}
		} else {
			pkKey = pkField.getFieldName();
		}
		return new PkFieldModel(pkKey, pkField);
	}

	/**
	 * 获取当前查询条件下所有显示集合
	 */
	@SdkInternal
	@Deprecated
	public QueryResult queryAllData() {
		// Reads as many rows as the cached count, in export form.
		return queryAllData(true, false, 0, listCache.getDataCount());
	}

	/**
	 * 分批获取当前查询条件下的显示集合
	 */
	@SdkInternal
	public QueryResult queryBatchData(int start, int batchSize) {
		return queryAllData(true, false, start, batchSize);
	}

	/**
	 * 分批获取当前查询条件下的显示集合
	 */
	@SdkInternal
	public QueryResult queryBatchData(boolean forExport, int start, int batchSize) {
		return queryAllData(forExport, false, start, batchSize);
	}

    private List<Consumer<ListRowSortEvent>> listRowSortListeners = new ArrayList<>();

    private QueryResult queryAllData(boolean forExport, boolean isSelectedAllRows, int start, int batchSize) {
        // Reads batchSize rows from start under the current filters, with all list fields and key
        // fields.
        BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
        for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
            beforeBindDataListener.beforeBindData(beforeBindDataEvent);
        }
        PageRowCacheUtils.initTouch();
        PageRowCacheUtils.setPageId(getPageId());
        PageRowCacheUtils.setControlKey(getKey());
        // 使用权限控制字段重排fields
        rearrangeListColumns(getPermListColumns());

        IListModel model = getListModel();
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

        // Under select-all, all rows are loaded once. The count comes from the cache; a cached 0
        // is replaced by the row cap, and any count is capped at it. The result is cached and
        // hasAllRows marks the load as done.
        GridState entryState = getEntryState();
        ListSelectedRowCollection listSelectedRowCollection;
        if (entryState.isSelectAllRows() && !entryState.isHasAllRows()) {
            listSelectedRowCollection = new ListSelectedRowCollection();
            int dataCount = this.listCache.getDataCount();
            int maxReturnData = this.getMaxReturnData();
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
        PageRowCacheUtils.clearPageRowcache(getPageId(), getKey());
        QueryResult queryResult = queryAllData(false, isSelectedAllRows, start, maxBatchSize);
        ListSelectedRowCollection aListSelectedRows = getAllListSelectedRow(queryResult.getCollection(), start);
        listSelectedRowCollection.addAll(aListSelectedRows);
    }

    /**
     * Selection supplied by the caller through putSelectedRows.
     */
    private ListSelectedRowCollection listShowParameterSelectedRowCollection = new ListSelectedRowCollection();

    public void putSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        this.listShowParameterSelectedRowCollection = listSelectedRowCollection;
    }

    @SdkInternal
    public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    private ListSelectedRowCollection getListShowParameterSelectedRows() {
        // Built once until restoreSelection clears it: the supplied selection plus the bills found
        // by the selected-row condition under notUsersQFilters. Those filters come from the last
        // generalFilterParameter call.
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
        // Multi select without roll loading or scroll mode uses the client's current page
        // selection; otherwise the cached selection. Falls back to the helper's focus row.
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
        // Clears the client's select-all state, the in-memory and cached selection, and entry
        // state, then tells the clear-selection listeners.
        GridState entryState = getEntryState();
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
            // Mobile lists with a cached card select status use the cached flag. List pages need
            // both the show parameter's multi select and the cached flag. Others use the cached
            // flag, with the designed multi passed in.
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
        // Only list show parameters can turn loading off.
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
        // SqlQuery is used when the show parameter asks for it, when the query type is "1", or
        // when QueryFactory says so.
        String thisQueryType = getCachedQueryType();
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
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
        // An empty cached value means nothing is stored yet, so the design value is stored;
        // otherwise the cached value wins.
        String thisQueryType = getQueryType();
        String cachedQueryType = this.listCache.getQueryType();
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

    private String getCachedBillFormId() {
        // Resolved once per instance. It starts as entityId and is replaced by a differing cached
        // bill form id, or by billFormId when no entity id is set.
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


    public ListUserOption getListUserOption() {
        // Built once per instance from the list form config and the current user's saved options;
        // without a config the default option is used. Mobile views read the mobile list config.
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
        // Only list pages remember the filter for their views.
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            this.getListCache().setListViewFilterParameter(filterParameter);
        }
    }

    /**
     * 按已设置的条件和排序条件进行排序显示
     */
    @SdkInternal
    public void refreshData() {
        // Goes back to page 1 with a full bind, then runs the pull-down refresh listeners.
        GridState entryState = getEntryState();
        entryState.setCurrentPageIndex(1);
        bindData(null, true);
        AfterMobileListPushDownRefreshEvent mobileListPushDownRefreshEvent = new AfterMobileListPushDownRefreshEvent(this);
        for (AfterMobileListPushDownRefreshListener mobileListPushDownRefreshListener : this.mobileListPushDownRefreshListeners) {
            mobileListPushDownRefreshListener.afterPushDownRefresh(mobileListPushDownRefreshEvent);
        }
    }

    /**
     * 生成客户端配置
     *
     * @return 客户端配置
     */
    @Override
    @SdkInternal
    public Map<String, Object> createClientConfig() {
        // Client metadata for the grid; flags are added only when set. Entry DTOs are copied with
        // dots in their key field name changed to underscores, which needs the context to exist
        // already.
        Map<String, Object> map = new HashMap<>();
        if (null != this.getCtlTips()) {
            map.put("tips", this.getCtlTips());
        }
        if (hasFilter) {
            map.put("hasFilter", this.isHasFilter());
        }

        map.put("isIncludeEntry", this.isIncludeEntry());
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>(10);
        for (EntryEntityDto entryEntityDto : this.context.getEntryEntityDtos()) {
            EntryEntityDto newEntryEntityDto = new EntryEntityDto(entryEntityDto);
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

        if (this.getView().getFormShowParameter().getCustomParam("enabledChangePage") != null
                && Boolean.parseBoolean((String) this.getView().getFormShowParameter().getCustomParam("enabledChangePage"))) {
            // 允许切换分页
            map.put("enabledChangePage", true);
        }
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
        // Sent as an action holding the control key and the config.
        List<Object> list = new ArrayList<>();
        list.add(getKey());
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
        // Null is ignored. The view choice is stored in the page cache and the selection is
        // restored for the rows of the new view.
        if (args == null) return;
        ActiveViewEvent event = new ActiveViewEvent(this, args);
        for (ActiveViewListener listener : this.activeViewListeners) {
            listener.activeView(event);
        }
        getView().getPageCache().put("selectview", args);

        // 获取视图缓存选中信息并刷新界面
        restoreSelection(listCache.getCurrentListAllRowCollection());
        invokeSelectedRows();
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
        // Sort style 1 gives ascending, 2 descending, and any other value clears the sort. The
        // column is mapped to its full field name and "id desc" is added as a tie breaker, as in
        // "<full name> asc,id desc". Sort listeners run before a full bind.
        String sortName = getSortName(sortStyle);
        GridState state = getEntryState();
        if (columnName == null || columnName.equals("")) {
            return;
        }
        columnName = getColumnName(columnName);

        if (sortName != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(columnName).append(" ").append(sortName).append(",id desc");
            state.setSortInfo(sb.toString());
        } else {
            state.setSortInfo(null);
        }
        ListRowSortEvent listRowSortEvent = new ListRowSortEvent(this);

        for (Consumer<ListRowSortEvent> listRowSortListener : this.listRowSortListeners) {
            listRowSortListener.accept(listRowSortEvent);
        }
        bindData(null, true);
    }

    private String getColumnName(String columnName) {
        // Client keys with underscores are mapped back through the cached field key map. An
        // unknown field raises fieldNotExist.
        String displayColumnName = columnName;
        Map<String, String> fieldKeyMap = this.listCache.getFieldKeyMap();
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
        // Expand listeners run first, then the cell value listeners for the row.
        ListExpandEvent evt = new ListExpandEvent(this, pkId, rowIndex);
        for (ListExpandListener l : this.listExpandListeners) {
            l.expandClick(evt);
        }
        fireSetCellFieldValueListeners(rowIndex);
    }

    private void fireSetCellFieldValueListeners(int rowIndex) {
        // Each listener gets fresh args for the row, and every event with a key sets that cell on
        // the client.
        for (SetCellFieldValueListener setCellFieldValueListener : this.setCellFieldValueListeners) {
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
        // Stores the card select status, then, outside scroll mode, merges the client selection
        // into the cache. Multi select adds the page's rows; roll loading or single select goes
        // through cacheRollLoadingSelectedRows.
        super.postBack(value);
        this.listCache.putCardSelectStatus((Boolean) ((Map<String, Object>) value).get("cardSelectStatus"));
        GridState entryState = getEntryState();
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

	/**
	 * 设置表格指定行的字段值
	 *
	 * @param key      字段的标识
	 * @param rowIndex 行索引
	 * @param v        字段值
	 */
	@SdkInternal
	public void setCellFieldValue(String key, int rowIndex, Object v) {
		// Sets one cell on the client.
		IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		clientViewProxy.setEntryFieldValue(this, key, rowIndex, v);
	}

	@SdkInternal
	public void getRowData(int start, int limit) {

		// A start at or past 10000 is ignored. Otherwise the window is stored, scroll listeners
		// run, and the rows are sent ahead of other actions.
		if (start >= 10000) {
			return;
		}
		GridState entryState = this.getEntryState();
		entryState.setScrollStart(start);
		entryState.setScrollLimit(limit);
		ScrollListEvent scrollListEvent = new ScrollListEvent(this, start, limit);

		for (ScrollListListener scrollListListener : scrollListListeners) {
			scrollListListener.scroll(scrollListEvent);
		}

		Map<String, Object> map = new HashMap<>();
		map.put("startIndex", start);
		map.put("rows", getAppendRows());
		clientViewProxy.preInvokeControlMethod(getKey(), "setRowData", new Object[] { map });
	}

	@SdkInternal
	public void getGridDataByFilter(List<Map<String, List<Object>>> filter) {
		// Each filter map has FieldName, Compare and Value lists, and an empty Value in the first
		// entry means reset. Plugin filters are collected per field, the stored conditions are
		// updated, built into one QFilter and stored in grid state for generalFilterParameter.
		// Selection is cleared except in lookups, then a full bind runs.
		if (filter == null || filter.isEmpty()) {
			return;
		}

		boolean isReset = false;
		if (filter.get(0).get("Value").isEmpty()) {
			isReset = true;
		}

		String currentFieldName = filter.get(0).get("FieldName").get(0).toString();

		Map<String, ListColumnFilterCollection> appendingListColumnFilters = getListCache()
				.getAppendingListColumnFilters();
		callListRowFilterListener(filter, isReset, currentFieldName, appendingListColumnFilters);

		List<Map<String, List<Object>>> newFilter = new ArrayList<>();
		GridState state = this.getEntryState();
		if (state.getOldCondition() != null) {
			newFilter = (List<Map<String, List<Object>>>) SerializationUtils
					.deSerializeFromBase64(state.getOldCondition());
		}

		addOrDeleteCurrentFilter(filter, isReset, newFilter);

		if (!newFilter.isEmpty()) {
			state.setOldCondition(SerializationUtils.serializeToBase64(newFilter));
		} else {
			state.setOldCondition(null);
		}

		List<Map<String, List<Object>>> mergeFilters = new ArrayList<>();
		FilterObject filterObject = new FilterObject((MainEntityType) this.getEntityType());
		List<QFilter> filters = new ArrayList<>();
		if (!newFilter.isEmpty()) {

			// 合并插件追加的列筛选条件
			for (Map<String, List<Object>> map : newFilter) {
				appendPluginFilter(appendingListColumnFilters, mergeFilters, filterObject, map);
			}

			FilterBuilder filterBuilder = new FilterBuilder((MainEntityType) this.getEntityType(), filterObject);
			filterBuilder.setFieldCompareTypeMap(this.getContext().getFieldCompareTypeMap());
			filterBuilder.setSchemeSetting(mergeFilters, true);
			filterBuilder.buildFilter();

			if (filterBuilder.getQFilter() != null) {
				filters.add(filterBuilder.getQFilter());
			}
		}

		if (!filters.isEmpty()) {
			state.setColumnQFilter(SerializationUtils.serializeToBase64(filters));
		} else {
			state.setColumnQFilter(null);
		}

		this.getListCache().setAppendingListColumnFilters(appendingListColumnFilters);
		if (!this.getContext().isLookup()) {
			clearSelection();
		}
		bindData(null, true);
	}

	private void appendPluginFilter(Map<String, ListColumnFilterCollection> appendingListColumnFilters,
			List<Map<String, List<Object>>> mergeFilters, FilterObject filterObject, Map<String, List<Object>> map) {

		// Strips the itemclassprop_ prefix and maps the name to the full field name; plugin
		// filters stay indexed by the original name.
		String orgFieldName = map.get("FieldName").get(0).toString();
		String newFieldName = orgFieldName;
		if (newFieldName != null && newFieldName.startsWith("itemclassprop_")) {
			newFieldName = newFieldName.replace("itemclassprop_", "");
		}

		if (newFieldName != null) {
			newFieldName = getColumnName(newFieldName);
		}

		List<Object> fieldNameList = new ArrayList<>();
		fieldNameList.add(newFieldName);

		ListColumnFilterCollection listColumnFilterCollection = appendingListColumnFilters.get(orgFieldName);

		Map<String, List<Object>> fMap = new HashMap<>();
		fMap.put("FieldName", fieldNameList);
		fMap.put("Value", map.get("Value"));
		fMap.put("Compare", map.get("Compare"));

		mergeFilters.add(fMap);
		// When plugins added filters for this column, the column's own condition opens a bracket
		// with OR and the last plugin filter closes it with AND, so the condition and the plugin
		// filters form one OR group.
		if (isListColumnFilterCollectionEmpty(listColumnFilterCollection)) {

			List<Object> leftList = new ArrayList<>(1);
			List<Object> rightList = new ArrayList<>(1);
			List<Object> logicList = new ArrayList<>(1);

			leftList.add("(");
			logicList.add(LogicOperate.OR.getValue());

			fMap.put("Left", leftList);
			fMap.put("Logic", logicList);

			List<Object> lastRowLogicList = new ArrayList<>();
			lastRowLogicList.add(LogicOperate.AND.getValue());
			rightList.add(")");

			List<Map<String, List<Object>>> listColumnListMapFilters = listColumnFilterCollection
					.getListColumnListMapFilters();
			int index = listColumnFilterCollection.getlistColumnFilters().size() - 1;
			listColumnListMapFilters.get(index).put("Right", rightList);
			listColumnListMapFilters.get(index).put("Logic", lastRowLogicList);
			mergeFilters.addAll(listColumnListMapFilters);
		}

		// Every field used by the merged conditions is registered on the filter object so the
		// builder can resolve it.
		for (Map<String, List<Object>> mergeFilter : mergeFilters) {
			FilterField filterField = FilterField.create((MainEntityType) this.getEntityType(),
					mergeFilter.get("FieldName").get(0).toString());
			filterObject.addField(filterField);
		}
	}

	private void addOrDeleteCurrentFilter(List<Map<String, List<Object>>> filter, boolean isReset,
			List<Map<String, List<Object>>> newFilter) {

		// Stored conditions on the same field as a posted one are removed, and the posted one is
		// added back unless this is a reset.
		for (Map<String, List<Object>> map : filter) {
			String fieldName = map.get("FieldName").get(0).toString();
			Iterator<Map<String, List<Object>>> iterator = newFilter.iterator();
			while (iterator.hasNext()) {
				Map<String, List<Object>> newMap = iterator.next();
				String oldFieldName = newMap.get("FieldName").get(0).toString();
				if (fieldName.equals(oldFieldName)) {
					iterator.remove();
				}
			}
			if (!isReset) {
				newFilter.add(map);
			}
		}
	}

	private void callListRowFilterListener(List<Map<String, List<Object>>> filter, boolean isReset,
			String currentFieldName, Map<String, ListColumnFilterCollection> appendingListColumnFilters) {
		// The compare id is matched against CompareTypeEnum and may stay null. The collection the
		// listeners return is stored by field. A reset tells listeners with a null compare and
		// value, and drops the field's plugin filters.
		if (!isReset) {
			CompareTypeEnum foundCompareTypeEnum = null;
			for (CompareTypeEnum compareTypeEnum : CompareTypeEnum.values()) {
				if (filter.get(0).get("Compare").get(0).toString().equals(compareTypeEnum.getId())) {
					foundCompareTypeEnum = compareTypeEnum;
					break;
				}
			}
			String value = filter.get(0).get("Value").get(0).toString();
			ListRowFilterEvent listRowFilterEvent = doCallListRowFilterListener(currentFieldName, foundCompareTypeEnum,
					value);
			appendingListColumnFilters.put(currentFieldName, listRowFilterEvent.getListColumnFilterCollection());
		} else {
			doCallListRowFilterListener(currentFieldName, null, null);
			appendingListColumnFilters.remove(currentFieldName);
		}
	}

	private ListRowFilterEvent doCallListRowFilterListener(String currentFieldName, CompareTypeEnum foundCompareTypeEnum,
			String value) {
		// Listeners add their filters to the event's collection.
		ListRowFilterEvent listRowFilterEvent = new ListRowFilterEvent(this,
				new ListColumnFilter(currentFieldName, foundCompareTypeEnum, value));
		for (Consumer<ListRowFilterEvent> listRowFilterListener : this.listRowFilterListeners) {
			listRowFilterListener.accept(listRowFilterEvent);
		}
		return listRowFilterEvent;
	}

	private boolean isListColumnFilterCollectionEmpty(ListColumnFilterCollection listColumnFilterCollection) {
		// True when the collection exists and holds filters.
		return listColumnFilterCollection != null && !listColumnFilterCollection.getlistColumnFilters().isEmpty();
	}

	private List<ListHyperLinkClickListener> listHyperLinkClickListeners = new ArrayList<>();

	@KSMethod
	public void addListHyperLinkClickListener(ListHyperLinkClickListener listener) {
		listHyperLinkClickListeners.add(listener);
	}

	@SdkInternal
	public void mulHyperLinkClick(String colId, int index, String key) {
		ListHyperLinkClickEvent evt = new ListHyperLinkClickEvent(this, colId, index, key);
		for (ListHyperLinkClickListener l : listHyperLinkClickListeners) {
			l.hyperLinkClick(evt);
		}
	}

	private int queryRealCount() {
		// hideCount reports the cap; a cancelling listener's count is used as is.
		if (Boolean.getBoolean("billList.hideCount")) {
			return this.getMaxReturnData();
		}

		QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
		IListModel model = initQueryCountContext(fireQueryRealCountListenerResult,
				(t, q) -> fireQueryRealCountListener(t, q));

		if (fireQueryRealCountListenerResult.isCancel()) {
			return fireQueryRealCountListenerResult.getDataCount();
		}

		return model.getRealCount();
	}

	private IListModel initQueryCountContext(QueryCountListenerResult fireQueryRealCountListenerResult,
			BiConsumer<IListModel, QueryCountListenerResult> triggerFunction) {
		// The first consumer runs inside getListModel: columns are rearranged and the count
		// listeners fired before filters and fields are set.
		return this.initSelectFields(t -> {
			rearrangeListColumns(getPermListColumns());
			triggerFunction.accept(t, fireQueryRealCountListenerResult);
		}, t -> t.setListFields(this.getListFields()));
	}

	private void fireQueryRealCountListener(IListModel model,
			QueryCountListenerResult fireQueryRealCountListenerResult) {
		QueryRealCountEvent queryRealCountEvent = new QueryRealCountEvent(this, model);
		for (QueryRealCountListener queryRealCountListener : queryRealCountListeners) {
			queryRealCountListener.queryRealCount(queryRealCountEvent);
		}
		fireQueryRealCountListenerResult.setDataCount(queryRealCountEvent.getRealcount());
		fireQueryRealCountListenerResult.setCancel(queryRealCountEvent.isCancel());
	}

	private void fireQueryExceedMaxCountListener(IListModel model,
			QueryCountListenerResult fireQueryRealCountListenerResult) {
		QueryExceedMaxCountEvent queryExceedMaxCountEvent = new QueryExceedMaxCountEvent(this, model);
		for (QueryExceedMaxCountListener queryExceedMaxCountListener : queryExceedMaxCountListeners) {
			queryExceedMaxCountListener.queryExceedMaxCount(queryExceedMaxCountEvent);
		}
		fireQueryRealCountListenerResult.setCancel(queryExceedMaxCountEvent.isCancel());
		if (queryExceedMaxCountEvent.isCancel()) {
			this.setExceedMaxCount(queryExceedMaxCountEvent.isExceedMaxCount(), queryExceedMaxCountEvent.getDataCount());
		}
	}

	private IListModel initSelectFields(Consumer<IListModel> initListModel, Consumer<IListModel> setListFields) {

		// Order: before-bind listeners, page fix, packed-row context, model with its initializer,
		// field control rules when several orgs are selected, merged filter, key fields, fields.
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}

		this.setPager();

		PageRowCacheUtils.initTouch();
		PageRowCacheUtils.setPageId(this.getPageId());
		PageRowCacheUtils.setControlKey(this.getKey());

		IListModel model = this.getListModel(initListModel);
		if (this.getSelectedMainOrgIds().size() > 1) {
			model.setFieldCotnrolRules(this.getFieldControlRules());
		}
		model.setFilterParameter(this.generalFilterParameter());
		model.setNeedKeyFields(true);
		setListFields.accept(model);
		return model;
	}

	@SdkInternal
	public void getRowCountOutRangeInfo(int dataCount) {

		// Shows the real-count tip only when the real count exceeds the count the client gave.
		int realcount = this.queryRealCount();

		if (realcount > dataCount) {
			Map<String, Object> countTips = new HashMap<>();
			countTips.put("isShow", true);
			countTips.put("tips",
					new LocaleString(String.format(
							ResManager.loadKDString("符合条件的数据共计%s条。", "BillList_7", "bos-form-core", new Object[0]),
							realcount)));
			clientViewProxy.invokeControlMethod(this.getKey(), "showRealCountTips", new Object[] { countTips });
		} else {
			Map<String, Object> countTips = new HashMap<>();
			countTips.put("isShow", false);
			clientViewProxy.invokeControlMethod(this.getKey(), "showRealCountTips", new Object[] { countTips });
		}
	}

	@SdkInternal
	public void getSumData() {
		
		// Totals are queried once per full bind and cached. Each total is rewrapped with the
		// precision type and settings of the matching page sum, so totals format like page sums; a
		// field without a page sum keeps its own precision.
		List<SummaryResult> summaryResults = listCache.getTotalFloatBottomData();
		List<SummaryResult> pageSummaryResults = listCache.getFloatBottomData();
		if (summaryResults.isEmpty()) {
			Map<String, NumberPrecision> numberPrecisionMap = new HashMap<>(16);
			for (SummaryResult summaryResult : pageSummaryResults) {
				numberPrecisionMap.put(summaryResult.getFieldName(), summaryResult.getNumberPrecision());
			}
			QuerySumDataEvent querySumDataEvent = new QuerySumDataEvent(this);
			for (QuerySumDataListener querySumDataListener : querySumDataListeners) {
				querySumDataListener.querySumData(querySumDataEvent);
			}

			summaryResults = querySummaryResults();
			for (SummaryResult summaryResult : summaryResults) {
				NumberPrecision numberPrecision = numberPrecisionMap.get(summaryResult.getFieldName());
				if (numberPrecision != null) {
					BigDecimal result = summaryResult.getNumberPrecision().getResult();
					if (numberPrecision instanceof AmountPrecision) {
						summaryResult.setNumberPrecision(new AmountPrecision(numberPrecision.getPrecision(),
								numberPrecision.getSign(), numberPrecision.isShowSign(), result,
								numberPrecision.getFormatObject()));
					} else if (numberPrecision instanceof DecimalPrecision) {
						summaryResult.setNumberPrecision(new DecimalPrecision(numberPrecision.getPrecision(),
								numberPrecision.getSign(), numberPrecision.isShowSign(), result,
								numberPrecision.getFormatObject()));
					} else if (numberPrecision instanceof IntegerPrecision) {
						summaryResult.setNumberPrecision(new IntegerPrecision(numberPrecision.getPrecision(),
								numberPrecision.getSign(), numberPrecision.isShowSign(), result,
								numberPrecision.getFormatObject()));
					} else {
						summaryResult.setNumberPrecision(new NumberPrecision(numberPrecision.getPrecision(),
								numberPrecision.getSign(), numberPrecision.isShowSign(), result));
					}

				}
			}
			listCache.putTotalFloatBottomData(summaryResults);
			listCache.savePageCache();
			
		}
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData",
				new Object[] { this.getFloatBottomData(summaryResults) });
	}

	@SdkInternal
	public List<SummaryResult> querySummaryResults(String... summaryFields) {
		// Requested fields that are not already decimal columns are added as new summed decimal
		// columns. With no arguments, the usual list fields are queried.
		List<Control> childItems = new ArrayList<>();
		IListModel model = this.initSelectFields(t -> {
			rearrangeListColumns(this.getPermListColumns());

			List<Control> collectChildItems = collectChildItems(this);

			childItems.addAll(collectChildItems);
			List<String> summaryFieldList = new ArrayList<>(Arrays.asList(summaryFields));

			for (Control control : childItems) {
				if (control instanceof DecimalListColumn && summaryFieldList.contains(((IListColumn)control).getListFieldKey())) {
					DecimalListColumn column = (DecimalListColumn) control;
					column.setSummary(1);
					summaryFieldList.remove(((IListColumn)control).getListFieldKey());
				}
			}

			for (String summaryFieldName : summaryFieldList) {
				DecimalListColumn decimalListColumn = new DecimalListColumn();
				decimalListColumn.setListFieldKey(summaryFieldName);
				decimalListColumn.setSummary(1);
				childItems.add(decimalListColumn);
			}
		}, t -> t.setListFields(this.getListFields(childItems)));

		List<SummaryResult> summaryResults = model.getSummaryResults();

		return summaryResults;
	}

	private int getMaxReturnData() {
		// Row cap from the bill parameters: 100000 when missing, and never above that. 200000
		// gives 100000; 5000 stays 5000.
		BillParam billParam = ParameterHelper.getBillParam(this.getEntityType().getName());
		if (billParam == null || billParam.getOverallParam() == null) {
			return 100000;
		}
		int maxReturnData = billParam.getOverallParam().getMaxReturnData();
		if (maxReturnData > 100000) {
			maxReturnData = 100000;
		}
		return maxReturnData;
	}

	public void autoExpandOrCloseRowDetail(int[] expandArray, int[] foldArray, boolean isOtherFold) {
		// Sends the rows to expand, the rows to fold, and whether other rows fold.
		IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		List<Object> list = new ArrayList<>();
		list.add(expandArray);
		list.add(foldArray);
		list.add(isOtherFold);
		clientViewProxy.invokeControlMethod(this.getKey(), "expandOrCloseRowDetail", new Object[] { list });
	}

	/**
	 * 添加排序事件监听
	 */
	public void addListRowSortListeners(Consumer<ListRowSortEvent> listRowSortListener) {
		listRowSortListeners.add(listRowSortListener);
	}

	private List<Consumer<ListRowFilterEvent>> listRowFilterListeners = new ArrayList<>();

	// 添加筛选事件监听
	public void addListRowFilterListeners(Consumer<ListRowFilterEvent> listRowFilterListener) {
		listRowFilterListeners.add(listRowFilterListener);
	}

	static {
		// The lookup happens once, when the class loads. A failure is logged and leaves the method
		// null.
		try {
			InteServiceHelper_getUserFormat = Class.forName("kd.bos.servicehelper.inte.InteServiceHelper")
					.getMethod("getUserFormat", Long.class);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	private boolean isShowDisabledData = false;

	@SdkInternal
	@SimplePropertyAttribute(name = "isShowDisabledData")
	public boolean isShowDisabledData() {
		return isShowDisabledData;
	}

	@SdkInternal
	public void setShowDisabledData(boolean isShowDisabledData) {
		this.isShowDisabledData = isShowDisabledData;
	}

	@KSMethod
	protected HyperLinkClickEvent createHyperLinkClickEvent(String fieldName, int rowIndex) {
		// Finds the loaded row whose row key equals the index; null when that row is not loaded.
		ListSelectedRow currentRow = null;
		ListSelectedRowCollection collection = this.getCurrentListAllRowCollection();
		for (ListSelectedRow row : collection) {
			if (row.getRowKey() == rowIndex) {
				currentRow = row;
				break;
			}
		}

		return new BillListHyperLinkClickEvent(this, fieldName, rowIndex, currentRow);
	}

	public void setScrollLoad(Boolean isScrollLoad) {
		// Scroll loading is stored on grid state, so it lasts across requests.
		this.getEntryState().setScrollLoad(isScrollLoad);
	}

	public Boolean isScrollLoad() {
		return this.getEntryState().isScrollLoad();
	}

    public void setMaxPageSize(Integer maxPageSize) {
        this.getEntryState().setMaxPageSize(maxPageSize);
    }

    private Integer getMaxPageSize() {
        return this.getEntryState().getMaxPageSize();
    }

    /**
     * Removes the selected row
     */
    @SdkInternal
    public void removeSelectRow(String rowId) {
        // Blank ids are ignored. The first selected row whose text equals rowId is deselected on
        // the client and removed from the caches.
        if (StringUtils.isBlank(rowId)) {
            return;
        }
        Integer integer = getSelectedRows().stream()
                .filter(row -> row.toString().equals(rowId))
                .findFirst().map(ListSelectedRow::getRowKey)
                .orElse(null);
        clientViewProxy.invokeControlMethod(this.getKey(), "deselectRows", new Object[]{new int[]{integer}});
        cacheSelection(t -> !rowId.equals(t.toString()));
        listCache.savePageCache();
    }

    /**
     * Check the permissions of the filter item
     *
     * @param currentFieldName name of current field
     */
    @SdkInternal
    public void checkFilterPermission(String currentFieldName) {
        // Throws a KDBizException naming the field when the user may not read it. The display path
        // is used when it can be built, otherwise the key.
        if (StringUtils.isBlank(currentFieldName)) {
            return;
        }
        FieldControlRule frule = getFieldControlRule(getFieldControlRules());
        String fieldKey = getRealFieldKey(currentFieldName);
        if (frule.getCanNotReadFields().contains(fieldKey)) {
            String fieldName = getRealFieldName(currentFieldName);
            throw new KDBizException(String.format(ResManager.loadKDString("无【%s】字段的查看权限，请更换查询条件进行过滤。",
                    "BillList_8", "bos-form-core", new Object[0]), StringUtils.isEmpty(fieldName) ? fieldKey : fieldName));
        }
    }

    private String getRealFieldName(String fieldKey) {
        // Builds a dotted display path by walking the properties: entry, sub-entry, field and
        // referenced field, plus the join entities of query entities. For entry.qty with entry
        // caption E and field caption Q the result is "E.Q"; an unknown first property gives "".
        StringTokenizer tokens = new StringTokenizer(fieldKey, "\\.");
        String perfix = tokens.nextToken();
        String fieldName = "";
        if (entityType.getProperty(perfix) == null) {
            return fieldName;
        }
        EntryProp entryProp = null;
        DynamicProperty property = null;
        if (entityType.getProperty(perfix) instanceof EntryProp && tokens.hasMoreElements()) {
            entryProp = (EntryProp) entityType.getProperty(perfix);
        } else {
            property = entityType.getProperty(perfix);
        }

        //处理分录/多选基础资料下字段
        if (this.getEntityType() instanceof QueryEntityType) {
            QueryEntityType qet = (QueryEntityType) entityType;
            List<JoinEntity> entitys = qet.getJoinEntitys();
            if (isSubEntityField(entitys, perfix) && entityType.getProperty(perfix) instanceof JoinProperty
                    && tokens.hasMoreElements()) {
                JoinProperty joinProperty = (JoinProperty) entityType.getProperty(perfix);
                perfix = tokens.nextToken();
                if (joinProperty.getDynamicComplexPropertyType().getProperty(perfix) instanceof EntryProp
                        && tokens.hasMoreElements()) {
                    entryProp = (EntryProp) joinProperty.getDynamicComplexPropertyType().getProperty(perfix);
                } else {
                    property = joinProperty.getDynamicComplexPropertyType().getProperty(perfix);
                }
            }
        }
        if (entryProp != null) {
            perfix = tokens.nextToken();
            fieldName += "." + entryProp.getDisplayName().getLocaleValue();
            if (entryProp.getDynamicCollectionItemPropertyType().getProperty(perfix) instanceof SubEntryProp
                    && tokens.hasMoreElements()) {
                SubEntryProp subEntryProp = (SubEntryProp) entryProp.getDynamicCollectionItemPropertyType().getProperty(perfix);
                perfix = tokens.nextToken();
                fieldName += "." + subEntryProp.getDisplayName().getLocaleValue();
                property = subEntryProp.getDynamicCollectionItemPropertyType().getProperty(perfix);
            } else {
                property = entryProp.getDynamicCollectionItemPropertyType().getProperty(perfix);
            }
        }
        if (property == null) {
            return fieldName;
        }
        fieldName += "." + property.getDisplayName().getLocaleValue();
        if ((property instanceof BasedataProp || property instanceof RefBillProp
                || property instanceof MulBasedataProp) && tokens.hasMoreElements()) {
            perfix = tokens.nextToken();
            if (property instanceof BasedataProp) {
                fieldName = fieldName + "." + ((BasedataProp) property).getDynamicComplexPropertyType().getProperty(perfix).getDisplayName();
            } else if (property instanceof RefBillProp) {
                fieldName = fieldName + "." + ((RefBillProp) property).getDynamicComplexPropertyType().getProperty(perfix).getDisplayName();
            } else if (property instanceof MulBasedataProp) {
                DynamicProperty mulBasedataProp = ((MulBasedataProp) property).getDynamicCollectionItemPropertyType().getProperty(perfix);
                if (mulBasedataProp instanceof BasedataProp && tokens.hasMoreElements()) {
                    perfix = tokens.nextToken();
                    fieldName = fieldName + "." + ((BasedataProp) mulBasedataProp).getDynamicComplexPropertyType().getProperty(perfix).getDisplayName();
                }
            }
        }
        if (StringUtils.isNotEmpty(fieldName) && fieldName.startsWith(".")) {
            fieldName = fieldName.substring(1);
        }
        return fieldName;
    }
    /**
     * 获取处理后的字段Key
     */
    private String getRealFieldKey(String fieldKey) {
        // Field key as checked against the rules. Query entities: one segment stays as is;
        // main-entity paths keep two segments when there are three or more, else one; join-entity
        // paths keep three when there are four or more, else two. Other entities drop entry and
        // sub-entry prefixes, so entry.qty gives qty, and a base data path org.number gives org.
        if (this.getEntityType() instanceof QueryEntityType) {
            QueryEntityType qet = (QueryEntityType) entityType;
            String[] fieldStr = fieldKey.split("\\.");
            if (fieldStr.length == 1) {
                return fieldStr[0];
            }
            List<JoinEntity> entitys = qet.getJoinEntitys();
            if (!isSubEntityField(entitys, fieldStr[0])) {
                if (fieldStr.length >= 3) {
                    // 主实体下的多选基础资料
                    return fieldStr[0] + "." + fieldStr[1];
                } else {
                    return fieldStr[0];
                }
            }
            // 非主实体字段处理
            if (fieldStr.length >= 4) {
                // 分录下的多选基础资料
                return fieldStr[0] + "." + fieldStr[1] + "." + fieldStr[2];
            } else {
                // 分录字段或者单据体字段
                return fieldStr[0] + "." + fieldStr[1];
            }
        }
        StringTokenizer tokens = new StringTokenizer(fieldKey, "\\.");
        String perfix = tokens.nextToken();
        if (entityType.getProperty(perfix) instanceof EntryProp && tokens.hasMoreElements()) {
            EntryProp entryProp = (EntryProp) entityType.getProperty(perfix);
            perfix = tokens.nextToken();
            if (entryProp.getDynamicCollectionItemPropertyType().getProperty(perfix) instanceof SubEntryProp
                    && tokens.hasMoreElements()) {
                return tokens.nextToken();
            }
        }
        return perfix;
    }

    /**
     * 判断是否是子实体字段
     *
     * @return true:是非主实体字段
     */
    private boolean isSubEntityField(List<JoinEntity> entitys, String entityNumber) {
        // Matches a join entity's name or its alias.
        for (JoinEntity entity : entitys) {
            if (!entityNumber.equals(entity.getEntityName()) && !entityNumber.equals(entity.getAlias())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 卡片视图数据刷新事件
     */
    @SdkInternal
    public void rowsRefresh(final List<Map<String, Object>> updateRowData) {
        // Sends the updated rows to the card view.
        clientViewProxy.invokeControlMethod(key, "cardRowsRefresh", new Object[]{updateRowData});
    }

    @SdkInternal
    public void getPlainText(final Integer row, final String fieldKey, final List<Object> pks) {
        // Validates the field and checks decrypt permission for desensitized fields, then reveals
        // either a whole page (row -1) or the one row given by its keys.
        rearrangeListColumns(getPermListColumns());
        List<ListField> pkFields = getPkFields(getListFields());
        if (!StringUtils.isEmpty(fieldKey)) {
            List<ListField> listFields = getGetPlainTextListFields(fieldKey);
            if (listFields.isEmpty()) {
                logger.error("fieldKey not found" + fieldKey);
                return;
            }

            try {
                ListField listField = listFields.get(0);
                FilterField filterField = FilterField.create((MainEntityType) entityType, listField.getListFieldKey());
                if (null == filterField) {
                    logger.info("filterField is null. fieldKey : {}", fieldKey);
                    return;
                } else {
                    String operateType = "LIST";
                    DynamicObject dr = null;
                    boolean isDesensitizeField = false;
                    // 判断主字段是否脱敏等操作
                    IDataEntityProperty thisFieldProp = filterField.getSrcFieldProp();
                    if (thisFieldProp != null) {
                        if (!(thisFieldProp instanceof TextProp) || !((TextProp) thisFieldProp).isPassword()) {// 密码规则需要区分是否已加密，如果是已加密就被识别为脱敏字段
                            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, dr);
                        }
                        if (!isDesensitizeField && filterField.getRefProp1() != null) {
                            thisFieldProp = filterField.getRefProp1();
                            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, dr);
                        }
                        if (!isDesensitizeField && filterField.getRefProp2() != null) {
                            thisFieldProp = filterField.getRefProp2();
                            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, dr);
                        }
                    }
                    if (isDesensitizeField) {
                        String operateTerminal;
                        if (this.getView() instanceof IMobileView) {
                            operateTerminal = "MOBILE";
                        } else {
                            operateTerminal = "PC";
                        }
                        // 通过常量操作来判断当前操作是否属于 "LIST（列表查询）","REPORTLIST（报表）","BILL（单据详情）"
                        PrivacyCenterUtils.checkDecryptPermission(thisFieldProp, "LIST", operateTerminal, dr);
                    }
                }

            } catch (KDException e) {
                // Privacy permission errors become a notification; other errors propagate.
                if (PrivacyDataConstant.ERRORCODE.equals(e.getErrorCode())) {
                    this.getView().showErrorNotification(e.getMessage());
                    return;
                } else {
                    throw e;
                }
            }

            // A row of -1 asks for the whole current page, that is the rows of the current list
            // keyed startLine to startLine + pageRows - 1. The "r" sent back is the position within
            // the page, starting at 0.
            if (row == -1) {
                GridState entryState = this.getEntryState();
                int startLine = this.getStartLine();
                int endLine = startLine + entryState.getPageRows();
                ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
                ListSelectedRowCollection allListRowColl = getCurrentListAllRowCollection();
                for (ListSelectedRow pageRow : allListRowColl) {
                    if (pageRow.getRowKey() >= startLine && pageRow.getRowKey() < endLine) {
                        listRowColl.add(pageRow);
                    }
                }

                List<Object> clearVals = getPlainText(listRowColl, pkFields, listFields);

                for (int i = 0; i < clearVals.size(); i++) {
                    Object clearVal = clearVals.get(i);
                    List<Map<String, Object>> fieldstates = new ArrayList<>(3);
                    Map<String, Object> tmp = new HashMap<>(6);
                    tmp.put("v", clearVal);
                    tmp.put("r", i);
                    tmp.put("k", fieldKey);
                    fieldstates.add(tmp);
                    // Each pass has its own data map, so the client gets one setPlainText call per
                    // row, each carrying that row's value.
                    Map<String, Object> data = new HashMap<>(6);
                    data.put("fieldstates", fieldstates);
                    ((IClientViewProxy) getView().getService(IClientViewProxy.class)).invokeControlMethod(key, "setPlainText", new Object[]{data});
                }
            } else if (pks != null && !pks.isEmpty() && pkFields.size() <= pks.size()) {

                // One row given by its key values, at least as many values as there are key
                // fields.
                List<List<Object>> pkss = new ArrayList<>(3);
                pkss.add(pks);

                ListSelectedRowCollection listRowColl = getListSelectedRows(pkss, pkFields);
                List<Object> clearVals = getPlainText(listRowColl, pkFields, listFields);

                List<Map<String, Object>> fieldstates = new ArrayList<>(3);
                Map<String, Object> tmp = new HashMap<>(6);
                tmp.put("v", clearVals.size() > 0 ? clearVals.get(0) : null);
                tmp.put("r", row);
                tmp.put("k", fieldKey);
                fieldstates.add(tmp);
                Map<String, Object> data = new HashMap<>(6);
                data.put("fieldstates", fieldstates);
                ((IClientViewProxy) getView().getService(IClientViewProxy.class)).invokeControlMethod(key, "setPlainText", new Object[]{data});
            } else {
                logger.error("pks " + pks + " pkFields " + pkFields);
                return;
            }
        }
    }

    private List<ListField> getGetPlainTextListFields(String fieldKey) {
        // Finds the list field whose key, with dots changed to underscores, equals fieldKey. A
        // quantity field also brings its unit field, found by swapping the quantity name for the
        // unit name in the key.
        ListField mainListField = null;
        for (ListField field : getListFields()) {
            if (field.getKey() == null) {
                continue;
            }
            String tmpfieldKey = field.getKey().replace(".", "_");
            if (fieldKey.equals(tmpfieldKey)) {
                mainListField = field;
                break;
            }
        }
        List<ListField> listFields = new ArrayList<>(4);
        if (mainListField != null) {
            listFields.add(mainListField);
            if (mainListField.getSrcFieldProp() instanceof QtyProp) {
                QtyProp qtyProp = (QtyProp) mainListField.getSrcFieldProp();
                String relatedUnit = qtyProp.getRelatedUnit();
                if (StringUtils.isNotEmpty(relatedUnit)) {
                    String relatedUnitKey = fieldKey.replace(qtyProp.getName(), relatedUnit);
                    for (ListField field : getListFields()) {
                        if (field.getKey() == null) {
                            continue;
                        }
                        String tmpfieldKey = field.getKey().replace(".", "_");
                        if (relatedUnitKey.equals(tmpfieldKey)) {
                            listFields.add(field);
                            return listFields;
                        }
                    }
                }
            }
        }
        return listFields;
    }

    private List<Object> getPlainText(ListSelectedRowCollection listRowColl, List<ListField> pkFields, List<ListField> listFields) {
        // Queries the rows by key with key fields and the target field. If the result count
        // differs from the request and the field is not on an entry, values are matched to rows by
        // bill key; otherwise they follow the result order.
        List<Object> clearVals = new ArrayList<>(listRowColl.size());
        List<ListField> listFieldList = new ArrayList<>();
        listFieldList.addAll(pkFields);
        listFieldList.addAll(listFields);

        QueryResult qr = getQueryResult(getListModel(), listFieldList, listRowColl, false, generalFilterParameter(), true);
        ListField listField = listFields.get(0);

        if (qr.getCollection().size() != listRowColl.size() && listField.getSrcFieldProp().getParent() != null && !ORMConfiguration.isEntryEntityType(listField.getSrcFieldProp().getParent())) {
            Map<Object, Object> clearValMap = new HashMap<>();
            for (DynamicObject item : qr.getCollection()) {
                Object clearVal = getClearValue(listField, item);
                clearValMap.put(item.getPkValue(), clearVal);
            }
            for (ListSelectedRow listSelectedRow : listRowColl) {
                clearVals.add(clearValMap.get(listSelectedRow.getPrimaryKeyValue()));
            }
        } else {
            for (DynamicObject item : qr.getCollection()) {
                Object clearVal = getClearValue(listField, item);
                clearVals.add(clearVal);
            }
        }

        return clearVals;
    }

    private Object getClearValue(ListField listField, DynamicObject item) {
        // Formats the raw value with the field's column desc, the user format and the material
        // precision setting; on failure the raw value is returned.
        Object value = listField.getFieldProp().getValueFast(item);
        String mainOrg = ((MainEntityType) getEntityType()).getMainOrg();
        try {
            if (getListModel().getProvider() == null || getListModel().getProvider().getQueryBuilder() == null) {
                logger.info("getClearValue format error, priovide ： " + getListModel().getProvider());
                return value;
            }

            AbstractColumnDesc desc = listField.getColumnDesc(getListModel().getProvider()
                    .getQueryBuilder().getReturnEntityType(), mainOrg, false);
            desc.setListUserOption(this.listUserOption);
            Map<String, Object> sysParams = new HashMap<>();
            sysParams.put("ismaterialprecisionenable", FmtInfoUtils.applyMaterialPrecision());
            FormatObject format = null;
            if (InteServiceHelper_getUserFormat != null) {
                format = (FormatObject) InteServiceHelper_getUserFormat.invoke(null, RequestContext.get().getCurrUserId());
            }
            desc.setUserFormat(format);
            desc.setFormatParams(sysParams);
            if (desc instanceof TimeColumnDesc && !(value instanceof Object[])) {
                desc.getFormatParams().put("columntype", "listcolumn");
            }
            value = desc.getValue(item);
        } catch (Exception e) {
            logger.error("getUserFormat error", e);
        }
        return value;
    }

    private ListSelectedRowCollection getListSelectedRows(List<List<Object>> pkss, List<ListField> pkFields) {
        // Converts key lists to selected rows; entry and sub-entry keys need the second and third
        // values.
        ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
        for (List<Object> pks : pkss) {
            Object pkVal = billListSelection.convertPkValue(pkFields.get(0), pks.get(0));
            ListSelectedRow listRow = new ListSelectedRow(pkVal, pkFields.get(0).getSrcFieldProp() instanceof LongProp);
            if (pkFields.size() > 1) {
                ListField pkField = pkFields.get(1);
                Object newValue = billListSelection.convertPkValue(pkField, pks.get(1));
                listRow.setEntryPrimaryKeyValue(newValue);
                listRow.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
            if (pkFields.size() > 2) {
                ListField pkField = pkFields.get(2);
                Object newValue = billListSelection.convertPkValue(pkField, pks.get(2));
                listRow.setSubEntryPrimaryKeyValue(newValue);
                listRow.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
            listRowColl.add(listRow);
        }
        return listRowColl;
    }

    private List<ListField> getPkFields(List<ListField> listFields) {
        // Key fields that are valid for the main entity, taken from the given fields.
        MainEntityType entityType = (MainEntityType) getEntityType();
        return EntityTypeUtil.getValidPkFields(entityType, listFields);
    }

    /**
     * 获取前端常用数据
     */
    @SdkInternal
    public void getFeqData(final List<List<?>> myFrequent) {
        // Base data only. Loads the frequent ids under the list's show filters and sends id,
        // number, name and position, in the frequent list's order.
        if (myFrequent.isEmpty() || !(this.getEntityType() instanceof BasedataEntityType)) {
            return;
        }
        List<Object> pkIds = new ArrayList<>();
        // 存放的是序号和pkId的关系
        Map<String, Integer> pkFeq = new HashMap<>();
        int i = 0;

        for (Object flist : myFrequent) {
            if (flist instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) flist;
                Object pkId = map.get("id");
                pkIds.add(pkId);
                pkFeq.put(pkId.toString(), i++);
            }
        }
        List<Object> realPkList = TypeChange.getRealPkList(this.getEntityType(), pkIds);
        BasedataEntityType basedataEntityType = (BasedataEntityType) this.getEntityType();
        List<QFilter> qFilters = new ArrayList<>();
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
            FilterParameter listFilterParameter2 = listShowParameter.getListFilterParameter();
            qFilters.addAll(listFilterParameter2.getQFilters());
        }
        qFilters.add(new QFilter("id", "in", realPkList));
        List<BaseData> baseDatas = BaseDataQuery.queryBaseDataByFilter(basedataEntityType, qFilters.toArray(new QFilter[0]));
        Collections.sort(baseDatas, (o1, o2) -> Integer.compare(pkFeq.get(o1.getId().toString()), pkFeq.get(o2.getId().toString())));
        List<Object> list = new ArrayList<>(baseDatas.size());
        for (BaseData baseData : baseDatas) {
            List<Object> vals = new ArrayList<>();
            vals.add(baseData.getId().toString());
            vals.add(baseData.getNumber());
            vals.add(baseData.getName());
            vals.add(pkFeq.get(baseData.getId().toString()));
            list.add(vals);
        }
        clientViewProxy.invokeControlMethod(getKey(), "setFrequentData", new Object[]{list});
    }
}
