// Stand-in for the host platform: metadata of an entry nested in an entry, written from BillList's calls.
package kd.bos.entity;

public class SubEntryType extends EntryType {
    private static final long serialVersionUID = 1L;

    public SubEntryType(String name) {
        super(name);
    }
}
