/*
 * Event carrying only its source; it has no fields of its own.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class QuerySumDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public QuerySumDataEvent(Object source) {
		super(source);
	}
}
