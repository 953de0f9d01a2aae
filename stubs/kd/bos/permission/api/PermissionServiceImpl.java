// Stand-in for the host platform: permission service over an in-memory field-control setting (none by default), written from BillList's calls.
package kd.bos.permission.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceImpl implements PermissionService {
    private static final Map<String, FieldControlRules> RULES = new ConcurrentHashMap<>();

    public static void putFieldControlRules(long userId, String entityNumber, FieldControlRules rules) {
        RULES.put(userId + "|" + entityNumber, rules);
    }

    public static void clear() {
        RULES.clear();
    }

    @Override
    public FieldControlRules getFieldControlRules(long userId, String bizAppId, String entityNumber) {
        return RULES.get(userId + "|" + entityNumber);
    }
}
