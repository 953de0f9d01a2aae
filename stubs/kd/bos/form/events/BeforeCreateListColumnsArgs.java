// Stand-in for the host platform: design columns of a list that plug-ins may change, written from BillList's calls.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumnGroup;
import kd.bos.list.MergeListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<IListColumn> listColumns = new ArrayList<>();
    private final List<ListColumnGroup> listGroupColumns = new ArrayList<>();
    private final List<MergeListColumn> mergeListColumns = new ArrayList<>();
    private final List<IListColumn> dynamicTextListColumns = new ArrayList<>();

    public BeforeCreateListColumnsArgs(Object source) {
        super(source);
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public List<ListColumnGroup> getListGroupColumns() {
        return listGroupColumns;
    }

    public List<MergeListColumn> getMergeListColumns() {
        return mergeListColumns;
    }

    public List<IListColumn> getDynamicTextListColumns() {
        return dynamicTextListColumns;
    }
}
