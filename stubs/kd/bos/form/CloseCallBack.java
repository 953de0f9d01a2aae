// Stand-in for the host platform: routing of a child form's close result to a control, written from BillList's calls.
package kd.bos.form;

public class CloseCallBack {
    private String controlKey;
    private String actionId;

    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
