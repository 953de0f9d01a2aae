// Stand-in for the host platform: logger factory (errors to stderr, info only with -Dkd.log.info=true), written from BillList's calls.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        return new Log() {
            @Override
            public void info(String msg) {
                if (Boolean.getBoolean("kd.log.info")) {
                    System.err.println("INFO  " + name + " " + msg);
                }
            }

            @Override
            public void info(String format, Object... args) {
                String msg = format;
                for (Object a : args) {
                    msg = msg.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(a)));
                }
                info(msg);
            }

            @Override
            public void error(String msg) {
                System.err.println("ERROR " + name + " " + msg);
            }

            @Override
            public void error(String msg, Throwable t) {
                error(msg + ": " + t);
            }

            @Override
            public void error(Throwable t) {
                error(String.valueOf(t));
            }
        };
    }
}
