// Stand-in for the host platform: row expand listener, written from BillList's calls.
package kd.bos.form.field.events;

public interface ListExpandListener {
    void expandClick(ListExpandEvent e);
}
