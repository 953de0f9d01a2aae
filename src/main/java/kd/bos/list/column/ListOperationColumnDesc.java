/*
 * Supplies the cell value of an operation column: every row gets the same list of operation item
 * maps, the one passed in at construction, whatever the row's data.
 */
package kd.bos.list.column;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * Renders the operation items of an operation column on every row.
 */
public class ListOperationColumnDesc extends AbstractColumnDesc {

	private final List<Map<String, Object>> operationColItems;

	public ListOperationColumnDesc(String key, String fieldName, IDataEntityProperty fieldProp,
			List<Map<String, Object>> operationColItems) {
		super(key, fieldName, fieldProp);
		this.operationColItems = operationColItems;
	}

	/**
	 * The row is ignored, even when it is null; each call returns the same list instance, so a
	 * change to it shows on every row.
	 */
	@Override
	public Object getValue(DynamicObject row) {
		return operationColItems;
	}
}
