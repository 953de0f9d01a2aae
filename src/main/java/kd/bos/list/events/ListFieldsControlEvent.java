package kd.bos.list.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class ListFieldsControlEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, Object>> listColumns;

	public ListFieldsControlEvent(Object source, List<Map<String, Object>> listColumns) {
		super(source);
		// Stored as given, so listener edits change the list the sender passed in.
		this.listColumns = listColumns;
	}

	/** The client column list ("k" = column key, "w" = width); listeners may edit it. */
	public List<Map<String, Object>> getListColumns() {
		return listColumns;
	}
}
