/*
 * Gives one list control typed access to its share of the page cache. Objects are
 * Base64-serialised on write and deserialised afresh on each read. A missing entry reads as a
 * getter-specific default, which is never stored. Selection state is held in four row collections,
 * changed either by whole-collection puts or by row-key part updates that read, change and write
 * back. A pending map sits in front of the page cache for the two buffered counts.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.SummaryResult;
import kd.bos.form.IPageCache;
import kd.bos.list.events.ListColumnFilterCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;

/**
 * The state one list control keeps in the page cache between requests. Every value is stored
 * under "controlKey.name", so two lists on one page keep separate state. Strings, numbers and
 * booleans are stored as text, other values as Base64 of their Java serialisation.
 * <p>
 * Values are written through at once, except the data and bill counts of putDataCount and
 * putBillDataCount, which wait for {@link #savePageCache()} (their *Imdediately twins do not); reads
 * on this instance see them before that.
 */
public class ListCache {

	public enum ModifyType {
		/** Rows whose row key is already cached are kept as they are. */
		ADD,
		/** Rows whose row key is already cached are replaced. */
		UPDATE
	}

	/**
	 * These four entries are removed together by clearSelectedRows.
	 */
	private static final String SELECTED_ROWS = "selectedRows";
	private static final String CURRENT_SELECTED_ROWS = "currentSelectedRows";
	private static final String APPEND_SELECTED_ROWS = "appendSelectedRows";
	private static final String NOT_SELECTED_ROWS = "notSelectedRows";

	private final IPageCache pageCache;
	private final String controlKey;
	/** Buffered writes; a null value removes the key. */
	private final Map<String, String> pending = new LinkedHashMap<>();

	public ListCache(IPageCache pageCache, String controlKey) {
		this.pageCache = pageCache;
		this.controlKey = controlKey;
	}

	/**
	 * Entries are flushed in the order their keys were first buffered and then dropped; a buffered
	 * null removes its key.
	 */
	public void savePageCache() {
		for (Map.Entry<String, String> entry : pending.entrySet()) {
			store(entry.getKey(), entry.getValue());
		}
		pending.clear();
	}

	public String getBillFormId() {
		return read("billFormId");
	}

	public void setBillFormId(String billFormId) {
		write("billFormId", billFormId);
	}

	public String getEntryEntity() {
		return read("entryEntity");
	}

	public void setEntryEntity(String entryEntity) {
		write("entryEntity", entryEntity);
	}

	public QFilter getMainOrgQFilter() {
		return readObject("mainOrgQFilter", null);
	}

	public void setMainOrgQFilter(QFilter mainOrgQFilter) {
		// A null filter serialises to null, so passing null removes the entry.
		write("mainOrgQFilter", toBase64(mainOrgQFilter));
	}

	public QFilter getSpecialDataPermQFilter() {
		return readObject("specialDataPermQFilter", null);
	}

	public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
		write("specialDataPermQFilter", toBase64(specialDataPermQFilter));
	}

	public List<QFilter> getDataPermQFilters() {
		// Each read returns a fresh deserialised copy or a new default. Changing the result alters
		// the cache only once it is passed back to a setter.
		return readObject("dataPermQFilters", new ArrayList<>());
	}

	public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
		// The list is copied into an ArrayList before serialising, so any List implementation is
		// stored as an ArrayList; null removes the entry.
		write("dataPermQFilters", dataPermQFilters == null ? null : toBase64(new ArrayList<>(dataPermQFilters)));
	}

	public List<Long> getSelectedMainOrgIds() {
		return readObject("selectedMainOrgIds", new ArrayList<>());
	}

	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		write("selectedMainOrgIds", selectedMainOrgIds == null ? null : toBase64(new ArrayList<>(selectedMainOrgIds)));
	}

	public FieldControlRules getFieldControlRules() {
		return readObject("fieldControlRules", new FieldControlRules());
	}

	public void setFieldControlRules(FieldControlRules fieldControlRules) {
		write("fieldControlRules", toBase64(fieldControlRules));
	}

	public FilterParameter getFilterParameter() {
		return readObject("filterParameter", new FilterParameter());
	}

	public void setFilterParameter(FilterParameter filterParameter) {
		write("filterParameter", toBase64(filterParameter));
	}

	public FilterParameter getQueryFilterParameter() {
		return readObject("queryFilterParameter", new FilterParameter());
	}

	public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
		write("queryFilterParameter", toBase64(queryFilterParameter));
	}

	public FilterParameter getClientQueryFilterParameter() {
		return readObject("clientQueryFilterParameter", new FilterParameter());
	}

	public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
		write("clientQueryFilterParameter", toBase64(clientQueryFilterParameter));
	}

	/** The final general filter of the last load of a list form. */
	public void setListViewFilterParameter(FilterParameter listViewFilterParameter) {
		write("listViewFilterParameter", toBase64(listViewFilterParameter));
	}

	/** "" while nothing is stored. */
	public String getQueryType() {
		String queryType = read("queryType");
		return queryType == null ? "" : queryType;
	}

	public void setQueryType(String queryType) {
		write("queryType", queryType);
	}

	/** Field names in the column order of the row arrays the client sends back. */
	public List<String> getCachedListFields() {
		return readObject("cachedListFields", new ArrayList<>());
	}

	public void putCachedListFields(List<String> cachedListFields) {
		// The argument must not be null, since new ArrayList<>(null) throws NullPointerException.
		write("cachedListFields", toBase64(new ArrayList<>(cachedListFields)));
	}

	/** Role (number, name, billNo, billStatus, billType, mainOrgId) to field name. */
	public Map<String, String> getCachedListKeyFields() {
		return readObject("cachedListKeyFields", new HashMap<>());
	}

	public void putCachedListKeyFields(Map<String, String> cachedListKeyFields) {
		write("cachedListKeyFields", toBase64(new HashMap<>(cachedListKeyFields)));
	}

	/** Client column name ("a_b") to field name ("a.b"), from the cached list fields. */
	public Map<String, String> getFieldKeyMap() {
		// "entryentity.qty" maps from "entryentity_qty". If two fields give the same client name,
		// the later one in cached order wins.
		Map<String, String> fieldKeyMap = new HashMap<>();
		for (String field : getCachedListFields()) {
			fieldKeyMap.put(field.replace('.', '_'), field);
		}
		return fieldKeyMap;
	}

	public int getDataCount() {
		// Reads 0 when absent; stored text that is not an integer throws NumberFormatException.
		return readInt("dataCount");
	}

	public void putDataCount(int dataCount) {
		// Only buffered: getDataCount on this instance sees the value at once, but another
		// ListCache over the same page cache sees it only after savePageCache.
		buffer("dataCount", String.valueOf(dataCount));
	}

	public void putDataCountImdediately(int dataCount) {
		// Writing through also drops a buffered count. After putDataCount(5) and then
		// putDataCountImdediately(7), the cache holds 7 and savePageCache leaves it alone.
		write("dataCount", String.valueOf(dataCount));
	}

	public int getBillDataCount() {
		return readInt("billDataCount");
	}

	public void putBillDataCount(int billDataCount) {
		buffer("billDataCount", String.valueOf(billDataCount));
	}

	public void putBillDataCountImdediately(int billDataCount) {
		write("billDataCount", String.valueOf(billDataCount));
	}

	/** Summary results of the current page; their precisions format the grand totals. */
	public List<SummaryResult> getFloatBottomData() {
		return readObject("floatBottomData", new ArrayList<>());
	}

	public void putFloatBottomData(List<SummaryResult> floatBottomData) {
		write("floatBottomData", toBase64(new ArrayList<>(floatBottomData)));
	}

	public List<SummaryResult> getTotalFloatBottomData() {
		return readObject("totalFloatBottomData", new ArrayList<>());
	}

	public void putTotalFloatBottomData(List<SummaryResult> totalFloatBottomData) {
		write("totalFloatBottomData", toBase64(new ArrayList<>(totalFloatBottomData)));
	}

	/** All rows of the current list load. */
	public ListSelectedRowCollection getCurrentListAllRowCollection() {
		return getRows("currentListAllRows");
	}

	public void putCurrentListAllRowCollection(ListSelectedRowCollection rows) {
		putRows("currentListAllRows", rows);
	}

	/** The cumulative selection over all pages. */
	public ListSelectedRowCollection getCachedSelectedRows() {
		return getRows(SELECTED_ROWS);
	}

	public void putCachedSelectedRows(ListSelectedRowCollection rows) {
		putRows(SELECTED_ROWS, rows);
	}

	public ListSelectedRowCollection getCachedSelectedRowsByPart(Integer[] rowKeys) {
		return getRowsByPart(SELECTED_ROWS, rowKeys);
	}

	public void putCachedSelectedRowsByPart(ListSelectedRowCollection rows, ModifyType modifyType) {
		putRowsByPart(SELECTED_ROWS, rows, modifyType);
	}

	public void removeCachedSelectedRowsByPart(Integer[] rowKeys) {
		removeRowsByPart(SELECTED_ROWS, rowKeys);
	}

	/** The selection on the current page. */
	public ListSelectedRowCollection getCurrentCachedSelectedRows() {
		return getRows(CURRENT_SELECTED_ROWS);
	}

	public void putCurrentCachedSelectedRows(ListSelectedRowCollection rows) {
		putRows(CURRENT_SELECTED_ROWS, rows);
	}

	public ListSelectedRowCollection getCurrentCachedSelectedRowsByPart(Integer[] rowKeys) {
		return getRowsByPart(CURRENT_SELECTED_ROWS, rowKeys);
	}

	public void putCurrentCachedSelectedRowsByPart(ListSelectedRowCollection rows, ModifyType modifyType) {
		putRowsByPart(CURRENT_SELECTED_ROWS, rows, modifyType);
	}

	public void removeCurrentCachedSelectedRowsByPart(Integer[] rowKeys) {
		removeRowsByPart(CURRENT_SELECTED_ROWS, rowKeys);
	}

	/** Rows selected while rolling or scrolling loads more rows. */
	public ListSelectedRowCollection getAppendCachedSelectedRows() {
		return getRows(APPEND_SELECTED_ROWS);
	}

	public void putAppendCachedSelectedRows(ListSelectedRowCollection rows) {
		putRows(APPEND_SELECTED_ROWS, rows);
	}

	/** Rows excluded from a select-all. */
	public ListSelectedRowCollection getCachedNotSelectedRows() {
		return getRows(NOT_SELECTED_ROWS);
	}

	public void putCachedNotSelectedRows(ListSelectedRowCollection rows) {
		putRows(NOT_SELECTED_ROWS, rows);
	}

	public void clearSelectedRows() {
		// Only the four selection entries are removed; currentListAllRows and all other state
		// stay.
		for (String name : new String[] { SELECTED_ROWS, CURRENT_SELECTED_ROWS, APPEND_SELECTED_ROWS, NOT_SELECTED_ROWS }) {
			write(name, null);
		}
	}

	public boolean getCardSelectStatus() {
		// Missing reads as false, since Boolean.parseBoolean(null) is false.
		return Boolean.parseBoolean(read("cardSelectStatus"));
	}

	public void putCardSelectStatus(Boolean cardSelectStatus) {
		write("cardSelectStatus", cardSelectStatus == null ? null : cardSelectStatus.toString());
	}

	/** The cached multi-select setting, else the control's own. */
	public boolean isMulti(boolean controlDefault) {
		return readBoolean("multi", controlDefault);
	}

	/** The cached default-order setting, else the control's own. */
	public boolean isDefaultOrder(boolean controlDefault) {
		return readBoolean("defaultOrder", controlDefault);
	}

	public String getRouteKey() {
		return read("routeKey");
	}

	public String getArchiveKey() {
		return read("archiveKey");
	}

	/** A cached sort that replaces the designer sort when not empty. */
	public List<FieldSort> getFieldSortConfig() {
		return readObject("fieldSortConfig", new ArrayList<>());
	}

	/** Plug-in filters per client column name. */
	public Map<String, ListColumnFilterCollection> getAppendingListColumnFilters() {
		return readObject("appendingListColumnFilters", new HashMap<>());
	}

	public void setAppendingListColumnFilters(Map<String, ListColumnFilterCollection> filters) {
		write("appendingListColumnFilters", toBase64(new HashMap<>(filters)));
	}

	private ListSelectedRowCollection getRows(String name) {
		return readObject(name, new ListSelectedRowCollection());
	}

	private void putRows(String name, ListSelectedRowCollection rows) {
		// The rows are copied into a fresh ListSelectedRowCollection, so the stored value has that
		// exact type whatever collection is passed.
		ListSelectedRowCollection copy = new ListSelectedRowCollection();
		copy.addAll(rows);
		write(name, toBase64(copy));
	}

	private ListSelectedRowCollection getRowsByPart(String name, Integer[] rowKeys) {
		// Duplicate keys in the argument collapse, and the result keeps cached order rather than
		// the order of rowKeys.
		Set<Integer> keys = new HashSet<>(Arrays.asList(rowKeys));
		ListSelectedRowCollection part = new ListSelectedRowCollection();
		for (ListSelectedRow row : getRows(name)) {
			if (keys.contains(row.getRowKey())) {
				part.add(row);
			}
		}
		return part;
	}

	private void removeRowsByPart(String name, Integer[] rowKeys) {
		Set<Integer> keys = new HashSet<>(Arrays.asList(rowKeys));
		// Unknown keys are ignored, and the whole collection is rewritten even when nothing
		// matched.
		ListSelectedRowCollection rows = getRows(name);
		rows.removeIf(row -> keys.contains(row.getRowKey()));
		putRows(name, rows);
	}

	private void putRowsByPart(String name, ListSelectedRowCollection part, ModifyType modifyType) {
		// Take cached keys 1 and 2 and a part with keys 2 and 3. ADD keeps the old row 2 and
		// appends 3, while UPDATE replaces row 2 in place. A key repeated within the part is
		// appended once, and later copies then follow modifyType.
		ListSelectedRowCollection rows = getRows(name);
		for (ListSelectedRow row : part) {
			int index = indexOfRowKey(rows, row.getRowKey());
			if (index < 0) {
				rows.add(row);
			} else if (modifyType == ModifyType.UPDATE) {
				rows.set(index, row);
			}
		}
		putRows(name, rows);
	}

	private static int indexOfRowKey(ListSelectedRowCollection rows, int rowKey) {
		// Returns the index of the first row with the key, or -1 when none has it.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getRowKey() == rowKey) {
				return i;
			}
		}
		return -1;
	}

	private String cacheKey(String name) {
		// For control key "billlistap", the data count lives at "billlistap.dataCount".
		return controlKey + "." + name;
	}

	private String read(String name) {
		String key = cacheKey(name);
		// The check uses containsKey rather than get, so a buffered null hides the stored value
		// and reads as absent.
		return pending.containsKey(key) ? pending.get(key) : pageCache.get(key);
	}

	private int readInt(String name) {
		String value = read(name);
		return value == null ? 0 : Integer.parseInt(value);
	}

	private boolean readBoolean(String name, boolean defaultValue) {
		// Absent gives the default; any text other than "true", case ignored, reads as false.
		String value = read(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	@SuppressWarnings("unchecked")
	private <T> T readObject(String name, T defaultValue) {
		String value = read(name);
		// The cast is unchecked, so a stored value of another type surfaces as a
		// ClassCastException in the caller.
		return value == null ? defaultValue : (T) SerializationUtils.deSerializeFromBase64(value);
	}

	private void write(String name, String value) {
		String key = cacheKey(name);
		// Dropping the buffered value first stops a later savePageCache from overwriting this
		// write with an older value.
		pending.remove(key);
		store(key, value);
	}

	private void buffer(String name, String value) {
		pending.put(cacheKey(name), value);
	}

	private void store(String key, String value) {
		if (value == null) {
			pageCache.remove(key);
		} else {
			pageCache.put(key, value);
		}
	}

	private static String toBase64(Object value) {
		// Null stays null, which lets each setter express removal.
		return value == null ? null : SerializationUtils.serializeToBase64(value);
	}
}
