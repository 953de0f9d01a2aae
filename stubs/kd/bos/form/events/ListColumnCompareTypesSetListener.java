// Stand-in for the host platform: listener handed to list grid views for column compare types, written from BillList's calls.
package kd.bos.form.events;

public interface ListColumnCompareTypesSetListener {
}
