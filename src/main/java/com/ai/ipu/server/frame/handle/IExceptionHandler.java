package com.ai.ipu.server.frame.handle;

/**
 * 异常处理接口
 */
public interface IExceptionHandler
{
	/**
	 * 页面请求的异常处理
	 */
	void pageError(Exception e, String pageAction, String data) throws Exception;

	/**
	 * 数据请求的异常处理，返回响应内容
	 */
	String dataError(Exception e, String dataAction, String data) throws Exception;
}
