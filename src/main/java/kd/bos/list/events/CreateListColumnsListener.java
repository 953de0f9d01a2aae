package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListColumnsArgs;

public interface CreateListColumnsListener {

	/**
	 * Callback taking the args that hold a list's design columns, groups and merge columns.
	 */
	void createListColumns(BeforeCreateListColumnsArgs args);
}
