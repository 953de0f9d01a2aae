// Stand-in for the host platform: listener that may change the list filters, written from BillList's calls.
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent e);
}
