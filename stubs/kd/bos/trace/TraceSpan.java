// Stand-in for the host platform: an open tracing span, written from BillList's calls.
package kd.bos.trace;

public interface TraceSpan extends AutoCloseable {
    @Override
    void close();
}
