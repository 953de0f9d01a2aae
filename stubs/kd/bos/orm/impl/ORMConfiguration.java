// Stand-in for the host platform: ORM configuration helpers, written from BillList's calls.
package kd.bos.orm.impl;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;

public class ORMConfiguration {
    public static boolean isEntryEntityType(DynamicObjectType type) {
        return type instanceof EntryType;
    }
}
