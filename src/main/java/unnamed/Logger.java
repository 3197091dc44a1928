/*
 * Logging contract with a plain method and a Throwable-taking method for each of five levels, each
 * returning an int. AndroidLogger implements it, and LoggerHolder keeps the active instance.
 */
package unnamed;

public interface Logger {
    int verbose(String tag, String msg);

    int verbose(String tag, String msg, Throwable tr);

    int debug(String tag, String msg);

    int debug(String tag, String msg, Throwable tr);

    int info(String tag, String msg);

    int info(String tag, String msg, Throwable tr);

    int warn(String tag, String msg);

    int warn(String tag, String msg, Throwable tr);

    int error(String tag, String msg);

    int error(String tag, String msg, Throwable tr);
}
