// Stand-in for the host platform: base class of grid controls, with a per-key grid state kept in the page cache, written from BillList's calls.
package kd.bos.form.control;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;

public abstract class AbstractGrid extends Container {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String[] SELECTION_KEYS = { "selRows", "focusRow", "focusField", "selectAllRows",
            "hasAllRows", "selectPageAllRows" };
    private static final String[] REQUEST_FLAGS = { "isRollLoading", "clearData" };

    private int pageRow = 20;
    private GridState entryState;

    /**
     * Grid state the client posts back and the server keeps. Client keys: selRows (row keys of the
     * selected rows), focusRow, focusField, keepPageData, isRollLoading, clearData; the typed accessors
     * below use the same map. Every change is written to the page cache at once.
     */
    public static class GridState {
        private final Map<String, Object> values = new LinkedHashMap<>();
        private AbstractGrid owner;

        public Object get(String key) {
            return values.get(key);
        }

        public void put(String key, Object value) {
            values.put(key, value);
            owner.saveEntryState(this);
        }

        public Integer getCurrentPageIndex() {
            Integer index = toInteger(values.get("pageIndex"));
            return index == null ? Integer.valueOf(1) : index;
        }

        public void setCurrentPageIndex(Integer index) {
            put("pageIndex", index);
        }

        public Integer getPageRows() {
            Integer rows = toInteger(values.get("pageRows"));
            return rows == null ? Integer.valueOf(owner.getPageRow()) : rows;
        }

        public void setPageRows(Integer rows) {
            put("pageRows", rows);
        }

        public int getScrollStart() {
            Integer start = toInteger(values.get("scrollStart"));
            return start == null ? 0 : start;
        }

        public void setScrollStart(int start) {
            put("scrollStart", start);
        }

        public int getScrollLimit() {
            Integer limit = toInteger(values.get("scrollLimit"));
            return limit == null ? 1000 : limit;
        }

        public void setScrollLimit(int limit) {
            put("scrollLimit", limit);
        }

        public Boolean isScrollLoad() {
            Object value = values.get("isScrollLoad");
            return value == null ? null : toBoolean(value);
        }

        public void setScrollLoad(Boolean scrollLoad) {
            put("isScrollLoad", scrollLoad);
        }

        public Integer getMaxPageSize() {
            return toInteger(values.get("maxPageSize"));
        }

        public void setMaxPageSize(Integer maxPageSize) {
            put("maxPageSize", maxPageSize);
        }

        public boolean isSelectAllRows() {
            return toBoolean(values.get("selectAllRows"));
        }

        public void setSelectAllRows(boolean selectAllRows) {
            put("selectAllRows", selectAllRows);
        }

        public boolean isHasAllRows() {
            return toBoolean(values.get("hasAllRows"));
        }

        public void setHasAllRows(boolean hasAllRows) {
            put("hasAllRows", hasAllRows);
        }

        public void setSelectPageAllRows(boolean selectPageAllRows) {
            put("selectPageAllRows", selectPageAllRows);
        }

        public boolean isKeepPageData() {
            return toBoolean(values.get("keepPageData"));
        }

        public String getSortInfo() {
            return (String) values.get("sortInfo");
        }

        public void setSortInfo(String sortInfo) {
            put("sortInfo", sortInfo);
        }

        public String getColumnQFilter() {
            return (String) values.get("columnQFilter");
        }

        public void setColumnQFilter(String columnQFilter) {
            put("columnQFilter", columnQFilter);
        }

        public String getOldCondition() {
            return (String) values.get("oldCondition");
        }

        public void setOldCondition(String oldCondition) {
            put("oldCondition", oldCondition);
        }

        public String getFocusField() {
            return (String) values.get("focusField");
        }

        public int getFocusRow() {
            Integer row = toInteger(values.get("focusRow"));
            return row == null ? -1 : row;
        }

        /** Row keys selected on the client's current page (posted back as "selRows"). */
        public int[] getSelectedRows() {
            Object value = values.get("selRows");
            if (value instanceof int[]) {
                return ((int[]) value).clone();
            }
            if (value instanceof Collection) {
                return ((Collection<?>) value).stream().mapToInt(v -> toInteger(v)).toArray();
            }
            return new int[0];
        }

        private static Integer toInteger(Object value) {
            if (value == null) {
                return null;
            }
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }

        private static boolean toBoolean(Object value) {
            return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
        }
    }

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        entryState = null;
    }

    public GridState getEntryState() {
        if (entryState == null) {
            GridState state = new GridState();
            state.owner = this;
            String json = view == null ? null : view.getPageCache().get(stateCacheKey());
            if (json != null) {
                try {
                    state.values.putAll(MAPPER.readValue(json, new TypeReference<Map<String, Object>>() { }));
                } catch (Exception e) {
                    throw new IllegalStateException("bad grid state in page cache: " + json, e);
                }
            }
            entryState = state;
        }
        return entryState;
    }

    private void saveEntryState(GridState state) {
        if (view == null) {
            return;
        }
        try {
            view.getPageCache().put(stateCacheKey(), MAPPER.writeValueAsString(state.values));
        } catch (Exception e) {
            throw new IllegalStateException("grid state cannot be saved", e);
        }
    }

    private String stateCacheKey() {
        return getKey() + "$gridstate";
    }

    protected String getEntryKey() {
        return getKey();
    }

    /** Drops the selection and focus; paging, sort and column filter stay. */
    protected void clearEntryState() {
        GridState state = getEntryState();
        for (String key : SELECTION_KEYS) {
            state.values.remove(key);
        }
        saveEntryState(state);
    }

    /** The host tells its pager plug-ins here; this stand-in has none. */
    protected void firePagerClick(int pageIndex, int pageRows) {
    }

    public void selectRows(int[] rowKeys, int focusRow) {
        GridState state = getEntryState();
        state.values.put("selRows", rowKeys.clone());
        state.values.put("focusRow", focusRow);
        saveEntryState(state);
        clientViewProxy.invokeControlMethod(getKey(), "selectRows", rowKeys, focusRow);
    }

    /** Absorbs the client's grid state (a Map); the per-request flags are replaced, not merged. */
    @SuppressWarnings("unchecked")
    @Override
    public void postBack(Object value) {
        if (value instanceof Map) {
            GridState state = getEntryState();
            for (String flag : REQUEST_FLAGS) {
                state.values.remove(flag);
            }
            state.values.putAll((Map<String, Object>) value);
            saveEntryState(state);
        }
    }
}
