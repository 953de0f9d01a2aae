package kd.bos.list;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.property.QtyProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack,ITemplateControl {

    // 日志对象
    private static Log logger = LogFactory.getLog(BillList.class);

    // 列表交互控件的属性配置
    private ListCache listCache;

	private IListModel listModel;	

	private QFilter innerQFilter;


	/* 
	* 标识是否按旧的逻辑来运行，包括查询语句。
	* true 旧的逻辑
	* false 新逻辑
	*/
	private boolean isIncludeParent = true;

    // 控件上下文
	private ControlContext context = null;
	
	private boolean isClearSelection;
	
	/**
	 * 参数中的排序优先级最高
	 **/
	private String orderBy;
	
	/**
	 * 插件中动态过滤条件
	 **/
	private String listFilter;
	
	/**
	 * 打包时监听器，优化打包速度时专用
	 */
	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	
	/**
	 * 打包之前监听，可在此修改结果集的内容
	 */
	private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();
	
	/**
	 * 数据绑定之前的监听，可在此修改实体的属性值
	 */
	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	/**
	 * 设置过滤条件事件的监听，可对即将被查询的过滤条件进行最后的修改
	 */
	private List<SetFilterListener> setFilterListeners =  new ArrayList<>();
	
	/**
	 * 创建数据集监听器
	 */
	private List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
	
	String pageId;

    // 跟随父表展开时的分录单据体(仅适用于多级分录)
    List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();

    // selectedRows时的查询条件(不受范围影响)
    private SelectedRowCondition selectedRowCondition;


    /************************* 列表控件不可见列字段属性判断对象业务逻辑 begin******************************/
    /**
     * 判断列表控件不可见列 是否有控制者，并判断可见
     */
    private boolean isControlOwnerVisible(List<ListField> controlFieldOwnerList) {
        // True as soon as any one owner field is visible.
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
        // Null or empty owner lists count as having no visible controller.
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
        // Only fields that have a control field are grouped. The key is the controlling field's
        // list key, and fields keep their list order within each group.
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
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
		// Under the new logic, the result is the detail-grid entries plus at most one context
		// entry, the first whose key matches the entity name, ignoring case. Under the old logic
		// only the selected entry entities are used.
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
		// The descriptor is built once at registration, and every later operation-column event
		// receives that same instance.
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
		// The page id is read from the view once and cached for later calls.
		if(pageId == null) {
			pageId = this.getView().getPageId();
		}
		return pageId;
	}
	
	private void setPageCache(boolean clearPageRowCache){
		if (clearPageRowCache) {
			// The row cache is cleared first. The page size and scroll mode are then restored from
			// the bill parameters, so a refreshed list keeps its configured paging.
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
		// With clear-selection on, the grid goes back to page 1 and the selection is dropped,
		// except in lookup mode where the selection is kept. Otherwise the whole entry state is
		// cleared.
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
	private Integer loadMaxPageSize(Map<String, Object> billParam){
		if (billParam != null) {
			Object mPageSize = billParam.get("maxpagesize");
			if (mPageSize != null) {
                // The stored value must be a numeric string, since it is cast to String and
                // parsed. A missing value or missing parameters give null.
                return Integer.parseInt((String) mPageSize);
			}else{
				return null;
			}
        }else{
			return null;
		}
	}
	private boolean isScrollLoad(Map<String, Object> billParam){
		if (billParam != null) {
			Object isScrollLoad = billParam.get("isscrollload");
			if (isScrollLoad != null) {
				// A missing key or missing parameters mean scroll loading is off.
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
		IClientViewProxy clientViewProxy = (IClientViewProxy)this.view.getService(IClientViewProxy.class);
		// Clearing is done on the client through the control's "clear" method. No server-side
		// state is touched.
		clientViewProxy.invokeControlMethod(this.getKey(), "clear", new Object[0]);
	}
	
	/**
     * 设置卡片滚动条滚动到顶部
     */
    @KSMethod
	public void setCardScrollBarToTop() {
		clientViewProxy.invokeControlMethod(key, "setCardScrollBarToTop", new Object[] { true });
	}

	/**
	 * Filters added here come from show parameters, the inner filter, plug-in and designer
	 * filters, org scope, data permission and basedata control, alongside myQFilters. Filters
	 * typed by the user are not added.
	 */
	private List<QFilter> notUsersQFilters = new ArrayList<QFilter>();
    
    /**
     * 通用filter parameter
     * @return
     */
	public FilterParameter generalFilterParameter(){
		List<QFilter> myQFilters = new ArrayList<QFilter>();
		myQFilters.addAll(this.getFilterParameter().getQFilters());
		if(this.getView().getFormShowParameter() instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
			if(!listShowParameter.getListFilterParameter().getQFilters().isEmpty()) {
				notUsersQFilters.addAll(listShowParameter.getListFilterParameter().getQFilters());
			}
		}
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

        GridState state = this.getEntryState();
        //列过滤条件
        if(state.getColumnQFilter()!=null){
            // The column filter is stored in the grid state as a Base64-serialized collection of
            // QFilter and is deserialized on every call.
            myQFilters.addAll((Collection<? extends QFilter>) SerializationUtils.deSerializeFromBase64(state.getColumnQFilter()));
        }
		
		// Sort precedence is decided here in steps, each later one overriding: this.orderBy, else
		// the filter parameter's order; then the designer or cached sort in setDesignerFilter;
		// then any SetFilterListener; then the client query order; and last the grid's column sort
		// info, which always wins when it is not blank.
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
			// In lookup mode the basedata controllers are told the source is F7 instead of LIST.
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
		List<QFilter> filters = setFilterEvent.getMergeQFilters();

		// Every merged filter's property goes through checkFilterPermission. Filters that are null
		// or have a blank property are skipped rather than checked.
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

		List<FieldSort> mySortSetting = getSortSetting();
		if (!mySortSetting.isEmpty()) {
			StringBuilder orderBuilder = new StringBuilder();
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
			for (FieldSort fieldSort : mySortSetting) {
				FilterField filterField = FilterField.create(dataEntityType, fieldSort.getFieldName());
				// Each field adds "name type," and the trailing comma is removed after the loop.
				// For example, two fields a and b become "a <type>,b <type>".
				orderBuilder.append(filterField.getFullFieldName()).append(" ").append(fieldSort.getSortType().toString()).append(",");
			}
			setFilterEvent.setOrderBy(StringUtils.removeEnd(orderBuilder.toString(), ","));
		}

		// A non-empty cached field sort replaces the designer sort entirely. It uses the stored
		// field names as they are, while the designer sort resolves them through FilterField to
		// full field names.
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
		BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
		for (CreateListDataProviderListener createListDataProviderListener : this.createListDataProviderListeners) {
			createListDataProviderListener.createListDataProvider(args);
		}
		// All listeners share one args object. The provider set last is used, and the model's own
		// provider is kept when none is set.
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
        // The model is built lazily, once. Data provider listeners therefore fire only on
        // creation, while the settings below are refreshed on every call.
        if (listModel == null) {
            listModel = createListModel();
            fireCreateListDataProviderListeners(listModel);
        }
        // The init callback runs on every call that passes one, not only on the first creation.
        if (initListModel != null) {
            initListModel.accept(listModel);
        }
        listModel.setRegisterPropertyListeners(getContext().getRegisterPropertyListeners());// 设置所有监听事件到model
        listModel.setSelectFields(this.getClientQueryFilterParameter().getSelectFields());
        listModel.setSelectFieldsWithNotCompare(this.getClientQueryFilterParameter().getSelectFieldsWithNotCompare());
        listModel.setDefaultOrder(listCache.isDefaultOrder(isDefaultOrder()));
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
	 	// Before-bind listeners run before the filter is built and the query is made.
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
		FilterParameter generalFilterParameter = generalFilterParameter();
		// Only the sort order of the general filter is carried over. Its filters are not passed,
		// so the rows come from the selection in the given order.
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
		Map<String,Object> summaryResultMap = new HashMap<>();
		Set<String> lstCanNotReadFields = this.getListCanNotReadFields();
		for(SummaryResult summaryResult:summaryResults) {
			// Only SUM results reach the bottom row. Other summary types are dropped.
			if(summaryResult.getSummary() == SummaryType.SUM.getValue()) {
				// Fields the user may not read show "******" instead of the total.
				if(lstCanNotReadFields.contains(summaryResult.getFieldName())){
					summaryResultMap.put(summaryResult.getFieldName(), "******");
					continue;
				}
				//数量类型字段去除末尾的零
				FilterField field = FilterField.create((MainEntityType)this.getEntityType(), summaryResult.getFieldName());
				if(field.getFieldProp() instanceof QtyProp){
					// This changes the precision of the passed-in result itself, so a quantity
					// total such as 12.5000 is formatted as 12.5.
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
		Set<String> lstCanNotReadFields = new HashSet<>();
		// The request context user id must be numeric, because it is parsed as a long.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		PermissionService permissionService =  ServiceFactory.getService(PermissionService.class);
		FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, ShowFormHelper.getBizAppId(this.getView().getFormShowParameter()), this.getEntityType().getName());
		// When no rules are returned the set stays empty, so nothing is masked.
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
		// The result is the union of all rule DTOs, and DTOs without a rule are skipped. Starting
		// from empty collections keeps the union non-null even when there are no DTOs.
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
    
    
}
