// Stand-in for the host platform: the global service registry, written from BillList's calls.
package kd.bos.service;

import java.util.Map;

import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.PermissionServiceImpl;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = Map.of(
            IUserService.class, new UserService(),
            PermissionService.class, new PermissionServiceImpl());

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
