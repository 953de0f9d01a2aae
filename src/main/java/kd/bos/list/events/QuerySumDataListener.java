/*
 * Callback taking a QuerySumDataEvent, which gives it only the source.
 */
package kd.bos.list.events;

public interface QuerySumDataListener {

	void querySumData(QuerySumDataEvent e);
}
