package kd.bos.list;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.LongProp;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.AbstractGrid;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {
	
	private boolean isRollLoading = false;

	private ListCache listCache;
	private BillListSelection billListSelection;

	private List<Consumer<ListRowSelectAllEvent>> listRowSelectAllListeners = new ArrayList<>();

	private List<ListRowClickListener> listRowDoubleClickListeners = new ArrayList<>();
	// 当前列表下全部行数据
	ListSelectedRowCollection currentListAllRowCollection;
	// 新添加的行选择数据用来触发ListRowClick事件
	private ListSelectedRowCollection selectedRowCollection;

	@SdkInternal
	public void restoreSelection( String excludeItem) {
		// Keeps every cached row whose string form differs from excludeItem. excludeItem must not
		// be null, because equals is called on it.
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
		ListSelectedRowCollection listSelectedRowCollection = listCache.getCachedSelectedRows();
		ListSelectedRowCollection newListSelectedRowCollection = new ListSelectedRowCollection();
		// An empty cache returns before anything is rewritten, so selectedRowCollection keeps its
		// previous value.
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
		// Outside multi-select, or when the grid state carries "isRollLoading", no row keys are
		// returned and the current-page cache is overwritten with an empty collection.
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
		// Later ListRowClick events carry this filtered full selection.
		this.selectedRowCollection = newListSelectedRowCollection;
		return pkRowKeys;
	}

	/***
	 * 根据等值表达式对已选数据进行取舍
	 */
	private List<Integer> cacheScrolledSelection(Function<ListSelectedRow, Boolean> compareFunction,List<Integer> rowKeys) {
		ListSelectedRowCollection listSelectedRowCollection = listCache.getCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
		ListSelectedRowCollection newListSelectedRowCollection = new ListSelectedRowCollection();
		if(listSelectedRowCollection.isEmpty()){
			return new ArrayList<>();
		}
		// When the part holds at least three rows and its final two share a primary key, the
		// filter runs over the whole cached selection instead of only the part for rowKeys.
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
		// Current-page rows are read only while roll loading, or in multi-select with no
		// "isRollLoading" grid state. In any other case the returned keys are empty and the branch
		// at the empty check clears the part.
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
		// If no current-page row survives the filter, every key in rowKeys is dropped from both
		// caches, not only the rejected ones. Otherwise only the rejected keys are dropped and the
		// survivors are written back with UPDATE.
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
		ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
		// Sort keys are compared as strings, and the sorted result replaces the cached selection.
		ListSelectedRowCollection sortedNewListSelectRowCollection = SortUtil.getSortedNewListSelectRowCollection(cachedSelectedRows, sortKeys,t->t.toString());
		listCache.putCachedSelectedRows(sortedNewListSelectRowCollection);
		return sortedNewListSelectRowCollection;
	}

	public void selectPageAllRows() {
		GridState entryState = getEntryState();
		// Page-wide selection only applies when the page size is at least 10000. Smaller pages
		// return without changing any state.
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
		int startLine;
		if (entryState.getCurrentPageIndex()<=1) {
			startLine = 0;
		} else {
			// Page 3 with 10000 rows per page starts at line 20000. Page indexes 0 and 1 both
			// start at 0.
			startLine = (entryState.getCurrentPageIndex()-1)*entryState.getPageRows();
		}
		ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
		querySelectedAllRowsBatchData(listSelectedRowCollection, startLine, 10000, entryState.isSelectAllRows());
		return listSelectedRowCollection;
	}

	public void clearPageSelection() {
		GridState entryState = getEntryState();
		// Same 10000-row threshold as selectPageAllRows, so clearing is a no-op on smaller pages.
		if (entryState.getPageRows()<10000) {
			return;
		}
		entryState.setSelectPageAllRows(false);
		initSelectedRows(new ListSelectedRowCollection(), null, queryFullScrollPageRows(entryState));
		listCache.savePageCache();
		invokeSelectedRows();
	}

	public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		addSelectedRow(listSelectedRowCollection);
		// rowKeys must not be empty. The event carries the first new row, or null when none was
		// resolved.
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0), getEntryState().getCurrentPageIndex(), this.selectedRowCollection, listSelectedRowCollection.isEmpty()?null:listSelectedRowCollection.get(0));
		triggerRowClick(listRowClickEvent);
	}

	private void addSelectedRow(ListSelectedRowCollection listSelectedRowCollection) {
		// Multi-select merges the new rows into the part caches. Single select replaces the whole
		// cached selection with them.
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
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		// In merged-row mode rows match on primary key alone, so clearing one row deselects every
		// row that shares its key. Otherwise the full keyString must match.
		boolean isMergeRow = getListUserOption().isMergeRow(getView().getFormShowParameter().getCustomParams());
		Set<String> keyStringList = new HashSet<>(16);
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			keyStringList.add(isMergeRow ? listSelectedRow.getPrimaryKeyValue().toString() : listSelectedRow.keyString());
		}
		// On a mobile list this flag is set and nothing here resets it, so later scrolled clears
		// on this instance also use the append cache.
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
		ListSelectedRowCollection listSelectedRowCollection = billListSelection.getRowSelection(rowKeys, rowDatas);
		addSelectedRow(listSelectedRowCollection);
		ListRowClickEvent listRowClickEvent = new ListRowClickEvent(this, rowKeys.get(0), getEntryState().getCurrentPageIndex(), this.selectedRowCollection, listSelectedRowCollection.isEmpty()?null:listSelectedRowCollection.get(0));
		for (ListRowClickListener l : listRowDoubleClickListeners) {
			l.listRowDoubleClick(listRowClickEvent);
		}
	}

	@SdkInternal
	public void selectAllRows() {
		GridState entryState = getEntryState();
		entryState.setSelectAllRows(true);
		entryState.setHasAllRows(false);
		// Select-all starts with an empty not-selected cache, so exclusions from an earlier
		// select-all do not carry over.
		listCache.putCachedNotSelectedRows(new ListSelectedRowCollection());
		ListRowSelectAllEvent listRowSelectAllEvent = new ListRowSelectAllEvent(this);
		for (Consumer<ListRowSelectAllEvent> listRowSelectAllListener : listRowSelectAllListeners) {
			listRowSelectAllListener.accept(listRowSelectAllEvent);
		}
		// 触发行单击事件
		ListSelectedRowCollection listSelectedRowCollection = getSelectedRows();
		// Only in lookup mode is a row click fired after select-all, with row key -1 since no
		// single row was clicked.
		if (getContext().isLookup()) {
			// 全选后，取currentSelectedRow，主动触发一次RowClick事件
			ListSelectedRow currentListSelectedRow = getCurrentSelectedRow(getCurrentListAllRowCollection(), entryState.getCurrentPageIndex());
			ListRowClickEvent evt = new ListRowClickEvent(this, -1, entryState.getCurrentPageIndex(), listSelectedRowCollection, currentListSelectedRow);
			triggerRowClick(evt);
		}
		invokeSelectedRows(false);
		savePageCache();

	}

	@SdkInternal
	public void previous() {
		GridState entryState = getEntryState();
		// The scroll window goes back to start 0 and limit 1000, so the new page loads from its
		// top.
		resetScrollState(entryState);
		int currentPageIndex = entryState.getCurrentPageIndex() - 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		firePagerClick(currentPageIndex, entryState.getPageRows());
		bindData(null, false);
	}

	private void resetScrollState(GridState entryState) {
		entryState.setScrollStart(0);
		entryState.setScrollLimit(1000);
	}

	/**
	 * 当前列表下全部行数据
	 */
	public ListSelectedRowCollection getCurrentListAllRowCollection()
	{
		// Tries the field first, then the cache, then falls back to an empty collection. The
		// result is never null.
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
		// The second PK field, when present, identifies the entry row. It is set only if the row
		// type has that property, and the entry key is the name of the field's parent property.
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
		// The third PK field, when present, identifies the sub-entry row, under the same rule as
		// the entry key.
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

	/**
	 * Pairs the key used to read the PK from a row with the list field used to convert that value.
	 */
	static class PkFieldModel {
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
		List<ListField> pkFields = getListModel().getProvider().getPKFields();
		// Row keys are numbered on from the start line. A start line of 20 gives 20, 21, 22 and so
		// on.
		int rowIndex = getStartLine();
		ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
		if(rowCollection == null)
		{
			return listSelectedRows;
		}
		// If the rows lack the first PK field, no selection rows can be built, so an empty
		// collection is returned.
		if (!EntityTypeUtil.isContainPropertyName(rowCollection.getDynamicObjectType(),  pkFields.get(0).getFieldName())) {
			return listSelectedRows;
		}
		Map<String, String> keyMap = EntityTypeUtil.getKeyFields((MainEntityType) getEntityType());
		PkFieldModel pkFieldModel = createPkFieldModel(pkFields);
		for (DynamicObject row : rowCollection) {
			ListSelectedRow listSelectedRow = null;
			Object value = row.get(pkFieldModel.getPkKey());
			Object newValue = billListSelection.convertPkValue(pkFieldModel.getPkField(), value);
			// For a query entity the row PK comes from the edit entity, and the main entity PK is
			// stored separately.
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
			Map<String, String> cachedFieldKeys = getExistsFieldKeys(keyMap, rowCollection.getDynamicObjectType());
			fillListSelectedRow(keyMap, row, listSelectedRow, cachedFieldKeys);
			listSelectedRow.setRowKey(rowIndex++);
			listSelectedRow.setPageIndex(getEntryState().getCurrentPageIndex());
			listSelectedRows.add(listSelectedRow);
		}
		return listSelectedRows;
	}

	private Map<String, String> getExistsFieldKeys(Map<String, String> keyMap, DynamicObjectType dynamicObjectType) {
		Map<String, String> existsFieldKeys = new HashMap<>(16);
		for (Map.Entry<String, String> entry : keyMap.entrySet()) {
			String fullKey = entry.getValue();
			// A value such as "org.number" is kept only when its first segment "org" exists on the
			// row type. It maps to that segment.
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
				// A dotted value reads the property after the dot from the referenced object. A
				// null reference leaves the number unset.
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
				// The bill type and main org are read as longs from the field key plus "_id".
				listSelectedRow.setBillTypeID(row.getLong(fieldKey + "_id"));
				break;
			case "mainOrgId":
				listSelectedRow.setMainOrgId(row.getLong(fieldKey + "_id"));
				break;
			// Keys other than the six handled ones are ignored.
			default:
				continue;
			}
		}
	}

	private PkFieldModel createPkFieldModel(List<ListField> pkFields) {
		ListField pkField = pkFields.get(0);
		String pkKey = "";
		if (getEntityType() instanceof QueryEntityType) {
			QueryEntityType qet = (QueryEntityType)getEntityType();
			String editEntityName = qet.getEditEntityAliasName();
			for (ListField lf : pkFields) {
				// Picks the PK field of the edit entity alias and falls back to the first PK field
				// when none matches.
				if (editEntityName.equals(lf.getEntityName())) {
					pkField = lf;
					break;
				}
			}
			// When the edit entity is the query's own entity the PK is read by field name,
			// otherwise by list key.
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
		// Reads from line 0 for the full cached data count.
		return queryAllData(true, false, 0, listCache.getDataCount());
	}

	/**
	 * 分批获取当前查询条件下的显示集合
	 */
	@SdkInternal
	public QueryResult queryBatchData(int start, int batchSize) {
		// This overload always queries with forExport set to true.
		return queryAllData(true, false, start, batchSize);
	}

	/**
	 * 分批获取当前查询条件下的显示集合
	 */
	@SdkInternal
	public QueryResult queryBatchData(boolean forExport, int start, int batchSize) {
		return queryAllData(forExport, false, start, batchSize);
	}

}
