// Stand-in for the host platform: ordering helpers for column keys and selected rows, written from BillList's calls.
package kd.bos.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class SortUtil {
    /**
     * Returns the keys of {@code keys}; the ones that also occur in {@code list} take the order they have there,
     * in the slots they occupy, the others keep their place.
     */
    public static List<String> sortListByKeys(List<String> list, List<String> keys) {
        Set<String> inList = new HashSet<>(list);
        Set<String> inKeys = new HashSet<>(keys);
        Iterator<String> fill = list.stream().filter(inKeys::contains).distinct().iterator();
        List<String> result = new ArrayList<>(keys.size());
        for (String key : keys) {
            result.add(inList.contains(key) && fill.hasNext() ? fill.next() : key);
        }
        return result;
    }

    public static ListSelectedRowCollection getSortedNewListSelectRowCollection(ListSelectedRowCollection rows,
            List<String> sortKeys, Function<ListSelectedRow, String> keyOf) {
        Set<String> keys = new HashSet<>(sortKeys);
        Map<String, List<ListSelectedRow>> byKey = new LinkedHashMap<>();
        List<ListSelectedRow> rest = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            String key = keyOf.apply(row);
            if (keys.contains(key)) {
                byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
            } else {
                rest.add(row);
            }
        }
        ListSelectedRowCollection result = new ListSelectedRowCollection();
        for (String key : sortKeys) {
            List<ListSelectedRow> group = byKey.remove(key);
            if (group != null) {
                result.addAll(group);
            }
        }
        result.addAll(rest);
        return result;
    }
}
