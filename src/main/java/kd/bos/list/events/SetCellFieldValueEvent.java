package kd.bos.list.events;

import java.util.EventObject;

/**
 * One cell value to push to the client. An event with a blank key is skipped.
 */
public class SetCellFieldValueEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A blank key makes the event be skipped, so the key must name a field to take effect.
	 */
	private final String key;
	private final int rowIndex;
	/**
	 * Transient: the value need not be serializable and is lost if the event is serialized.
	 */
	private final transient Object value;

	public SetCellFieldValueEvent(Object source, String key, int rowIndex, Object value) {
		super(source);
		this.key = key;
		this.rowIndex = rowIndex;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getValue() {
		return value;
	}
}
