// Stand-in for the host platform: the aggregate kinds of a list column, written from BillList's calls.
package kd.bos.entity.list;

public enum SummaryType {
    NOT(0, ""), SUM(1, "合计");

    private final int value;
    private final String desc;

    SummaryType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
