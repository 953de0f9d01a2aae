// Stand-in for the host platform: the current language, written from BillList's calls.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US;

    /**
     * This stub always gives zh_CN, whereas the platform's Lang.get() gives the language of the
     * current request context.
     */
    public static Lang get() {
        return zh_CN;
    }
}
