// Stand-in for the host platform: the fields a filter scheme may refer to, written from BillList's calls.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class FilterObject {
    private final MainEntityType entityType;
    private final Map<String, FilterField> fields = new LinkedHashMap<>();

    public FilterObject(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void addField(FilterField field) {
        if (field != null) {
            fields.put(field.getFullFieldName(), field);
        }
    }

    /** The added field with this full name, or null. */
    public FilterField getField(String fullFieldName) {
        return fields.get(fullFieldName);
    }
}
