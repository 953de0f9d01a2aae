// Stand-in for the host platform: per-user list options (mainly "merge rows"), written from BillList's calls.
package kd.bos.entity.list.option;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListUserOption implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String MERGE_ROW = "mergerow";
    private final Map<String, Object> options = new HashMap<>();

    public ListUserOption() {
    }

    public ListUserOption(Map<String, Object> options) {
        if (options != null) {
            this.options.putAll(options);
        }
    }

    /** The "mergerow" option; a "mergerow" custom parameter of the show parameter overrides it. */
    public boolean isMergeRow(Map<String, Object> customParams) {
        Object v = customParams != null && customParams.get(MERGE_ROW) != null ? customParams.get(MERGE_ROW) : options.get(MERGE_ROW);
        return v != null && Boolean.parseBoolean(v.toString());
    }
}
