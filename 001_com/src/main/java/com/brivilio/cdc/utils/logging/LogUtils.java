/*
 * Static wrappers over SLF4J that find a Logger for the calling class and write at trace, debug,
 * info, warn or error only when that level is enabled. Every call first goes through getLogger,
 * which creates a class's Logger on first use and returns the cached one afterwards, so repeated
 * calls skip LoggerFactory. isTraceEnabled and isDebugEnabled let callers avoid building costly
 * messages before calling trace or debug.
 */
package com.brivilio.cdc.utils.logging;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *	utility class for logging to avoid unneeded loggings to the log-handler.
 */
public class LogUtils {
	/**
	 * Plain HashMap; all access goes through the synchronized getLogger, so concurrent first calls
	 * for a class do not race.
	 */
	private static HashMap<String, Logger> logMap = new HashMap<String, Logger>();
	public static void trace(Class<?> callingClass, String msg) {
		trace(callingClass, msg, null);
	}

	public static void trace(Class<?> callingClass, String msg, Throwable throwable) {
		Logger log = getLogger(callingClass);
		// The level check runs before the call, so a disabled level costs only the lookup and this
		// test.
		if (log.isTraceEnabled()) {
			log.trace(msg, throwable);
		}
	}

	public static boolean isTraceEnabled(Class<?> callingClass) {
		Logger log = getLogger(callingClass);
		return log.isTraceEnabled();

    }

    public static boolean isDebugEnabled(Class<?> callingClass) {
		Logger logger = getLogger(callingClass);
		return logger.isDebugEnabled();
    }

	public static void debug(Class<?> callingClass, String msg) {
		debug(callingClass, msg, null);
	}

	public static void debug(Class<?> callingClass, String msg, Throwable throwable) {
		Logger log = getLogger(callingClass);
		if (log.isDebugEnabled()) {
			log.debug(msg, throwable);
		}
	}
	
	/**
	 * The cache key is the fully qualified class name, so two Class objects with the same name,
	 * such as from different class loaders, share one Logger.
	 */
	private static synchronized Logger getLogger(Class<?> callingClass) {
		Logger log = logMap.get(callingClass.getName());
		if(log == null){
			log = LoggerFactory.getLogger(callingClass);
			logMap.put(callingClass.getName(), log);
		}
		return log;
	}
	

	public static void warn(Class<?> callingClass, String msg) {
		warn(callingClass, msg, null);
	}

	public static void warn(Class<?> callingClass, String msg, Throwable throwable) {
		Logger log = getLogger(callingClass);
		if (log.isWarnEnabled()) {
			log.warn(msg, throwable);
		}
	}

	public static void info(Class<?> callingClass, String msg) {
		info(callingClass, msg, null);
	}

	public static void info(Class<?> callingClass, String msg, Throwable throwable) {
		Logger log = getLogger(callingClass);
		if (log.isInfoEnabled()) {
			log.info(msg, throwable);
		}
	}

	public static void error(Class<?> callingClass, String msg, Throwable throwable) {
		Logger log = getLogger(callingClass);
		if (log.isErrorEnabled()) {
			log.error(msg, throwable);
		}
	}

	public static void error(Class<?> callingClass, String msg) {
		Logger log = getLogger(callingClass);
		if (log.isErrorEnabled()) {
			log.error(msg);
		}
	}

}
