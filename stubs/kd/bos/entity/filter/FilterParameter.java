// Stand-in for the host platform: a set of query filters with an ORDER BY, written from BillList's calls.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<QFilter> qFilters;
    private String orderBy;
    private String selectFields;
    private String selectFieldsWithNotCompare;

    public FilterParameter() {
        this(new ArrayList<>(), null);
    }

    public FilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** Extra fields to select, "a,b.c". */
    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public String getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    public void setSelectFieldsWithNotCompare(String selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
    }
}
