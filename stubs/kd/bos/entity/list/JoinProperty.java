// Stand-in for the host platform: a query-entity property holding a joined entity's fields, written from BillList's calls.
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class JoinProperty extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType complexType;

    public JoinProperty(String name, DynamicObjectType complexType) {
        super(name);
        this.complexType = complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return complexType;
    }
}
