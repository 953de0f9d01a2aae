package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * A listener may supply the real count itself and cancel the model's own count query.
 */
public class QueryRealCountEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so the model is not serialized with the event and is null after deserialization.
	 */
	private final transient IListModel listModel;
	/**
	 * Used as the data count when cancel is set: 42 rows at 3 per page gives 14 pages.
	 */
	private int realcount;
	private boolean cancel;

	public QueryRealCountEvent(Object source, IListModel listModel) {
		super(source);
		this.listModel = listModel;
	}

	public IListModel getListModel() {
		return listModel;
	}

	public int getRealcount() {
		return realcount;
	}

	public void setRealcount(int realcount) {
		this.realcount = realcount;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
