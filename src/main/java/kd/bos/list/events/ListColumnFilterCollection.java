package kd.bos.list.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.LogicOperate;

/**
 * Extra filters a plug-in adds for one column. Row i of the scheme rows belongs to filter i; the
 * rows are ORed together and the list closes the group on the last row.
 */
public class ListColumnFilterCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ListColumnFilter> listColumnFilters = new ArrayList<>();
	private final List<Map<String, List<Object>>> listColumnListMapFilters = new ArrayList<>();

	public void addListColumnFilter(ListColumnFilter filter) {
		listColumnFilters.add(filter);
		// One scheme row per filter, added in step with listColumnFilters so row i belongs to
		// filter i.
		Map<String, List<Object>> row = new HashMap<>();
		// Every cell is a one-element list; a null field name, compare id or value stays as a null
		// element.
		row.put("FieldName", single(filter.getFieldName()));
		row.put("Compare", single(filter.getCompareType() == null ? null : filter.getCompareType().getId()));
		row.put("Value", single(filter.getValue()));
		// Left and Right brackets are empty strings, and every row's Logic is OR.
		row.put("Left", single(""));
		row.put("Right", single(""));
		row.put("Logic", single(LogicOperate.OR.getValue()));
		listColumnListMapFilters.add(row);
	}

	public List<ListColumnFilter> getlistColumnFilters() {
		return listColumnFilters;
	}

	public List<Map<String, List<Object>>> getListColumnListMapFilters() {
		return listColumnListMapFilters;
	}

	private static List<Object> single(Object value) {
		// A plain ArrayList rather than an immutable single-element list, so cells stay
		// modifiable.
		List<Object> list = new ArrayList<>(1);
		list.add(value);
		return list;
	}
}
