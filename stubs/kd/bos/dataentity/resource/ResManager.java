// Stand-in for the host platform: localized resource texts (the given text is the current-locale text), written from BillList's calls.
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * This stub ignores resId and project and returns the given text, unlike the platform, which
     * looks the text up for the current locale.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
