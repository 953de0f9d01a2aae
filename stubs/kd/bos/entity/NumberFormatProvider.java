// Stand-in for the host platform: the number formats of the last list query, written from BillList's calls.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class NumberFormatProvider {
    private final Map<String, Object> colfmt = new LinkedHashMap<>();
    private final Map<String, Object> currencyfmt = new LinkedHashMap<>();
    private final Map<String, Object> unitfmt = new LinkedHashMap<>();

    /** Column key ('.' as '_') to its decimal precision. */
    public Map<String, Object> getColfmt() {
        return colfmt;
    }

    /** Currency id to its amount precision. */
    public Map<String, Object> getCurrencyfmt() {
        return currencyfmt;
    }

    /** Unit id to its quantity precision. */
    public Map<String, Object> getUnitfmt() {
        return unitfmt;
    }
}
