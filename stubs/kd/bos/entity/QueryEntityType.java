// Stand-in for the host platform: metadata of a query (join) entity, written from BillList's calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;

public class QueryEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;
    private final String entityName;
    private final String editEntityAliasName;
    private final List<JoinEntity> joinEntitys = new ArrayList<>();

    public QueryEntityType(String name, String entityName, String editEntityAliasName) {
        super(name);
        this.entityName = entityName;
        this.editEntityAliasName = editEntityAliasName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEditEntityAliasName() {
        return editEntityAliasName;
    }

    /** The joined entities (mutable). */
    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }
}
