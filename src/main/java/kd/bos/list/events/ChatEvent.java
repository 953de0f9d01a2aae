/*
 * Carries a chat request raised on a list: the selected row and the field key it concerns, plus a
 * cancel flag that listeners can set.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

public class ChatEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ListSelectedRow listSelectedRow;
	private final String fieldKey;
	/**
	 * Starts false; setCancel can set or clear it.
	 */
	private boolean cancel;

	public ChatEvent(Object source, ListSelectedRow listSelectedRow, String fieldKey) {
		super(source);
		this.listSelectedRow = listSelectedRow;
		this.fieldKey = fieldKey;
	}

	public ListSelectedRow getListSelectedRow() {
		return listSelectedRow;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
