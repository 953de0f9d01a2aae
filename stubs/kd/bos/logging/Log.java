// Stand-in for the host platform: a logger with {} placeholders, written from BillList's calls.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
