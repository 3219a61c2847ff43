/*
 * Session record holding the context data, the last access time and the set of app ids registered
 * in it; the record and its fields are all serializable.
 */
package com.ai.ipu.server.frame.session.impl;

import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.session.ISession;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 默认会话，可序列化存入缓存
 */
public class DefaultSession implements ISession, Serializable
{
	private static final long serialVersionUID = 1L;

	private IContextData contextData;
	private long latestTime;
	/**
	 * The set starts empty, and getAppIds returns this same set, so changes made through it change
	 * the session.
	 */
	private Set<String> appIds = new HashSet<String>();

	public DefaultSession(IContextData contextData, long latestTime)
	{
		this.contextData = contextData;
		this.latestTime = latestTime;
	}

	@Override
	public IContextData getContextData()
	{
		return contextData;
	}

	@Override
	public Set<String> getAppIds()
	{
		return appIds;
	}

	@Override
	public boolean addAppId(String appId)
	{
		return appIds.add(appId);
	}

	@Override
	public long getLatestTime()
	{
		return latestTime;
	}

	@Override
	public void setLatestTime(long latestTime)
	{
		this.latestTime = latestTime;
	}
}
