// Stand-in for the host platform: a design-time filter condition (rows of FieldName, Compare, Value, Left, Right, Logic), written from BillList's calls.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCondition implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Map<String, List<Object>>> filterRows = new ArrayList<>();

    public List<Map<String, List<Object>>> getFilterRows() {
        return filterRows;
    }

    public void setFilterRows(List<Map<String, List<Object>>> filterRows) {
        this.filterRows = filterRows;
    }
}
