// Stand-in for the host platform: asks an operation or template-text column listener for its column descriptor, written from BillList's calls.
package kd.bos.entity.list.events;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ColumnDescEvent {
    private AbstractColumnDesc columnDesc;

    public AbstractColumnDesc getColumnDesc() {
        return columnDesc;
    }

    public void setColumnDesc(AbstractColumnDesc columnDesc) {
        this.columnDesc = columnDesc;
    }
}
