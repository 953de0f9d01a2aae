/*
 * Callback handed a QueryBillDataCountEvent, through which it may supply the count.
 */
package kd.bos.list.events;

public interface QueryBillDataCountListener {

	void queryBillDataCount(QueryBillDataCountEvent e);
}
