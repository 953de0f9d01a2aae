// Stand-in for the host platform: converts client key values to the entity's key type, written from BillList's calls.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.utils.DbTypeConverter;

public class TypeChange {
    public static List<Object> getRealPkList(EntityType entityType, List<Object> pkIds) {
        int dbType = entityType.getPrimaryKey().getDbType();
        List<Object> list = new ArrayList<>(pkIds.size());
        for (Object id : pkIds) {
            list.add(DbTypeConverter.safeConvert(dbType, id));
        }
        return list;
    }
}
