// Stand-in for the host platform: list view switch listener, written from BillList's calls.
package kd.bos.form.control.events;

public interface ActiveViewListener {
    void activeView(ActiveViewEvent e);
}
