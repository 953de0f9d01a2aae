// Stand-in for the host platform: a reference to a user, written from BillList's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class UserProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public UserProp(String name, DynamicObjectType userType) {
        super(name, userType);
    }
}
