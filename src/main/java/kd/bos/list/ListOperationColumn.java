package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A column that renders operation links on every row. Each item carries at least "key" (the
 * operation key) and "name" (the link text).
 */
public class ListOperationColumn extends AbstractListColumn {

	private List<Map<String, Object>> operationColItems = new ArrayList<>();

	public List<Map<String, Object>> getOperationColItems() {
		return operationColItems;
	}

	public void setOperationColItems(List<Map<String, Object>> operationColItems) {
		// The list is stored as given, so later changes by the caller show in this column.
		this.operationColItems = operationColItems;
	}
}
