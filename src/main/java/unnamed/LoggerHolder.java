/*
 * Process-wide holder for the active Logger, which starts as an AndroidLogger. setLogger replaces
 * it for every later getLogger caller.
 */
package unnamed;

public final class LoggerHolder {
    private static Logger logger = new AndroidLogger();

    public static void setLogger(Logger logger) {
        LoggerHolder.logger = logger;
    }

    public static Logger getLogger() {
        return logger;
    }
}
