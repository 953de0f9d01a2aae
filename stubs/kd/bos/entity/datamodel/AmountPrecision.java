// Stand-in for the host platform: the precision of an amount summary value, written from BillList's calls.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;

import kd.bos.entity.format.FormatObject;

public class AmountPrecision extends NumberPrecision {
    private static final long serialVersionUID = 1L;

    public AmountPrecision(int precision, String sign, boolean showSign, BigDecimal result, FormatObject formatObject) {
        super(precision, sign, showSign, result, formatObject);
    }
}
