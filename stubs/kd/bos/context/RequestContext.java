// Stand-in for the host platform: the current request context (current user), written from BillList's calls.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    /**
     * In this stub every thread starts as user "1", unlike the platform, whose context carries the
     * signed-in user.
     */
    private String userId = "1";

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }
}
