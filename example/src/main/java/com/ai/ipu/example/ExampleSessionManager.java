/*
 * Session manager that adds one check of its own to the framework's verification: a missing
 * context leads to a call to error with a message asking the user to log in again.
 */
package com.ai.ipu.example;

import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ailk.common.data.IData;

/**
 * 示例应用的会话管理类，由mobile.properties的sessionManager指定
 */
public class ExampleSessionManager extends AbstractSessionManager
{
	/**
	 * 会话或APP_ID的子上下文不存在时拒绝请求
	 */
	@Override
	public void customVerify(String sessionId, IData param, IContextData contextData) throws Exception
	{
		if (contextData == null)
		{
			error("上下文为空,请重新登录");
		}
	}
}
