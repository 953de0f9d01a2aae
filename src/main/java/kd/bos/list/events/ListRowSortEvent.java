/*
 * Plain event object holding just its source, with no extra fields.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowSortEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ListRowSortEvent(Object source) {
		super(source);
	}
}
