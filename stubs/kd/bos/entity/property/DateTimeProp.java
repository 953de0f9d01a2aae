// Stand-in for the host platform: a date/time field, written from BillList's calls.
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    public DateTimeProp(String name) {
        super(name);
    }

    @Override
    public int getDbType() {
        return Types.TIMESTAMP;
    }
}
