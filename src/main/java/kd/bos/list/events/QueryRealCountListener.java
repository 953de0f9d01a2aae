/*
 * Callback that may supply the real count through a QueryRealCountEvent.
 */
package kd.bos.list.events;

public interface QueryRealCountListener {

	void queryRealCount(QueryRealCountEvent e);
}
