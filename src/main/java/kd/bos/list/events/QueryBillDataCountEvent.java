package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * A listener may supply the bill count itself and cancel the model's own count query.
 */
public class QueryBillDataCountEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Read only when a listener sets cancel; otherwise it stays 0 and goes unused.
	 */
	private int billDataCount;
	private boolean cancel;

	public QueryBillDataCountEvent(IListModel listModel) {
		super(listModel);
	}

	/**
	 * The constructor passes the model as the source, so this cast holds.
	 */
	public IListModel getListModel() {
		return (IListModel) getSource();
	}

	public int getBillDataCount() {
		return billDataCount;
	}

	public void setBillDataCount(int billDataCount) {
		this.billDataCount = billDataCount;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
