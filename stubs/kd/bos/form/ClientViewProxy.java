// Stand-in for the host platform: recording client proxy (every call kept in order), written from BillList's calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.Control;

public class ClientViewProxy implements IClientViewProxy {
    private final List<Object[]> calls = new ArrayList<>();

    /** Each entry is {method name, arguments...}, in call order. */
    public List<Object[]> getCalls() {
        return calls;
    }

    public void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    @Override
    public void invokeControlMethod(String controlKey, String method, Object... args) {
        record("invokeControlMethod", controlKey, method, args);
    }

    @Override
    public void preInvokeControlMethod(String controlKey, String method, Object... args) {
        record("preInvokeControlMethod", controlKey, method, args);
    }

    @Override
    public void setEntryProperty(String controlKey, String property, Object value) {
        record("setEntryProperty", controlKey, property, value);
    }

    @Override
    public void setEntryFieldValue(Control grid, String fieldKey, int rowIndex, Object value) {
        record("setEntryFieldValue", grid.getKey(), fieldKey, rowIndex, value);
    }

    @Override
    public void addAction(String action, Object param) {
        record("addAction", action, param);
    }
}
