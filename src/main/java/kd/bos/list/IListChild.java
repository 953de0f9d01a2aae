package kd.bos.list;

/**
 * A direct child container of a list (such as a grid view) that knows its owning list.
 */
public interface IListChild {

	/**
	 * Called with the list that owns this child container.
	 */
	void setParent(BillList parent);
}
