// Stand-in for the host platform: listener after a control bound its data, written from BillList's calls.
package kd.bos.form.events;

public interface AfterBindDataListener {
    void afterBindData(AfterBindDataEvent e);
}
