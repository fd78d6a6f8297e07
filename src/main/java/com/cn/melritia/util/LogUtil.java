package com.cn.melritia.util;

/**
 * No-op logger: every method does nothing and returns 0.
 */
public class LogUtil {

	/**
	 * Always returns 0, so the result cannot show whether anything was logged.
	 */
	public static int logInfo(String tag, String msg) {
		return 0;
	}

	public static int logFormat(String tag, String format, Object... args) {
		return 0;
	}

	public static int logError(String tag, String msg, Throwable tr) {
		return 0;
	}
}
