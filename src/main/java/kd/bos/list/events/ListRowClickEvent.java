package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ListRowClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int row;
	private final int pageIndex;
	/**
	 * The clicked row need not be among these; currentListSelectedRow is null when it is not
	 * selected.
	 */
	private final ListSelectedRowCollection listSelectedRowCollection;
	private final ListSelectedRow currentListSelectedRow;

	/**
	 * @param row row key of the clicked row, -1 when no single row was clicked
	 * @param currentListSelectedRow the clicked row, null when it is not selected
	 */
	public ListRowClickEvent(Object source, int row, int pageIndex,
			ListSelectedRowCollection listSelectedRowCollection, ListSelectedRow currentListSelectedRow) {
		super(source);
		this.row = row;
		this.pageIndex = pageIndex;
		this.listSelectedRowCollection = listSelectedRowCollection;
		this.currentListSelectedRow = currentListSelectedRow;
	}

	public int getRow() {
		return row;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}

	public ListSelectedRow getCurrentListSelectedRow() {
		return currentListSelectedRow;
	}
}
