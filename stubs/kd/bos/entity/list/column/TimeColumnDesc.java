// Stand-in for the host platform: the descriptor of a date/time column, written from BillList's calls.
package kd.bos.entity.list.column;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class TimeColumnDesc extends AbstractColumnDesc {
    public TimeColumnDesc(String key, String fieldName, IDataEntityProperty fieldProp) {
        super(key, fieldName, fieldProp);
    }

    @Override
    protected Object format(Object v) {
        return v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : super.format(v);
    }
}
