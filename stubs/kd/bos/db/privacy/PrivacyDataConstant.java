// Stand-in for the host platform: privacy (desensitisation) constants, written from BillList's calls.
package kd.bos.db.privacy;

import kd.bos.exception.ErrorCode;

public class PrivacyDataConstant {
    public static final ErrorCode ERRORCODE = new ErrorCode("bos.privacy.noDecryptPermission", "%s");
}
