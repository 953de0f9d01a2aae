// Stand-in for the host platform: a summary value with its display precision and sign, written from BillList's calls.
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.entity.format.FormatObject;

public class NumberPrecision implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int precision;
    private final String sign;
    private final boolean showSign;
    private final BigDecimal result;
    private final FormatObject formatObject;
    private boolean stripTrailingZeros;

    public NumberPrecision(int precision, String sign, boolean showSign, BigDecimal result) {
        this(precision, sign, showSign, result, null);
    }

    protected NumberPrecision(int precision, String sign, boolean showSign, BigDecimal result, FormatObject formatObject) {
        this.precision = precision;
        this.sign = sign;
        this.showSign = showSign;
        this.result = result == null ? BigDecimal.ZERO : result;
        this.formatObject = formatObject;
    }

    public int getPrecision() {
        return precision;
    }

    public String getSign() {
        return sign;
    }

    public boolean isShowSign() {
        return showSign;
    }

    public BigDecimal getResult() {
        return result;
    }

    public FormatObject getFormatObject() {
        return formatObject;
    }

    public void setStripTrailingZeros(boolean stripTrailingZeros) {
        this.stripTrailingZeros = stripTrailingZeros;
    }

    public String toFmtString() {
        BigDecimal v = result.setScale(precision, RoundingMode.HALF_UP);
        if (stripTrailingZeros) {
            v = v.stripTrailingZeros();
        }
        String text = v.toPlainString();
        return showSign && sign != null ? sign + text : text;
    }
}
