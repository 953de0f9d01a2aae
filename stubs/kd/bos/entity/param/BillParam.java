// Stand-in for the host platform: the parameters of a bill, written from BillList's calls.
package kd.bos.entity.param;

public class BillParam {
    private final OverallParam overallParam;

    public BillParam(OverallParam overallParam) {
        this.overallParam = overallParam;
    }

    /** Null when the bill has no overall parameter. */
    public OverallParam getOverallParam() {
        return overallParam;
    }
}
