// Stand-in for the host platform: receiver of a child form's close result, written from BillList's calls.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {
    void closedCallBack(ClosedCallBackEvent e);
}
