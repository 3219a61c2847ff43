/*
 * Turns an exception raised while serving a request into a reply. pageError writes the innermost
 * exception's message straight to the client through ServletManager. dataError either builds a
 * result map with X_RECORDNUM, X_RESULTCODE and X_RESULTINFO, or, when DataConfig names an error
 * method for the data action, calls that method on the action's class and returns its string form.
 */
package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.frame.handle.IExceptionHandler;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileServerException;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认异常处理类
 */
public class DefaultExceptionHandler implements IExceptionHandler
{
	/**
	 * log
	 */
	protected static transient Logger log = LoggerFactory.getLogger(DefaultExceptionHandler.class);

	@Override
	public void pageError(Exception e, String pageAction, String data) throws Exception
	{
		// 将异常内的封装的异常取出打印
		final String errInfo = MobileUtility.getBottomException(e).getMessage();
		try
		{
			//将错误信息响应到前端
			ServletManager.doResponse(errInfo);
		}
		catch (Exception ex)
		{
			// A failure while writing the error reply is only logged, so this step never rethrows
			// it.
			log.error(ex.getMessage(), ex);
		}
	}

	@Override
	public String dataError(Exception e, String dataAction, String data)
			throws Exception
	{
		// A null error method selects the built-in result map; any other value hands the request
		// to that configured method instead.
		String errorMethod = DataConfig.getErrorMethod(dataAction);
		// 若异常处理方法为空，不进行重新调用方法，进行统一处理
		if (errorMethod == null)
		{
			// 若是异常为封装的异常，将异常内的封装异常取出打印
			IData outResult = new DataMap();
			outResult.put("X_RECORDNUM", 0);
			// The result code is the exception's own code for a MobileServerException, the
			// target's code when a reflective call wrapped one in InvocationTargetException, and
			// "-1" for everything else.
			if (MobileServerException.class.isInstance(e))
			{
				outResult.put("X_RESULTCODE", ((MobileServerException) e).getCode());
				outResult.put("X_RESULTINFO", MobileUtility.getBottomException(e).getMessage());
			}
			else if (InvocationTargetException.class.isInstance(e))
			{
				Throwable throwable = ((InvocationTargetException) e).getTargetException();
				if (MobileServerException.class.isInstance(throwable))
				{
					outResult.put("X_RESULTCODE", ((MobileServerException) throwable).getCode());
					outResult.put("X_RESULTINFO", MobileUtility.getBottomException(throwable).getMessage());
				}
				else
				{
					outResult.put("X_RESULTCODE", "-1");
					outResult.put("X_RESULTINFO", MobileUtility.getBottomException(throwable).getMessage());
				}
			}
			else
			{
				outResult.put("X_RESULTCODE", "-1");
				outResult.put("X_RESULTINFO", MobileUtility.getBottomException(e).getMessage());
			}
			return outResult.toString();
		}
		else
		{
			// 若异常处理方法不为空，调用该方法
			String className = DataConfig.getClass(dataAction);
			// Null data gives an empty map; otherwise the map is built from the request data
			// string.
			IData param = data == null ? new DataMap() : new DataMap(data);
			Object obj = ServletManager.invokeLocal(className, errorMethod, param);
			// A null return from the error method is sent as the literal text "null".
			return obj == null ? "null" : obj.toString();
		}
	}

}
