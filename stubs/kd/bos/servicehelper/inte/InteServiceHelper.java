// Stand-in for the host platform: internationalisation service (user display formats), written from BillList's calls.
package kd.bos.servicehelper.inte;

import kd.bos.entity.format.FormatObject;

public class InteServiceHelper {
    public static FormatObject getUserFormat(Long userId) {
        // The user ID is ignored and every user gets a new default FormatObject, unlike the
        // platform, which returns that user's own formats.
        return new FormatObject();
    }
}
