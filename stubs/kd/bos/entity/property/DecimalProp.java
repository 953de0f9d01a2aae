// Stand-in for the host platform: a decimal field with its scale, written from BillList's calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final int scale;

    public DecimalProp(String name, int scale) {
        super(name);
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }
}
