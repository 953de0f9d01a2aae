package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {

	private ListCache listCache;

	private EntityType entityType;

	private IListModel listModel;

	private ListUserOption listUserOption;

	/** 控件属性注入时缓存的单据实体标识 */
	private String bindEntityId;

	/** 侧栏界面选中的分录，优先于getEntryEntity使用 */
	private String innerSelectEntryEntity;

	private boolean isIncludeParent = true;

	private List<Map<String, Object>> listFieldsControlColumns;

	private List<String> userSummaryFields;

	private BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = null;

	private String entryEntity;

	private List<CreateListColumnsListener> createListColumnsListenerListeners = new ArrayList<>();

	List<EntryEntityDto> detailGridEntityEntryEntities = new ArrayList<>();

	FilterParameter clientQueryFilterParameter = null;

	public FilterParameter getClientQueryFilterParameter() {
		// Read from the cache once and then kept. The setter writes both, so the field and the
		// cache stay equal.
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
		// Same lazy rule as the client filter: the first read copies the cached value.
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
		this.bindEntityId = entityId;
		this.entityId = entityId;
	}

	/**
	 * 设置表单标识，为空时忽略。
	 */
	public void setBillFormId(String billFormId) {
		if (StringUtils.isBlank(billFormId)) {
			return;
		}
		this.billFormId = billFormId;
		// Cached entity type, entry entity and model are dropped so they rebuild for the new form.
		// entityId is left unchanged.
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

		// A form id in the cache wins over the bound entity whenever the two differ. In that case
		// entityId is rewritten from that form's config. Otherwise billFormId is used only when
		// entityId is still blank.
		if (StringUtils.isNotBlank(listCache.getBillFormId())
				&& !listCache.getBillFormId().equalsIgnoreCase(this.getEntityId())) {
			// 优先使用缓存中的表单标识
			this.entityId = FormMetadataCache.getFormConfig(listCache.getBillFormId()).getEntityTypeId();
		} else if (StringUtils.isNotBlank(this.billFormId) && StringUtils.isBlank(this.entityId)) {
			this.entityId = FormMetadataCache.getFormConfig(this.billFormId).getEntityTypeId();
		}
		if (StringUtils.isBlank(this.getEntityId())) {
			throw new KDException(BosErrorCode.metaNotFound,
					new Object[] { String.format(
							ResManager.loadKDString("%s实体标识不能为空。", "BillList_0", "bos-form-core", new Object[0]),
							this.getKey()) });
		}
		// The result is kept until setBillFormId resets it. A blank id or missing metadata throws
		// KDException instead of returning null.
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
		if (StringUtils.isBlank(billFormId)) {
			throw new KDException(BosErrorCode.metaNotFound,
					new Object[] { String.format(ResManager
							.loadKDString("%s切换表单实体标识不能为空。", "BillList_2", "bos-form-core", new Object[0]), this.getKey()) });
		}
		this.setBillFormId(billFormId);
		this.listCache.setBillFormId(billFormId);
		// An empty entry entity lets initEntryEntities pick the first valid entry again. The old
		// entry list is cleared before refresh rebuilds it.
		this.listCache.setEntryEntity("");
		getContext().getEntryEntityDtos().clear();
		this.refresh();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if (e.getActionId().equalsIgnoreCase("listFieldsControl")) {
			this.setClearSelection(true);
			if (e.getReturnData() != null) {
				Map<String, Object> listConfig = (Map<String, Object>) e.getReturnData();
				listFieldsControlColumns = (List<Map<String, Object>>) listConfig.get("listFieldControl");
				userSummaryFields = (List<String>) listConfig.get("userSummaryFields");
				Map<String, Object> listOption = (Map<String, Object>) listConfig.get("listOption");
				ListUserOption newListUserOption;
				// Without a returned list option, a default option is built but neither stored nor
				// written to the show parameter.
				if (listOption != null) {
					newListUserOption = createListUserOption(listOption);
					this.listUserOption = newListUserOption;
				} else {
					newListUserOption = createListUserOption();
				}
				// The show parameter is cached again so the new user option survives later
				// requests.
				if (listOption != null && this.getView().getFormShowParameter() instanceof ListShowParameter) {
					ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
					listShowParameter.setListUserOption(newListUserOption);
					this.getView().cacheFormShowParameter();
				}
				this.bindData(null);
			}
		} else if (e.getActionId().equalsIgnoreCase("stoprefreshlist")) {
			this.bindData(null);
		}
	}

	@KSMethod
	public void refresh() {
		try (TraceSpan span = Tracer.create("billlist", "BillList.refresh")) {
			// Entry state is cleared before binding so the new bind does not reuse the old entry
			// selection.
			clearEntryState();
			bindData(null);
			if (this.isDetailEntry()) {
				autoExpandOrCloseRowDetail(new int[0], new int[0], true);
			}
		}
	}

	private void rearrangeListColumns(List<Control> permListColumns) {
		for (Control item : this.getItems()) {
			// QingView is checked first so it keeps its own items even when it is also a
			// ListGridView.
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
		BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(this);
		// Design metadata is loaded only when no args have been built yet and this control has
		// neither plain nor group columns. A cached form that differs from the bound entity also
		// forces a reload. Otherwise listeners fire only while the args are still null.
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
		// Needs beforeCreateListColumnsArgs, so it may only run after
		// fireCreateListColumnsListenerListeners.
		List<EntryEntityDto> entryEntityDtos = ViewCommonUtil.getValidEntryListByListColumn(getEntityType(), beforeCreateListColumnsArgs.getListColumns());
		getContext().setEntryEntityDtos(entryEntityDtos);
		if (StringUtils.isBlank(this.getEntryEntity())) {
			this.setEntryEntity(ViewCommonUtil.getFirstEntryEntity(getEntityType(), entryEntityDtos));
		}
	}

	private void fireCreateListColumnsListenerListeners(BillList billList) {
		beforeCreateListColumnsArgs = ViewCommonUtil.createBeforeCreateListColumnArgs(billList);
		for (CreateListColumnsListener createListColumnsListener : createListColumnsListenerListeners) {
			createListColumnsListener.createListColumns(beforeCreateListColumnsArgs);
		}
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
		if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
			String strBillList = (String) meta.get(BillList.class.getSimpleName());

			BillList list = (BillList) ControlTypes.fromJsonString(strBillList);
			// View and context must be set before the listeners fire, because the args are built
			// from this parsed list.
			list.setView(this.getView());
			list.setContext(this.getContext());
			fireCreateListColumnsListenerListeners(list);
			initEntryEntities();

			// 设置表单基础属性
			this.setPageRow(list.getPageRow());
			this.setDefaultView(list.getDefaultView());
			// setEntityId also overwrites bindEntityId, which collectPluginColumns compares
			// against the cached form id.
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

	/**
	 * Returns "" for the root entity or an unknown entry. Example: with root "bill", an entry "e1"
	 * whose parent is "bill" gives "e1". A sub-entry "s1" whose parent is "e1" also gives "e1".
	 */
	protected String buildCreateEntityName() {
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
		// A selection made in the side panel overrides the entry entity property.
		return StringUtils.isNotBlank(innerSelectEntryEntity) ? innerSelectEntryEntity : this.getEntryEntity();
	}

	protected List<EntryEntityDto> getSelectedEntryEntityDtos() {
		return ViewCommonUtil.getEntityEntryList(this.getEntityType(), getSelectdEntryEntity(),
				getContext().getEntryEntityDtos(), true);
	}

	public List<IListColumn> getShowListColumns() {
		List<IListColumn> newListColumns = getEntryListColumns();
		List<String> designListColumnKeys = getListColumnKeys(this.getListGridViewKey(),
				beforeCreateListColumnsArgs.getListColumns(), beforeCreateListColumnsArgs.getListGroupColumns());

		// The resulting key order decides each column's sequence below. A column's key is its list
		// field key with '.' replaced by '_', or else its control key.
		List<String> sortListColumnKeys = SortUtil.sortListByKeys(getUserListColumnKeys(), designListColumnKeys);
		for (IListColumn listColumn : newListColumns) {
			String key;
			if (StringUtils.isNotBlank(listColumn.getListFieldKey()))
				key = listColumn.getListFieldKey().replace('.', '_');
			else
				key = ((Control) listColumn).getKey();
			if (StringUtils.isNotBlank(key) && sortListColumnKeys.contains(key)) {
				listColumn.setSeq(sortListColumnKeys.indexOf(key));
			} else if (listColumn.getParent() instanceof ListColumnGroup
					&& sortListColumnKeys.contains(listColumn.getParent().getKey())) {
				listColumn.setSeq(sortListColumnKeys.indexOf(listColumn.getParent().getKey()));
			} else if (listColumn.getSeqColType() == SeqColumnType.EntitySeq) {
				// An entity sequence column with no key match gets -1, below every index taken
				// from the key list.
				listColumn.setSeq(-1);
			}
		}

		return ViewCommonUtil.orderBySeq(newListColumns);
	}

	private List<IListColumn> getEntryListColumns() {
		initInnerSelectEntryEntity();
		List<IListColumn> listColumns = getAllListColumns();
		return ViewCommonUtil.getEntityFields(this.getEntityType(), listColumns, this.getListFieldsControlColumns(),
				isIncludeParent ? getSelectedEntryEntityDtos() : detailGridEntityEntryEntities, isIncludeParent,
				getContext().getBlackFields());
	}

	private List<IListColumn> getAllListColumns() {
		collectPluginColumns();
		List<IListColumn> listColumns = new ArrayList<IListColumn>();
		listColumns.addAll(beforeCreateListColumnsArgs.getListColumns());
		// 设置分组列样式
		for (ListColumnGroup listColumnGroup : beforeCreateListColumnsArgs.getListGroupColumns()) {
			String listFieldKey = getListFieldKey(listColumnGroup);
			// Only the first user setting whose listFieldKey matches, ignoring case, is applied to
			// the group.
			for (Map<String, Object> listColumn : getListFieldsControlColumns()) {
				if (listFieldKey != null && listColumn.get("listFieldKey") != null
						&& listFieldKey.equalsIgnoreCase(listColumn.get("listFieldKey").toString())) {
					listColumnGroup.setUserConfigColumnSettings(listColumn);
					break;
				}
			}
		}
		ListGridView listGridView = getListGridView();
		// With no grid view, parentless columns get a null parent and an empty parent key.
		String listGridViewKey = listGridView == null ? "" : listGridView.getKey();
		for (IListColumn iListColumn : listColumns) {
			if (iListColumn.getParent() == null) {
				iListColumn.setParent(listGridView);
				iListColumn.setParentViewKey(listGridViewKey);
			}
		}
		return listColumns;
	}

	protected List<Control> getPermListColumns() {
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
			// A column whose parent is not the grid view sits in a group. Its groups are pushed
			// innermost first, so the outermost group pops first.
			if (!listGridViewKey.equals(column.getParentViewKey())) {
				// 父级不是列表视图时，将所属分组逐级推入栈中
				pushParentListColumnGroup(columnStack, listColumnGroupMap, column.getParentViewKey());
			}
		}

		List<Control> permListColumnControls = new ArrayList<>();
		Set<String> groupKeys = new HashSet<>();
		while (!columnStack.isEmpty()) {
			Control control = columnStack.pop();
			if (control instanceof IListColumn && (StringUtils.isEmpty(((IListColumn) control).getParentViewKey())
					|| listGridViewKey.equals(((IListColumn) control).getParentViewKey()))) {
				permListColumnControls.add(control);
			} else if (control instanceof ListColumnGroup
					&& listGridViewKey.equals(((ListColumnGroup) control).getParentViewKey())) {
				// A group is emitted and emptied only the first time its key is seen. Later
				// members of the same group are still attached by popChildColumns, so a group
				// split across non-adjacent columns ends up holding all of them.
				if (groupKeys.add(control.getKey())) {
					((ListColumnGroup) control).getItems().clear();
					permListColumnControls.add(control);
				}
				popChildColumns(columnStack, control, groupKeys);
			}
		}
		return permListColumnControls;
	}

	/**
	 * Pops exactly one control. This relies on the push order: the control directly below a group
	 * is always its child group or the column that caused the push.
	 */
	private void popChildColumns(Stack<Control> columnStack, Control control, Set<String> groupKeys) {
		Control childControl = columnStack.pop();
		if (childControl instanceof IListColumn && control.getKey().equals(((IListColumn) childControl).getParentViewKey())) {
			((ListColumnGroup) control).getItems().add(childControl);
		} else if (childControl instanceof ListColumnGroup
				&& control.getKey().equals(((ListColumnGroup) childControl).getParentViewKey())) {
			// A nested group is added to its parent and emptied only once. Recursion continues
			// either way, so that the column beneath it is still consumed.
			if (groupKeys.add(childControl.getKey())) {
				((ListColumnGroup) control).getItems().add(childControl);
				((ListColumnGroup) childControl).getItems().clear();
			}
			popChildColumns(columnStack, childControl, groupKeys);
		}
	}

	/**
	 * Walks up the parent keys until a key is not a known group, which happens at the grid view
	 * key.
	 */
	private void pushParentListColumnGroup(Stack<Control> columnStack,
			HashMap<String, ListColumnGroup> listColumnGroupMap, String parentViewKey) {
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
		for (Control control : parentControl.getItems()) {
			if (control instanceof TemplateTextListColumn) {
				ListTemplateTextColumnDesc templateTextDesc = new ListTemplateTextColumnDesc(control.getKey(), null, null,
						((TemplateTextListColumn) control).getTemplateTextItem());
				// Each listener captures its own desc, so every template column keeps its own
				// template item.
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
		List<Control> childItems = collectChildItems(this);
		return getListFields(childItems);
	}

	private List<Control> collectChildItems(Container parentControl) {
		List<Control> childItems = new ArrayList<Control>();
		for (Control control : parentControl.getItems()) {
			// Columns are collected without looking inside them, while other containers are
			// flattened recursively.
			if (control instanceof IListColumn) {
				control.setView(getView());
				IListColumn listColumn = (IListColumn) control;
				setListColumnContext(parentControl, listColumn);
				childItems.add(control);
			} else if (control instanceof Container) {
				control.setView(getView());
				// Only direct children of this list get it as parent. Nested containers keep their
				// existing parent.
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
		if (listColumn.getParent() == null && isListGridView(parentControl)) {
			listColumn.setParent(parentControl);
		}
		listColumn.setContext(new ListColumnContext(getContext().getBlackFields(), getContext().isSingleOrgMode()));
	}

	private List<ListField> getListFields(List<Control> childItems) {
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

			// A visible field is kept only if its entity is a configured entry and either no field
			// owns it or an owner is visible.
			if (((listField.isVisible() && controlFieldOwnerList == null)
					|| (listField.isVisible() && controlFieldOwnerList != null
							&& isControlOwnerVisible(controlFieldOwnerList)))
					&& entryEntitySet.contains(listField.getEntityName())) {
				validListFields.add(listField);
			}
			// Invisible fields in a configured entity are kept when the owner check passes or when
			// they take part in sorting.
			if (!listField.isVisible() && entryEntitySet.contains(listField.getEntityName())
					&& isHasControlOwnerOrVisible(controlFieldOwnerList)) {
				validListFields.add(listField);
			}
			// 不可见但参与排序的字段，所在实体须存在
			if (!listField.isVisible() && entryEntitySet.contains(listField.getEntityName())
					&& listField.getSortType() != SortType.NotOrder) {
				validListFields.add(listField);
			}
		}
		return validListFields;
	}

}
