// Stand-in for the host platform: a reference to another bill (stored as its id), written from BillList's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class RefBillProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType complexType;

    public RefBillProp(String name, DynamicObjectType complexType) {
        super(name);
        this.complexType = complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return complexType;
    }
}
