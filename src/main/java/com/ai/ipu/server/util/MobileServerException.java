/*
 * Unchecked exception that carries a result code alongside its message, such as 1001 from
 * ExampleBean.transfer.
 */
package com.ai.ipu.server.util;

/**
 * 带结果码的业务异常
 */
public class MobileServerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String code;

	public MobileServerException(String message, String code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * 获取结果码
	 * @return
	 */
	public String getCode() {
		return code;
	}
}
