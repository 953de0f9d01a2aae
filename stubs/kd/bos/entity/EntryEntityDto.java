// Stand-in for the host platform: one entry (or the root) a list can show, sent to the client, written from BillList's calls.
package kd.bos.entity;

import java.io.Serializable;

public class EntryEntityDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String parentKey;
    private String pkFieldName;

    public EntryEntityDto() {
    }

    public EntryEntityDto(String key, String parentKey, String pkFieldName) {
        this.key = key;
        this.parentKey = parentKey;
        this.pkFieldName = pkFieldName;
    }

    public EntryEntityDto(EntryEntityDto source) {
        this(source.key, source.parentKey, source.pkFieldName);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }
}
