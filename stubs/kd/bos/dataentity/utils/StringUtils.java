// Stand-in for the host platform: null-safe string helpers, written from BillList's calls.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isNotBlank(Object o) {
        return o != null && isNotBlank(o.toString());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String removeEnd(String s, String suffix) {
        return s != null && suffix != null && !suffix.isEmpty() && s.endsWith(suffix)
                ? s.substring(0, s.length() - suffix.length()) : s;
    }
}
