package kd.bos.list;

import kd.bos.form.IMobileView;

/**
 * The view of a mobile list form; its rows are selected while roll loading.
 */
public interface IMobileListView extends IListView, IMobileView {
}
