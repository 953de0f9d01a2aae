// Stand-in for the host platform: the sort direction of a field, written from BillList's calls.
package kd.bos.entity.filter;

public enum SortType {
    NotOrder(""), ASC("asc"), DESC("desc");

    private final String text;

    SortType(String text) {
        this.text = text;
    }

    /** The ORDER BY keyword ("asc"/"desc"; empty for NotOrder). */
    @Override
    public String toString() {
        return text;
    }
}
