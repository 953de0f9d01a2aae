package kd.bos.list;

import kd.bos.form.IFormView;

/**
 * The view of a list form. It may have a tree panel whose current node is sent in lookup mode.
 */
public interface IListView extends IFormView {

	/** The tree panel, or null when the list has none. */
	TreeListView getTreeListView();

	interface TreeListView {
		TreeModel getTreeModel();
	}

	interface TreeModel {
		/**
		 * Typed Object, so the id keeps whatever type the tree keys its nodes by.
		 */
		Object getCurrentNodeId();
	}
}
