/*
 * Event that carries only its source object and holds no other state.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowSelectAllEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ListRowSelectAllEvent(Object source) {
		super(source);
	}
}
