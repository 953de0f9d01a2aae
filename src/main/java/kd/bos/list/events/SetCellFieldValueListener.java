/*
 * Callback that fills the given args with the per-cell values to push.
 */
package kd.bos.list.events;

public interface SetCellFieldValueListener {

	void setCellFieldValue(SetCellFieldValueArgs args);
}
