package com.ai.ipu.server.util;

/**
 * 异常工具类
 */
public class MobileUtility {
	private static final String ERROR_CODE = "-1";

	/**
	 * 抛出结果码为-1的异常
	 * @param message
	 */
	public static void error(String message) {
		error(message, ERROR_CODE);
	}

	/**
	 * 抛出指定结果码的异常
	 * @param message
	 * @param code
	 */
	public static void error(String message, String code) {
		throw new MobileServerException(message, code, null);
	}

	/**
	 * 封装异常后抛出，MobileServerException原样抛出
	 * @param message
	 * @param e
	 */
	public static void error(String message, Exception e) {
		if (e instanceof MobileServerException) {
			throw (MobileServerException) e;
		}
		throw new MobileServerException(message, ERROR_CODE, e);
	}

	/**
	 * 封装异常后抛出，MobileServerException原样抛出
	 * @param e
	 */
	public static void error(Exception e) {
		error(e.getMessage(), e);
	}

	/**
	 * 获取最内层的异常
	 * @param t
	 * @return
	 */
	public static Throwable getBottomException(Throwable t) {
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t;
	}
}
