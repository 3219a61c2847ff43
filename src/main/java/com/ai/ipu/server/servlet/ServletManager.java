/*
 * Per-thread request state and shared helpers. bind and unbind hold the current response and data
 * action in thread locals, and invokeLocal calls a bean method by name. doResponse and
 * getSecurityHandle each use one handler instance shared by all threads.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.frame.handle.IServletHandler;
import com.ai.ipu.server.frame.handle.ISecurityHandle;
import com.ai.ipu.server.frame.handle.impl.DefaultSecurityHandle;
import com.ai.ipu.server.frame.handle.impl.DefaultServletHandler;
import com.ailk.common.data.IData;

import javax.servlet.http.HttpServletResponse;

/**
 * 当前线程的请求信息及公共调用
 */
public class ServletManager
{
	/**
	 * 响应编码
	 */
	public static final String encode = "UTF-8";

	private static ThreadLocal<HttpServletResponse> responseThreadLocal = ThreadLocalManager.getThreadLocal(
			"responseThreadLocal", HttpServletResponse.class);
	private static ThreadLocal<String> dataActionThreadLocal = ThreadLocalManager.getThreadLocal(
			"dataActionThreadLocal", String.class);
	private static IServletHandler servletHandler = new DefaultServletHandler();
	private static ISecurityHandle securityHandle = new DefaultSecurityHandle();

	/**
	 * 绑定当前线程的响应和数据请求名
	 */
	public static void bind(HttpServletResponse response, String dataAction)
	{
		// Both values stay set until unbind, so callers must pair the two calls, as MobileServlet
		// does in a finally block.
		responseThreadLocal.set(response);
		dataActionThreadLocal.set(dataAction);
	}

	/**
	 * 解除当前线程的绑定
	 */
	public static void unbind()
	{
		responseThreadLocal.remove();
		dataActionThreadLocal.remove();
	}

	/**
	 * 获取当前线程的响应
	 */
	public static HttpServletResponse getResponse()
	{
		return responseThreadLocal.get();
	}

	/**
	 * 获取当前线程的数据请求名
	 */
	public static String getDataAction()
	{
		return dataActionThreadLocal.get();
	}

	/**
	 * 获取加密处理类
	 */
	public static ISecurityHandle getSecurityHandle()
	{
		return securityHandle;
	}

	/**
	 * 创建类的实例并调用方法，方法内的异常以InvocationTargetException抛出
	 */
	public static Object invokeLocal(String className, String methodName, IData param) throws Exception
	{
		// A new bean is created for every call, so its instance fields do not carry over between
		// requests.
		Object bean = ReflectUtil.newInstance(className, null, null);
		// The method must be public and take exactly one IData. Anything it throws arrives wrapped
		// in InvocationTargetException, for example the MobileServerException from
		// ExampleBean.transfer.
		return bean.getClass().getMethod(methodName, IData.class).invoke(bean, param);
	}

	/**
	 * 将结果响应到前端
	 */
	public static void doResponse(Object out) throws Exception
	{
		servletHandler.doResponse(out);
	}
}
