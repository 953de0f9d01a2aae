package kd.bos.list;

/**
 * A column that merges the columns it holds into one header. Its children are columns of the
 * list whose parent is this column; the factory settings show the merge column in their place.
 */
public class MergeListColumn extends AbstractListColumn {
}
