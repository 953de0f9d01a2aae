// Stand-in for the host platform: a text field, written from BillList's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private boolean password;

    public TextProp(String name) {
        super(name);
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
