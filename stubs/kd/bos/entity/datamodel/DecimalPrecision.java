// Stand-in for the host platform: the precision of a decimal summary value, written from BillList's calls.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;

import kd.bos.entity.format.FormatObject;

public class DecimalPrecision extends NumberPrecision {
    private static final long serialVersionUID = 1L;

    public DecimalPrecision(int precision, String sign, boolean showSign, BigDecimal result, FormatObject formatObject) {
        super(precision, sign, showSign, result, formatObject);
    }
}
