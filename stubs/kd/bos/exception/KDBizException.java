// Stand-in for the host platform: a business error shown to the user, written from BillList's calls.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;
    private static final ErrorCode BIZ = new ErrorCode("bos.bizException", "%s");

    public KDBizException(String message) {
        super(BIZ, message);
    }

    public KDBizException(ErrorCode code, Object... args) {
        super(code, args);
    }
}
