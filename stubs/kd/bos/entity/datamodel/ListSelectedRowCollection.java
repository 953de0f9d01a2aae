// Stand-in for the host platform: a list of selected rows, written from BillList's calls.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;

    /** The distinct bill keys, in row order. */
    public Object[] getPrimaryKeyValues() {
        return distinct(ListSelectedRow::getPrimaryKeyValue, false);
    }

    /** The distinct entry keys, in row order; null when a row has none. */
    public Object[] getEntryPrimaryKeyValues() {
        return distinct(ListSelectedRow::getEntryPrimaryKeyValue, true);
    }

    public Object[] getSubEntryPrimaryKeyValues() {
        return distinct(ListSelectedRow::getSubEntryPrimaryKeyValue, true);
    }

    private Object[] distinct(Function<ListSelectedRow, Object> key, boolean keepNull) {
        Set<Object> values = new LinkedHashSet<>();
        for (ListSelectedRow row : this) {
            Object v = key.apply(row);
            if (v != null || keepNull) {
                values.add(v);
            }
        }
        return values.toArray();
    }
}
