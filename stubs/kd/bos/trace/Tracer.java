// Stand-in for the host platform: tracing (spans are not collected), written from BillList's calls.
package kd.bos.trace;

public class Tracer {
    public static TraceSpan create(String type, String name) {
        return () -> {
        };
    }
}
