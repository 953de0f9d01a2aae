/*
 * Carries a list model to listeners that decide whether the list's data count exceeds its maximum.
 * The source and model are fixed at construction. Cancel, the exceed flag and the count start at
 * false, false and 0, and only a listener sets them. The model field is transient, so it is not
 * serialized with the event.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * When a listener cancels, its exceed flag and count are sent to the client instead of the
 * model's answer.
 */
public class QueryExceedMaxCountEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient IListModel listModel;
	private boolean cancel;
	private boolean exceedMaxCount;
	private int dataCount;

	public QueryExceedMaxCountEvent(Object source, IListModel listModel) {
		super(source);
		this.listModel = listModel;
	}

	public IListModel getListModel() {
		return listModel;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isExceedMaxCount() {
		return exceedMaxCount;
	}

	public void setExceedMaxCount(boolean exceedMaxCount) {
		this.exceedMaxCount = exceedMaxCount;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}
}
