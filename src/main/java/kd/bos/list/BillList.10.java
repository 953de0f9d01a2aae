package kd.bos.list;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AmountPrecision;
import kd.bos.entity.datamodel.DecimalPrecision;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IntegerPrecision;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.param.BillParam;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.ScrollListEvent;
import kd.bos.form.events.ScrollListListener;
import kd.bos.list.events.ListColumnFilter;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListHyperLinkClickListener;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.ListRowSortEvent;
import kd.bos.list.events.QueryExceedMaxCountEvent;
import kd.bos.list.events.QueryExceedMaxCountListener;
import kd.bos.list.events.QueryRealCountEvent;
import kd.bos.list.events.QueryRealCountListener;
import kd.bos.list.events.QuerySumDataEvent;
import kd.bos.list.events.QuerySumDataListener;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {

	private static Log logger = LogFactory.getLog(BillList.class);

	private ListCache listCache;// 列表缓存

	private FilterCondition filter;

	private List<BeforeBindDataListener> beforeBindDataListeners = new ArrayList<>();

	private List<QueryExceedMaxCountListener> queryExceedMaxCountListeners = new ArrayList<>();

	private List<QueryRealCountListener> queryRealCountListeners = new ArrayList<>();

	private List<QuerySumDataListener> querySumDataListeners = new ArrayList<>();

	private List<ScrollListListener> scrollListListeners = new ArrayList<>();

	/**
	 * 设置表格指定行的字段值
	 *
	 * @param key      字段的标识
	 * @param rowIndex 行索引
	 * @param v        字段值
	 */
	@SdkInternal
	public void setCellFieldValue(String key, int rowIndex, Object v) {
		IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		clientViewProxy.setEntryFieldValue(this, key, rowIndex, v);
	}

	@SdkInternal
	public void getRowData(int start, int limit) {

		// Scroll requests whose start index is 10000 or more are dropped. No state is updated, no
		// listener fires and no rows are sent to the client.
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
		if (filter == null || filter.isEmpty()) {
			return;
		}

		boolean isReset = false;
		// Only the first entry decides reset mode. An empty Value list means the column's filter
		// was cleared, and that applies to every entry in the request.
		if (filter.get(0).get("Value").isEmpty()) {
			isReset = true;
		}

		// The first entry names the column just changed. Plugin filter listeners are keyed by this
		// name.
		String currentFieldName = filter.get(0).get("FieldName").get(0).toString();

		Map<String, ListColumnFilterCollection> appendingListColumnFilters = getListCache()
				.getAppendingListColumnFilters();
		callListRowFilterListener(filter, isReset, currentFieldName, appendingListColumnFilters);

		List<Map<String, List<Object>>> newFilter = new ArrayList<>();
		GridState state = this.getEntryState();
		// Column conditions from earlier requests are kept Base64-serialized in the grid state.
		// Each request therefore adds to, or removes from, the accumulated set.
		if (state.getOldCondition() != null) {
			newFilter = (List<Map<String, List<Object>>>) SerializationUtils
					.deSerializeFromBase64(state.getOldCondition());
		}

		addOrDeleteCurrentFilter(filter, isReset, newFilter);

		// An empty set is stored as null rather than as an empty list.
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
		// In lookup mode the current selection survives a column filter change. Otherwise it is
		// cleared before rebinding.
		if (!this.getContext().isLookup()) {
			clearSelection();
		}
		bindData(null, true);
	}

	private void appendPluginFilter(Map<String, ListColumnFilterCollection> appendingListColumnFilters,
			List<Map<String, List<Object>>> mergeFilters, FilterObject filterObject, Map<String, List<Object>> map) {

		String orgFieldName = map.get("FieldName").get(0).toString();
		String newFieldName = orgFieldName;
		// The "itemclassprop_" prefix is removed before the column name is resolved. The plugin
		// collection is still looked up by the original, unstripped name.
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
		// The helper returns true only when the plugin collection is non-null and holds at least
		// one column filter, despite its name. Only in that case are the plugin rows merged in.
		if (isListColumnFilterCollectionEmpty(listColumnFilterCollection)) {

			List<Object> leftList = new ArrayList<>(1);
			List<Object> rightList = new ArrayList<>(1);
			List<Object> logicList = new ArrayList<>(1);

			// The column's own condition opens a group and ORs into the plugin rows. The last
			// plugin row closes the group and ANDs with whatever follows. For column A and plugin
			// rows P1 and P2 this gives (A OR P1 … P2) AND next.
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
			// These puts change the maps held in the cached plugin collection itself. The same
			// maps are written back to the list cache later.
			listColumnListMapFilters.get(index).put("Right", rightList);
			listColumnListMapFilters.get(index).put("Logic", lastRowLogicList);
			mergeFilters.addAll(listColumnListMapFilters);
		}

		// This walks every entry merged so far, not just the ones added by this call. Each filter
		// field is registered on the shared FilterObject.
		for (Map<String, List<Object>> mergeFilter : mergeFilters) {
			FilterField filterField = FilterField.create((MainEntityType) this.getEntityType(),
					mergeFilter.get("FieldName").get(0).toString());
			filterObject.addField(filterField);
		}
	}

	private void addOrDeleteCurrentFilter(List<Map<String, List<Object>>> filter, boolean isReset,
			List<Map<String, List<Object>>> newFilter) {

		// Any stored condition on the same field is removed first, so each field has at most one
		// entry. On reset the field is only removed and nothing is re-added.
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
		if (!isReset) {
			// The compare id is matched against CompareTypeEnum ids. If nothing matches, listeners
			// receive a null compare type.
			CompareTypeEnum foundCompareTypeEnum = null;
			for (CompareTypeEnum compareTypeEnum : CompareTypeEnum.values()) {
				if (filter.get(0).get("Compare").get(0).toString().equals(compareTypeEnum.getId())) {
					foundCompareTypeEnum = compareTypeEnum;
					break;
				}
			}
			// Only the first value is passed to listeners. The Value list is non-empty here
			// because this is not a reset.
			String value = filter.get(0).get("Value").get(0).toString();
			ListRowFilterEvent listRowFilterEvent = doCallListRowFilterListener(currentFieldName, foundCompareTypeEnum,
					value);
			// Whatever collection the listeners leave on the event replaces the plugin filters for
			// this column.
			appendingListColumnFilters.put(currentFieldName, listRowFilterEvent.getListColumnFilterCollection());
		} else {
			// On reset, listeners get a filter with null compare and value, and the column's
			// plugin filters are dropped.
			doCallListRowFilterListener(currentFieldName, null, null);
			appendingListColumnFilters.remove(currentFieldName);
		}
	}

	private ListRowFilterEvent doCallListRowFilterListener(String currentFieldName, CompareTypeEnum foundCompareTypeEnum,
			String value) {
		ListRowFilterEvent listRowFilterEvent = new ListRowFilterEvent(this,
				new ListColumnFilter(currentFieldName, foundCompareTypeEnum, value));
		for (Consumer<ListRowFilterEvent> listRowFilterListener : this.listRowFilterListeners) {
			listRowFilterListener.accept(listRowFilterEvent);
		}
		return listRowFilterEvent;
	}

	private boolean isListColumnFilterCollectionEmpty(ListColumnFilterCollection listColumnFilterCollection) {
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

	/**
	 * Carries the cancel flag and count out of the listener callback, which runs inside the model
	 * initialisation lambda.
	 */
	static class QueryCountListenerResult {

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

	private int queryRealCount() {
		// When the system property billList.hideCount is "true", no count query runs. The maximum
		// return size is reported instead.
		if (Boolean.getBoolean("billList.hideCount")) {
			return this.getMaxReturnData();
		}

		QueryCountListenerResult fireQueryRealCountListenerResult = new QueryCountListenerResult();
		IListModel model = initQueryCountContext(fireQueryRealCountListenerResult,
				(t, q) -> fireQueryRealCountListener(t, q));

		// A listener that cancels supplies the count itself, and the model query is skipped.
		if (fireQueryRealCountListenerResult.isCancel()) {
			return fireQueryRealCountListenerResult.getDataCount();
		}

		return model.getRealCount();
	}

	private IListModel initQueryCountContext(QueryCountListenerResult fireQueryRealCountListenerResult,
			BiConsumer<IListModel, QueryCountListenerResult> triggerFunction) {
		// Columns are rearranged by permission before listeners see the model, so they observe the
		// permitted column set.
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
		// The listener's exceed flag and count are applied only when it cancels the default
		// handling.
		if (queryExceedMaxCountEvent.isCancel()) {
			this.setExceedMaxCount(queryExceedMaxCountEvent.isExceedMaxCount(), queryExceedMaxCountEvent.getDataCount());
		}
	}

	private IListModel initSelectFields(Consumer<IListModel> initListModel, Consumer<IListModel> setListFields) {

		// Before-bind listeners run first so they can adjust the list before the pager and model
		// are set up.
		BeforeBindDataEvent beforeBindDataEvent = new BeforeBindDataEvent(this);
		for (BeforeBindDataListener beforeBindDataListener : beforeBindDataListeners) {
			beforeBindDataListener.beforeBindData(beforeBindDataEvent);
		}

		this.setPager();

		// The page id and control key are registered with PageRowCacheUtils before the model is
		// built.
		PageRowCacheUtils.initTouch();
		PageRowCacheUtils.setPageId(this.getPageId());
		PageRowCacheUtils.setControlKey(this.getKey());

		IListModel model = this.getListModel(initListModel);
		// Field control rules are attached only when more than one main organisation is selected.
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

		int realcount = this.queryRealCount();

		// The tip is shown only when the real count exceeds the count the client already has.
		// Otherwise the client is told to hide it.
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
		
		List<SummaryResult> summaryResults = listCache.getTotalFloatBottomData();
		List<SummaryResult> pageSummaryResults = listCache.getFloatBottomData();
		// Totals are computed once and cached. Later calls reuse the cached results and only
		// resend them.
		if (summaryResults.isEmpty()) {
			// Page summary precisions are collected by field name so totals are formatted like the
			// page rows. Only the computed result is taken from the total query.
			Map<String, NumberPrecision> numberPrecisionMap = new HashMap<>(16);
			for (SummaryResult summaryResult : pageSummaryResults) {
				numberPrecisionMap.put(summaryResult.getFieldName(), summaryResult.getNumberPrecision());
			}
			QuerySumDataEvent querySumDataEvent = new QuerySumDataEvent(this);
			// Sum listeners run before the summary query.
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
		List<Control> childItems = new ArrayList<>();
		IListModel model = this.initSelectFields(t -> {
			rearrangeListColumns(this.getPermListColumns());

			List<Control> collectChildItems = collectChildItems(this);

			childItems.addAll(collectChildItems);
			List<String> summaryFieldList = new ArrayList<>(Arrays.asList(summaryFields));

			for (Control control : childItems) {
				// A matching decimal column is switched to summary mode. Its key is removed so
				// only unmatched field names remain in the list.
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
			}
		}, t -> t.setListFields(this.getListFields(childItems)));

		List<SummaryResult> summaryResults = model.getSummaryResults();

		return summaryResults;
	}

	private int getMaxReturnData() {
		BillParam billParam = ParameterHelper.getBillParam(this.getEntityType().getName());
		// With no bill parameter or overall parameter the limit is 100000. A configured value
		// above that is capped, so 250000 becomes 100000.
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
		IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		List<Object> list = new ArrayList<>();
		list.add(expandArray);
		list.add(foldArray);
		list.add(isOtherFold);
		clientViewProxy.invokeControlMethod(this.getKey(), "expandOrCloseRowDetail", new Object[] { list });
	}

	private List<Consumer<ListRowSortEvent>> listRowSortListeners = new ArrayList<>();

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

	private static Method InteServiceHelper_getUserFormat;

	static {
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
		ListSelectedRow currentRow = null;
		ListSelectedRowCollection collection = this.getCurrentListAllRowCollection();
		for (ListSelectedRow row : collection) {
			// The row is matched by row key against rowIndex. If no row matches, the event carries
			// a null current row.
			if (row.getRowKey() == rowIndex) {
				currentRow = row;
				break;
			}
		}

		return new BillListHyperLinkClickEvent(this, fieldName, rowIndex, currentRow);
	}

	public void setScrollLoad(Boolean isScrollLoad) {
		this.getEntryState().setScrollLoad(isScrollLoad);
	}

	public Boolean isScrollLoad() {
		return this.getEntryState().isScrollLoad();
	}
}
