// Stand-in for the host platform: one selected or visible list row (bill, entry and sub-entry keys), written from BillList's calls.
package kd.bos.entity.datamodel;

import java.io.Serializable;

public class ListSelectedRow implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Object primaryKeyValue;
    private Object entryPrimaryKeyValue;
    private Object subEntryPrimaryKeyValue;
    private String entryEntityKey;
    private String subEntryEntityKey;
    private Object queryEntityPrimaryKeyValue;
    private int rowKey;
    private int pageIndex;
    private String number;
    private String name;
    private String billNo;
    private String billStatus;
    private long billTypeID;
    private long mainOrgId;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    /** A long key given as text or another number is kept as a Long. */
    public ListSelectedRow(Object primaryKeyValue, boolean isLongPk) {
        this(isLongPk && primaryKeyValue != null && !(primaryKeyValue instanceof Long)
                && !primaryKeyValue.toString().isBlank() ? Long.valueOf(primaryKeyValue.toString().trim()) : primaryKeyValue);
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public Object getSubEntryPrimaryKeyValue() {
        return subEntryPrimaryKeyValue;
    }

    public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
        this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
    }

    public void setEntryEntityKey(String entryEntityKey) {
        this.entryEntityKey = entryEntityKey;
    }

    public void setSubEntryEntityKey(String subEntryEntityKey) {
        this.subEntryEntityKey = subEntryEntityKey;
    }

    public void setQueryEntityPrimayKeyValue(Object value) {
        this.queryEntityPrimaryKeyValue = value;
    }

    public int getRowKey() {
        return rowKey;
    }

    public void setRowKey(int rowKey) {
        this.rowKey = rowKey;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public void setBillTypeID(long billTypeID) {
        this.billTypeID = billTypeID;
    }

    public void setMainOrgId(long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    /** Identity of the row: bill key, then entry and sub-entry keys when set ("12", "12_5", "12_5_9"). */
    public String keyString() {
        StringBuilder sb = new StringBuilder(String.valueOf(primaryKeyValue));
        if (entryPrimaryKeyValue != null || subEntryPrimaryKeyValue != null) {
            sb.append('_').append(entryPrimaryKeyValue);
        }
        if (subEntryPrimaryKeyValue != null) {
            sb.append('_').append(subEntryPrimaryKeyValue);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return keyString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListSelectedRow && keyString().equals(((ListSelectedRow) o).keyString());
    }

    @Override
    public int hashCode() {
        return keyString().hashCode();
    }
}
