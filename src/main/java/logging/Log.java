/*
 * Static wrapper mapping info, warn and error onto the INFO, WARNING and SEVERE levels of one
 * shared logger; error(Throwable) passes the throwable so its stack trace is logged.
 */
package logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Program log, written through java.util.logging (logger "knxview").
 */
public final class Log {

	private static final Logger logger = Logger.getLogger("knxview");

	public static void info(String message) {
		logger.info(message);
	}

	public static void warn(String message) {
		logger.warning(message);
	}

	public static void error(String message) {
		logger.severe(message);
	}

	public static void error(Throwable error) {
		logger.log(Level.SEVERE, String.valueOf(error), error);
	}
}
