package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Handed to a SetCellFieldValueListener; the listener adds one event per cell to push.
 */
public class SetCellFieldValueArgs {

	/**
	 * The row the listener is asked to fill.
	 */
	private int rowIndex;
	/**
	 * Final, so listeners must add to this list; it cannot be replaced.
	 */
	private final List<SetCellFieldValueEvent> setCellFieldValueEvents = new ArrayList<>();

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public List<SetCellFieldValueEvent> getSetCellFieldValueEvents() {
		return setCellFieldValueEvents;
	}
}
