// Stand-in for the host platform: error codes of the form layer, written from BillList's calls.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "%s");
    public static final ErrorCode render = new ErrorCode("bos.render", "%s");
    public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist", "%s: %s");
}
