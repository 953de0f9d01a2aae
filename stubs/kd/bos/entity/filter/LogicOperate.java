// Stand-in for the host platform: the connective between filter rows, written from BillList's calls.
package kd.bos.entity.filter;

public enum LogicOperate {
    AND("AND"), OR("OR");

    private final String value;

    LogicOperate(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
