// Stand-in for the host platform: privacy centre (masked fields and decrypt grants, none by default), written from BillList's calls.
package kd.bos.dataentity.privacy;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.exception.KDException;

public class PrivacyCenterUtils {
    private static final Set<String> DESENSITIZED = ConcurrentHashMap.newKeySet();
    private static final Set<String> DECRYPT_GRANTS = ConcurrentHashMap.newKeySet();

    public static void addDesensitizeField(String entityName, String fieldName) {
        DESENSITIZED.add(entityName + "." + fieldName);
    }

    public static void grantDecryptPermission(long userId, String entityName, String fieldName) {
        DECRYPT_GRANTS.add(userId + "|" + entityName + "." + fieldName);
    }

    public static void clear() {
        DESENSITIZED.clear();
        DECRYPT_GRANTS.clear();
    }

    public static boolean isDesensitizeField(IDataEntityProperty prop, String lang, String operateType, DynamicObject data) {
        return DESENSITIZED.contains(key(prop));
    }

    public static void checkDecryptPermission(IDataEntityProperty prop, String operateType, String terminal, DynamicObject data) {
        if (isDesensitizeField(prop, null, operateType, data)
                && !DECRYPT_GRANTS.contains(RequestContext.get().getCurrUserId() + "|" + key(prop))) {
            throw new KDException(PrivacyDataConstant.ERRORCODE,
                    "No permission to view the plain text of " + prop.getDisplayName() + ".");
        }
    }

    private static String key(IDataEntityProperty prop) {
        return (prop.getParent() == null ? "" : prop.getParent().getName()) + "." + prop.getName();
    }
}
