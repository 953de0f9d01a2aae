// Stand-in for the host platform: a quantity field tied to a unit field, written from BillList's calls.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {
    private static final long serialVersionUID = 1L;
    private final String relatedUnit;

    public QtyProp(String name, int scale, String relatedUnit) {
        super(name, scale);
        this.relatedUnit = relatedUnit;
    }

    public String getRelatedUnit() {
        return relatedUnit;
    }
}
