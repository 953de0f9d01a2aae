/*
 * Describes a hyperlink click in a list: a column id, an int index and a key, all fixed at
 * construction and read through getters.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class ListHyperLinkClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String colId;
	private final int index;
	private final String key;

	public ListHyperLinkClickEvent(Object source, String colId, int index, String key) {
		super(source);
		this.colId = colId;
		this.index = index;
		this.key = key;
	}

	public String getColId() {
		return colId;
	}

	public int getIndex() {
		return index;
	}

	public String getKey() {
		return key;
	}
}
