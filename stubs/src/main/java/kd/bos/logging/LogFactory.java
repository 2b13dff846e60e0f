// Stand-in for the host platform: loggers over java.util.logging (quiet unless gl.log is set).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        // Unless the gl.log system property is set, the named java.util.logging logger is lowered
        // to SEVERE, so info and warn output is dropped; the platform's own LogFactory has no such
        // switch.
        if (System.getProperty("gl.log") == null) {
            logger.setLevel(Level.SEVERE);
        }
        return new Log() {
            private String format(String format, Object... args) {
                StringBuilder sb = new StringBuilder();
                int from = 0;
                for (Object arg : args) {
                    int at = format.indexOf("{}", from);
                    if (at < 0) {
                        break;
                    }
                    sb.append(format, from, at).append(arg);
                    from = at + 2;
                }
                return sb.append(format.substring(from)).toString();
            }

            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void info(String format, Object... args) {
                logger.info(format(format, args));
            }

            @Override
            public void warn(String message) {
                logger.warning(message);
            }

            @Override
            public void error(String message) {
                logger.severe(message);
            }

            @Override
            public void error(Throwable e) {
                logger.log(Level.SEVERE, String.valueOf(e), e);
            }

            @Override
            public void error(String message, Throwable e) {
                logger.log(Level.SEVERE, message, e);
            }

            @Override
            public void error(String format, Object... args) {
                Object last = args.length == 0 ? null : args[args.length - 1];
                logger.log(Level.SEVERE, format(format, args), last instanceof Throwable ? (Throwable) last : null);
            }
        };
    }
}
