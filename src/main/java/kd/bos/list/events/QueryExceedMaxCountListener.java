/*
 * Callback that may answer the exceed-max-count check through the event.
 */
package kd.bos.list.events;

public interface QueryExceedMaxCountListener {

	void queryExceedMaxCount(QueryExceedMaxCountEvent e);
}
