// Stand-in for the host platform: show-parameter helpers, written from BillList's calls.
package kd.bos.form;

public class ShowFormHelper {
    public static String getBizAppId(FormShowParameter parameter) {
        return parameter == null ? null : parameter.getAppId();
    }
}
