// Stand-in for the host platform: listener before a control binds its data, written from BillList's calls.
package kd.bos.form.events;

public interface BeforeBindDataListener {
    void beforeBindData(BeforeBindDataEvent e);
}
