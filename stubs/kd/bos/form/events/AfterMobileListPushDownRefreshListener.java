// Stand-in for the host platform: listener after a mobile list pull-to-refresh, written from BillList's calls.
package kd.bos.form.events;

public interface AfterMobileListPushDownRefreshListener {
    void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent e);
}
