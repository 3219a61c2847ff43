package com.ai.ipu.server.frame.session;

import com.ai.ipu.server.frame.context.IContextData;

import java.util.Set;

/**
 * 会话
 */
public interface ISession
{
	/**
	 * 获取上下文
	 */
	IContextData getContextData();

	/**
	 * 获取已登记的APPID
	 */
	Set<String> getAppIds();

	/**
	 * 登记APPID，新登记时返回true
	 */
	boolean addAppId(String appId);

	/**
	 * 获取最后访问时间
	 */
	long getLatestTime();

	/**
	 * 设置最后访问时间
	 */
	void setLatestTime(long latestTime);
}
