// Stand-in for the host platform: the permission service, written from BillList's calls.
package kd.bos.permission.api;

public interface PermissionService {
    FieldControlRules getFieldControlRules(long userId, String bizAppId, String entityNumber);
}
