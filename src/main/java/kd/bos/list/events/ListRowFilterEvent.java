/*
 * Event raised for a column filter. It pairs the filter the user applied with a collection in
 * which listeners add extra filters for that column.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowFilterEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ListColumnFilter listColumnFilter;
	/**
	 * Starts empty rather than null, so listeners can add to it directly; each added filter also
	 * yields one ORed scheme row.
	 */
	private ListColumnFilterCollection listColumnFilterCollection = new ListColumnFilterCollection();

	public ListRowFilterEvent(Object source, ListColumnFilter listColumnFilter) {
		super(source);
		this.listColumnFilter = listColumnFilter;
	}

	public ListColumnFilter getListColumnFilter() {
		return listColumnFilter;
	}

	/** Listeners add the column's extra filters here, or replace the collection. */
	public ListColumnFilterCollection getListColumnFilterCollection() {
		return listColumnFilterCollection;
	}

	/**
	 * Replacing the collection discards any filters already added to the previous one.
	 */
	public void setListColumnFilterCollection(ListColumnFilterCollection listColumnFilterCollection) {
		this.listColumnFilterCollection = listColumnFilterCollection;
	}
}
