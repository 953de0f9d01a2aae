package kd.bos.list.events;

import java.util.EventObject;

public class ListRowDetailShowEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Untyped key of the row whose detail is to be shown; it is set only at construction.
	 */
	private final Object pkId;

	public ListRowDetailShowEvent(Object source, Object pkId) {
		super(source);
		this.pkId = pkId;
	}

	public Object getPkId() {
		return pkId;
	}
}
