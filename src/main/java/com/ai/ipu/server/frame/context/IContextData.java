package com.ai.ipu.server.frame.context;

import java.io.Serializable;

/**
 * 会话上下文
 */
public interface IContextData extends Serializable
{
	/**
	 * 设置是否有未保存的修改
	 */
	void setDirty(boolean dirty);
}
