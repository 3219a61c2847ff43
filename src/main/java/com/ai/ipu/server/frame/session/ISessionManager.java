package com.ai.ipu.server.frame.session;

import com.ai.ipu.cache.ICache;
import com.ai.ipu.server.frame.context.IContextData;
import com.ailk.common.data.IData;

/**
 * 会话管理接口
 */
public interface ISessionManager
{
	/**
	 * 新建会话，返回sessionId
	 */
	String createSession(IContextData contextData);

	/**
	 * 更新会话上下文
	 */
	void updateSession(IContextData contextData);

	/**
	 * 销毁会话及其子上下文
	 */
	void destorySession();

	/**
	 * 校验会话
	 */
	void verify(String sessionId, IData param) throws Exception;

	/**
	 * 应用自定义的会话校验
	 */
	void customVerify(String sessionId, IData param, IContextData contextData) throws Exception;

	/**
	 * 判断是否存在会话
	 */
	boolean checkSession(String sessionId) throws Exception;

	/**
	 * 新建子上下文，返回子上下文ID
	 */
	String createSubContextData(IContextData contextData) throws Exception;

	/**
	 * 更新子上下文
	 */
	void updateSubContextData(IContextData contextData) throws Exception;

	/**
	 * 抛出会话异常
	 */
	void error(String error);

	/**
	 * 获取当前线程的sessionId
	 */
	String getSessionId();

	/**
	 * 获取当前线程的APPID
	 */
	String getAppId();

	/**
	 * 获取会话缓存
	 */
	ICache getSessionCache() throws Exception;
}
