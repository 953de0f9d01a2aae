// Stand-in for the host platform: the per-user settings service, written from BillList's calls.
package kd.bos.service;

public interface IUserService {
    String getSetting(long userId, String key);

    void setSetting(long userId, String key, String value);
}
