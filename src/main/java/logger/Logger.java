/*
 * Holds one process-wide LogPrinter in a volatile field, so a printer set on one thread is seen by
 * every other; getPrinter returns null until setPrinter has run.
 */
package logger;

/**
 * Holds the process-wide printer that CspLog hands over in init.
 */
public final class Logger {

    public interface LogPrinter {
        void debug(String msg, Object... args);

        void verbose(String msg, Object... args);

        void info(String msg, Object... args);

        void warn(String msg, Object... args);

        void error(String msg, Object... args);

        /**
         * Gives the printer to use for the given tag; the implementation decides whether it is a
         * new instance.
         */
        LogPrinter tag(String tag);
    }

    private static volatile LogPrinter printer;

    private Logger() {
    }

    public static void setPrinter(LogPrinter logPrinter) {
        printer = logPrinter;
    }

    public static LogPrinter getPrinter() {
        return printer;
    }
}
