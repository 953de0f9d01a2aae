// Stand-in for the host platform: the entity metadata cache, filled by the caller, written from BillList's calls.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static void putDataEntityType(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String entityId) {
        return entityId == null ? null : TYPES.get(entityId);
    }
}
