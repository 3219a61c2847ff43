/*
 * Session context for the example app: it holds the user name given at login and a dirty flag that
 * the framework can set.
 */
package com.ai.ipu.example;

import com.ai.ipu.server.frame.context.IContextData;

/**
 * 示例应用的会话上下文
 */
public class ExampleContextData implements IContextData
{
	private static final long serialVersionUID = 1L;

	private String userName;
	private boolean dirty;

	public ExampleContextData(String userName)
	{
		this.userName = userName;
	}

	/**
	 * 获取登录用户名
	 */
	public String getUserName()
	{
		return userName;
	}

	@Override
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
}
