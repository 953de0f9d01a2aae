// Stand-in for the host platform: scroll-load listener, written from BillList's calls.
package kd.bos.form.events;

public interface ScrollListListener {
    void scroll(ScrollListEvent e);
}
