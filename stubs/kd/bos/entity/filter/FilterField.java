// Stand-in for the host platform: a field path resolved against an entity ("entry.material.name"), written from BillList's calls.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;

public class FilterField {
    private final String fullFieldName;
    private final IDataEntityProperty srcFieldProp;
    private final IDataEntityProperty fieldProp;
    private final IDataEntityProperty refProp1;
    private final IDataEntityProperty refProp2;

    private FilterField(String fullFieldName, IDataEntityProperty src, IDataEntityProperty field,
            IDataEntityProperty ref1, IDataEntityProperty ref2) {
        this.fullFieldName = fullFieldName;
        this.srcFieldProp = src;
        this.fieldProp = field;
        this.refProp1 = ref1;
        this.refProp2 = ref2;
    }

    /** Null when the path does not resolve. */
    public static FilterField create(EntityType entityType, String fieldPath) {
        if (entityType == null || fieldPath == null || fieldPath.isEmpty()) {
            return null;
        }
        String[] seg = fieldPath.split("\\.");
        EntityType owner = entityType;
        int i = 0;
        while (i < seg.length - 1) {
            EntryType entry = owner.findEntryType(seg[i]);
            if (entry == null) {
                break;
            }
            owner = entry;
            i++;
        }
        IDataEntityProperty src = owner.getProperty(seg[i]);
        if (src == null && seg.length == 1) {
            src = entityType.findProperty(seg[0]);
        }
        if (src == null || src instanceof EntryProp) {
            return null;
        }
        StringBuilder full = new StringBuilder();
        if (src.getParent() instanceof EntryType) {
            full.append(src.getParent().getName()).append('.');
        }
        full.append(src.getName());
        IDataEntityProperty field = src;
        IDataEntityProperty[] refs = new IDataEntityProperty[2];
        for (int r = 0, j = i + 1; j < seg.length; j++, r++) {
            DynamicObjectType complex = complexType(field);
            DynamicProperty next = complex == null ? null : complex.getProperty(seg[j]);
            if (next == null) {
                return null;
            }
            if (r < 2) {
                refs[r] = next;
            }
            field = next;
            full.append('.').append(seg[j]);
        }
        return new FilterField(full.toString(), src, field, refs[0], refs[1]);
    }

    private static DynamicObjectType complexType(IDataEntityProperty p) {
        if (p instanceof BasedataProp) {
            return ((BasedataProp) p).getDynamicComplexPropertyType();
        }
        if (p instanceof RefBillProp) {
            return ((RefBillProp) p).getDynamicComplexPropertyType();
        }
        if (p instanceof JoinProperty) {
            return ((JoinProperty) p).getDynamicComplexPropertyType();
        }
        if (p instanceof MulBasedataProp) {
            return ((MulBasedataProp) p).getDynamicCollectionItemPropertyType();
        }
        return null;
    }

    /** The path as stored and queried: "field", "entry.field", "ref.field". */
    public String getFullFieldName() {
        return fullFieldName;
    }

    /** The property on the list entity (or one of its entries) the path starts from. */
    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    /** The property the path ends at. */
    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public IDataEntityProperty getRefProp1() {
        return refProp1;
    }

    public IDataEntityProperty getRefProp2() {
        return refProp2;
    }
}
