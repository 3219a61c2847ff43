/*
 * Entry servlet for all requests. init registers the session manager class named in
 * mobile.properties. service binds the response and the action name to the thread, sends requests
 * that have a page parameter to template rendering and all others to the data path, and unbinds
 * afterwards. The data path verifies the session and calls the configured bean method between the
 * handler's before and after hooks, then writes the converted result; failures become an error
 * response.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.handle.IExceptionHandler;
import com.ai.ipu.server.frame.handle.IServletHandler;
import com.ai.ipu.server.frame.handle.impl.DefaultExceptionHandler;
import com.ai.ipu.server.frame.handle.impl.DefaultServletHandler;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 框架的入口Servlet：参数page为页面请求，否则为数据请求(action、data、sessionId)
 */
public class MobileServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private IServletHandler servletHandler = new DefaultServletHandler();
	private IExceptionHandler exceptionHandler = new DefaultExceptionHandler();

	/**
	 * 登记mobile.properties中sessionManager配置的会话管理类
	 */
	@Override
	public void init() throws ServletException
	{
		try
		{
			AbstractSessionManager.initManageClass(MobileConfig.getValue("sessionManager", null));
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException
	{
		// This must run before the first getParameter call; otherwise the parameters are decoded
		// with the container's default encoding.
		request.setCharacterEncoding(ServletManager.encode);
		String page = request.getParameter("page");
		String action = request.getParameter("action");
		String data = request.getParameter("data");
		// Bound before dispatch so that handlers can reach the response through ServletManager;
		// unbinding in finally stops a pooled thread from carrying it into the next request.
		ServletManager.bind(response, action);
		try
		{
			if (page != null)
			{
				doPage(page, data);
			}
			else
			{
				doData(action, data, request.getParameter("sessionId"));
			}
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}
		finally
		{
			ServletManager.unbind();
		}
	}

	private void doData(String action, String data, String sessionId) throws Exception
	{
		try
		{
			// A missing data parameter gives an empty param map rather than null.
			IData param = data == null ? new DataMap() : new DataMap(data);
			AbstractSessionManager.getInstance().verify(sessionId, param);
			servletHandler.beforeBizData(action, param);
			Object obj = ServletManager.invokeLocal(DataConfig.getClass(action), DataConfig.getMethod(action), param);
			servletHandler.afterBizData(action, param, obj);
			ServletManager.doResponse(servletHandler.transfData(obj));
		}
		catch (Exception e)
		{
			// Any failure here, including a rejected session, is answered with the string built by
			// the exception handler.
			ServletManager.doResponse(exceptionHandler.dataError(e, action, data));
		}
	}

	private void doPage(String page, String data) throws Exception
	{
		try
		{
			IData param = data == null ? new DataMap() : new DataMap(data);
			String engineType = MobileConfig.getValue("templateEngine", null);
			ServletManager.doResponse(servletHandler.getTemplateEngine(engineType, page).render(param));
		}
		catch (Exception e)
		{
			exceptionHandler.pageError(e, page, data);
		}
	}
}
