// Stand-in for the host platform: runtime metadata of an entity (bill, entry, basedata), written from BillList's calls.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public EntityType(String name) {
        super(name);
    }

    /** Resolves "field", "entry.field" or a field of any entry by its own name. */
    public IDataEntityProperty findProperty(String name) {
        DynamicProperty p = getProperty(name);
        if (p != null) {
            return p;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            EntryType entry = findEntryType(name.substring(0, dot));
            return entry == null ? null : entry.findProperty(name.substring(dot + 1));
        }
        for (DynamicProperty prop : getProperties().values()) {
            if (prop instanceof EntryProp) {
                IDataEntityProperty found = ((EntryProp) prop).getItemType().findProperty(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The entry (or sub-entry) type with this key, at any depth below this type. */
    public EntryType findEntryType(String key) {
        for (DynamicProperty prop : getProperties().values()) {
            if (prop instanceof EntryProp) {
                EntryType item = ((EntryProp) prop).getItemType();
                EntryType found = item.getName().equalsIgnoreCase(key) ? item : item.findEntryType(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
