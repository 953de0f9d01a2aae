package kd.bos.list.events;

/**
 * Both methods default to no-ops, so an implementer overrides only the click it needs.
 */
public interface ListRowClickListener {

	default void listRowClick(ListRowClickEvent evt) {
	}

	default void listRowDoubleClick(ListRowClickEvent evt) {
	}
}
