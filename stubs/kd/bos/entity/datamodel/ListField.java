// Stand-in for the host platform: one selected field of a list query, written from BillList's calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DefaultColumnDesc;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.property.DateTimeProp;

public class ListField {
    private final String listFieldKey;
    private final String fieldName;
    private final String entityName;
    private final IDataEntityProperty srcFieldProp;
    private final IDataEntityProperty refFieldProp;
    private final DynamicProperty fieldProp;
    private boolean visible = true;
    private SortType sortType = SortType.NotOrder;
    private ListField controlField;
    private int summary;

    /**
     * A field of the entity by its path ("billno", "entryentity.qty", "creator.name"): the field name is the
     * full path, the entity name that of the owning entity or entry. An unresolved path is kept as given.
     */
    public ListField(String listFieldKey, EntityType entityType) {
        this.listFieldKey = listFieldKey;
        FilterField f = FilterField.create(entityType, listFieldKey);
        this.fieldName = f == null ? listFieldKey : f.getFullFieldName();
        this.srcFieldProp = f == null ? null : f.getSrcFieldProp();
        this.refFieldProp = f == null ? null : f.getFieldProp();
        this.entityName = srcFieldProp instanceof JoinProperty ? srcFieldProp.getName()
                : srcFieldProp != null ? srcFieldProp.getParent().getName() : entityType.getName();
        this.fieldProp = new DynamicProperty(fieldName);
    }

    /** The client-facing key ('.' read as '_' by the client). */
    public String getKey() {
        return listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    /** The name of this field's column in the query rows. */
    public String getFieldName() {
        return fieldName;
    }

    public String getEntityName() {
        return entityName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    /** The field that controls this one (currency of an amount, unit of a quantity); nullable. */
    public ListField getControlField() {
        return controlField;
    }

    public void setControlField(ListField controlField) {
        this.controlField = controlField;
    }

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    /** The resolved property the path ends at (for example the DecimalProp of "entryentity.qty"). */
    public IDataEntityProperty getRefFieldProp() {
        return refFieldProp;
    }

    /** This field as a property of the query rows. */
    public DynamicProperty getFieldProp() {
        return fieldProp;
    }

    public AbstractColumnDesc getColumnDesc(Object returnEntityType, String mainOrg, boolean flag) {
        if (srcFieldProp != null && srcFieldProp == refFieldProp && srcFieldProp.getParent().getPrimaryKey() == srcFieldProp) {
            return new PKColumnDesc(listFieldKey, fieldName, srcFieldProp);
        }
        if (refFieldProp instanceof DateTimeProp) {
            return new TimeColumnDesc(listFieldKey, fieldName, refFieldProp);
        }
        return new DefaultColumnDesc(listFieldKey, fieldName, refFieldProp);
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
