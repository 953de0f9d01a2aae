// Stand-in for the host platform: the collection property holding a sub-entry's rows, written from BillList's calls.
package kd.bos.entity.property;

import kd.bos.entity.SubEntryType;

public class SubEntryProp extends EntryProp {
    private static final long serialVersionUID = 1L;

    public SubEntryProp(String name, SubEntryType itemType) {
        super(name, itemType);
    }
}
