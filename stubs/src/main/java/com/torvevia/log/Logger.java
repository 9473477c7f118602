// Stand-in (stubs/) for the platform's logger, handing on to log4j.
package com.torvevia.log;

public class Logger {
    private final org.apache.log4j.Logger m_logger;

    private Logger(String name) {
        m_logger = org.apache.log4j.Logger.getLogger(name);
    }

    public static Logger getInstance(String name) {
        return new Logger(name);
    }

    public boolean isInfoEnabled() {
        return m_logger.isInfoEnabled();
    }

    public void info(String message) {
        m_logger.info(message);
    }

    public boolean isWarnEnabled() {
        return m_logger.isEnabledFor(org.apache.log4j.Level.WARN);
    }

    public void warn(String message) {
        m_logger.warn(message);
    }
}
