// Stand-in for the host platform: lets plug-ins supply a list data provider, written from BillList's calls.
package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.entity.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private ListDataProvider listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
    }

    /** null keeps the model's own provider. */
    @Deprecated
    public ListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(ListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}
