// Stand-in for the host platform: raised for each cell while list rows are packaged, written from BillList's calls.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object formatValue;
    private boolean cancel;

    /** source: the column descriptor of the cell. */
    public PackageDataEvent(Object source, Object formatValue) {
        super(source);
        this.formatValue = formatValue;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public boolean isCancel() {
        return cancel;
    }

    /** Suppresses the cell value (the cell is sent empty). */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
