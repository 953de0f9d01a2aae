// Stand-in for the host platform: the descriptor of a primary-key column, written from BillList's calls.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PKColumnDesc extends AbstractColumnDesc {
    public PKColumnDesc(String key, String fieldName, IDataEntityProperty srcFieldProp) {
        super(key, fieldName, srcFieldProp);
    }

    public IDataEntityProperty getSrcFieldProp() {
        return getFieldProp();
    }
}
