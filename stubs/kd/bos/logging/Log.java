// Stand-in for the platform: the logger interface the module writes to.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String msg, Object... args);

    void debug(String msg, Object... args);

    void error(Throwable t);

    void error(String msg, Throwable t);

    void error(String msg, Object... args);
}
