// Stand-in for the host platform: mutable filter and sort bundle handed to filter listeners, written from BillList's calls.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<QFilter> qFilters;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;
    private QFilter mainOrgQFilter;
    private QFilter specialDataPermQFilter;
    private List<QFilter> dataPermQFilters = new ArrayList<>();
    private List<QFilter> basedataCoreQFilters = new ArrayList<>();

    public SetFilterEvent(Object source, List<QFilter> qFilters, String orderBy) {
        super(source);
        this.qFilters = qFilters;
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public QFilter getSpecialDataPermQFilter() {
        return specialDataPermQFilter;
    }

    public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
        this.specialDataPermQFilter = specialDataPermQFilter;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        this.dataPermQFilters = dataPermQFilters;
    }

    public List<QFilter> getBasedataCoreQFilters() {
        return basedataCoreQFilters;
    }

    public void setBasedataCoreQFilters(List<QFilter> basedataCoreQFilters) {
        this.basedataCoreQFilters = basedataCoreQFilters;
    }

    /** User, custom, main-org, special, data-permission and basedata-core filters, nulls dropped. */
    public List<QFilter> getMergeQFilters() {
        List<QFilter> merged = new ArrayList<>();
        addAll(merged, qFilters);
        addAll(merged, customQFilters);
        add(merged, mainOrgQFilter);
        add(merged, specialDataPermQFilter);
        addAll(merged, dataPermQFilters);
        addAll(merged, basedataCoreQFilters);
        return merged;
    }

    private static void addAll(List<QFilter> merged, List<QFilter> filters) {
        if (filters != null) {
            filters.forEach(f -> add(merged, f));
        }
    }

    private static void add(List<QFilter> merged, QFilter filter) {
        if (filter != null) {
            merged.add(filter);
        }
    }
}
