// Stand-in for the host platform: queue of client-side commands for the current response, written from BillList's calls.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IClientViewProxy {
    void invokeControlMethod(String controlKey, String method, Object... args);

    void preInvokeControlMethod(String controlKey, String method, Object... args);

    void setEntryProperty(String controlKey, String property, Object value);

    void setEntryFieldValue(Control grid, String fieldKey, int rowIndex, Object value);

    void addAction(String action, Object param);
}
