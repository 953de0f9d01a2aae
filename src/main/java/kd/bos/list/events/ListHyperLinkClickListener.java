package kd.bos.list.events;

public interface ListHyperLinkClickListener {

	/**
	 * Callback handed one ListHyperLinkClickEvent for each click dispatched to it.
	 */
	void hyperLinkClick(ListHyperLinkClickEvent evt);
}
