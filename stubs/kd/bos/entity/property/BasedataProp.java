// Stand-in for the host platform: a reference to a basedata row (stored as its id), written from BillList's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType complexType;

    public BasedataProp(String name, DynamicObjectType complexType) {
        super(name);
        this.complexType = complexType;
    }

    /** The referenced entity's type; its name is the entity the referenced rows are stored under. */
    public DynamicObjectType getDynamicComplexPropertyType() {
        return complexType;
    }
}
