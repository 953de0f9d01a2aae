// Stand-in for the host platform: how one list column reads and formats its value, written from BillList's calls.
package kd.bos.entity.list.column;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.DecimalProp;

public abstract class AbstractColumnDesc {
    private final String key;
    private final String fieldName;
    private final IDataEntityProperty fieldProp;
    private ListUserOption listUserOption;
    private FormatObject userFormat;
    private Map<String, Object> formatParams = new HashMap<>();

    /** fieldName: the column of the query row read by getValue; fieldProp: the field's metadata (both may be null). */
    protected AbstractColumnDesc(String key, String fieldName, IDataEntityProperty fieldProp) {
        this.key = key;
        this.fieldName = fieldName;
        this.fieldProp = fieldProp;
    }

    public String getKey() {
        return key;
    }

    protected IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    public void setFormatParams(Map<String, Object> formatParams) {
        this.formatParams = formatParams == null ? new HashMap<>() : formatParams;
    }

    public Map<String, Object> getFormatParams() {
        return formatParams;
    }

    /** The display value of this column for a query row. */
    public Object getValue(DynamicObject row) {
        return format(fieldName == null || row == null ? null : row.get(fieldName));
    }

    protected Object format(Object v) {
        if (v instanceof BigDecimal) {
            BigDecimal d = (BigDecimal) v;
            return (fieldProp instanceof DecimalProp ? d.setScale(((DecimalProp) fieldProp).getScale(), RoundingMode.HALF_UP) : d).toPlainString();
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            return ref.get("name") != null ? ref.get("name").toString() : String.valueOf(ref.getPkValue());
        }
        return v;
    }
}
