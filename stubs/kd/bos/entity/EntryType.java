// Stand-in for the host platform: metadata of an entry (detail table) of a bill, written from BillList's calls.
package kd.bos.entity;

public class EntryType extends EntityType {
    private static final long serialVersionUID = 1L;

    public EntryType(String name) {
        super(name);
    }
}
