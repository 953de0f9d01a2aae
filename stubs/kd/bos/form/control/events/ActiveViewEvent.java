// Stand-in for the host platform: list view switch event, written from BillList's calls.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ActiveViewEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String viewKey;

    public ActiveViewEvent(Object source, String viewKey) {
        super(source);
        this.viewKey = viewKey;
    }

    public String getViewKey() {
        return viewKey;
    }
}
