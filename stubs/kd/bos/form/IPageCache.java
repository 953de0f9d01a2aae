// Stand-in for the host platform: page-scoped string cache kept between requests, written from BillList's calls.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
