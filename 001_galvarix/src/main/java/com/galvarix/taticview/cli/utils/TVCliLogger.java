package com.galvarix.taticview.cli.utils;

import com.galvarix.taticview.cli.command.CLICommand;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.validator.ValidatorException;

/**
 * TVCliLogger control the log4j logger used by the application.
 */
public final class TVCliLogger {

    private static String commandName;
    private static Map<String, Logger> loggersByClassName;

    /**
     * Private constructor to avoid instantiation of this class
     */
    private TVCliLogger() {
    }

    /**
     * Define the current Commmand of the log messages
     *
     * @param command current command
     */
    public static void defineCommand(CLICommand command) {
        commandName = command.getName();
        loggersByClassName = new HashMap<>();

    }

    /**
     * Get the Logger of the informed Object
     *
     * @param owner object that desire the logs
     * @return logger of the informed object
     */
    private static Logger getLogger(Object owner) {
        String className = owner.getClass().getName();
        if (!loggersByClassName.containsKey(className)) {
            loggersByClassName.put(className, LogManager.getLogger(className));
        }
        return loggersByClassName.get(className);
    }

    /**
     * Log a message at with the selected log level
     *
     * @param owner owner of this log message
     * @param level level of the log
     * @param message message to be logged
     */
    public static void log(Object owner, Level level, String message) {
        getLogger(owner).log(level, commandName + ": " + message);
    }

    /**
     * Log a message with the selected log level
     *
     * @param owner owner of this log message
     * @param level level of the log
     * @param message message to be logged
     * @param params parameters to be formated on the log message
     */
    public static void log(Object owner, Level level, String message, Object... params) {
        getLogger(owner).log(level, commandName + ": " + message, params);
    }

    /**
     * Log a message at the defined Level according to the informed exception
     *
     * @param owner owner of this log message
     * @param level level of the log
     * @param throwable Throwable to be logged
     */
    public static void log(Object owner, Level level, Throwable throwable) {
        if (level.isLessSpecificThan(Level.INFO)) {
            getLogger(owner).log(level, commandName + ": " + throwable.getMessage(), throwable);
        } else {
            if (throwable instanceof ValidatorException) {
                getLogger(owner).log(level, commandName + ": Can't validade TaticView server certificate, see https://docs.vendor.example/index.php/Special:MyLanguage/Java_JRE_install_and_troubleshooting");
            }
            getLogger(owner).log(level, commandName + ": " + throwable.getMessage());
        }
    }
}
