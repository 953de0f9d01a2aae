// Stand-in for the host platform: the overall part of a bill's parameters, written from BillList's calls.
package kd.bos.entity.param;

public class OverallParam {
    private final int maxReturnData;

    public OverallParam(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }

    /** How many rows a list query may return. */
    public int getMaxReturnData() {
        return maxReturnData;
    }
}
