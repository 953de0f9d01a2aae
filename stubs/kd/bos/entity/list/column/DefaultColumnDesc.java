// Stand-in for the host platform: the descriptor of a plain field column, written from BillList's calls.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DefaultColumnDesc extends AbstractColumnDesc {
    public DefaultColumnDesc(String key, String fieldName, IDataEntityProperty fieldProp) {
        super(key, fieldName, fieldProp);
    }
}
