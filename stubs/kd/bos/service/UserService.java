// Stand-in for the host platform: in-memory per-user settings, shared by every instance, written from BillList's calls.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserService implements IUserService {
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    @Override
    public String getSetting(long userId, String key) {
        return SETTINGS.get(userId + "|" + key);
    }

    @Override
    public void setSetting(long userId, String key, String value) {
        if (value == null) {
            SETTINGS.remove(userId + "|" + key);
        } else {
            SETTINGS.put(userId + "|" + key, value);
        }
    }
}
