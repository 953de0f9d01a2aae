package kd.bos.list;

/**
 * An analysis view of the list. It keeps its own items: columns are never rearranged into it.
 */
public class QingView extends ListGridView {
}
