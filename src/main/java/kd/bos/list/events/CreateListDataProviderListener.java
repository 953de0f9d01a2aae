package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

public interface CreateListDataProviderListener {

	/**
	 * Single-method callback that receives the BeforeCreateListDataProviderArgs.
	 */
	void createListDataProvider(BeforeCreateListDataProviderArgs args);
}
