package com.ai.ipu.server.engine;

import com.ailk.common.data.IData;

/**
 * 模板引擎接口
 */
public interface ITemplateEngine
{
	/**
	 * 用数据渲染模板，返回渲染结果
	 */
	String render(IData data) throws Exception;
}
