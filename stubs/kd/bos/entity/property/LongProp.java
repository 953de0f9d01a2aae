// Stand-in for the host platform: a long integer field (typically a primary key), written from BillList's calls.
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    public LongProp(String name) {
        super(name);
    }

    @Override
    public int getDbType() {
        return Types.BIGINT;
    }
}
