// Stand-in for the host platform: one aggregate of a list field, written from BillList's calls.
package kd.bos.entity.list;

import java.io.Serializable;

import kd.bos.entity.datamodel.NumberPrecision;

public class SummaryResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private final int summary;
    private NumberPrecision numberPrecision;

    public SummaryResult(String fieldName, int summary, NumberPrecision numberPrecision) {
        this.fieldName = fieldName;
        this.summary = summary;
        this.numberPrecision = numberPrecision;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getSummary() {
        return summary;
    }

    public NumberPrecision getNumberPrecision() {
        return numberPrecision;
    }

    public void setNumberPrecision(NumberPrecision numberPrecision) {
        this.numberPrecision = numberPrecision;
    }

    public String toFmtString() {
        return numberPrecision.toFmtString();
    }

    @Override
    public String toString() {
        return toFmtString();
    }
}
