// Stand-in for the host platform: an entity joined into a query entity, written from BillList's calls.
package kd.bos.entity.list;

import java.io.Serializable;

public class JoinEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String entityName;
    private final String alias;

    public JoinEntity(String entityName, String alias) {
        this.entityName = entityName;
        this.alias = alias;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getAlias() {
        return alias;
    }
}
