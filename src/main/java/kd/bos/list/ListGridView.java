package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.events.ListColumnCompareTypesSetListener;

/**
 * The grid view that holds a list's columns. In detail-entry mode it shows one row per bill and
 * the entry rows in an expandable detail grid.
 */
public class ListGridView extends Container implements IListChild {

	private boolean detailEntry;
	private BillList parent;
	/**
	 * Starts as an empty list, and the getter hands out this same list, so listeners can be added
	 * to it directly.
	 */
	private List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

	public boolean isDetailEntry() {
		return detailEntry;
	}

	public void setDetailEntry(boolean detailEntry) {
		this.detailEntry = detailEntry;
	}

	public BillList getParent() {
		return parent;
	}

	@Override
	public void setParent(BillList parent) {
		this.parent = parent;
	}

	public List<ListColumnCompareTypesSetListener> getListColumnCompareTypesSetListeners() {
		return listColumnCompareTypesSetListeners;
	}

	public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listeners) {
		this.listColumnCompareTypesSetListeners = listeners;
	}
}
