// Stand-in for the host platform: a multi-select basedata field (a collection whose items hold a basedata reference), written from BillList's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
