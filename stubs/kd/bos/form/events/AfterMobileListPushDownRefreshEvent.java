// Stand-in for the host platform: event after a mobile list pull-to-refresh, written from BillList's calls.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterMobileListPushDownRefreshEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public AfterMobileListPushDownRefreshEvent(Object source) {
        super(source);
    }
}
