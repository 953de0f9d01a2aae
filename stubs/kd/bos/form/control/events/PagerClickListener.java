// Stand-in for the host platform: grid pager listener, written from BillList's calls.
package kd.bos.form.control.events;

public interface PagerClickListener {
    void pagerClick(PagerClickEvent e);
}
