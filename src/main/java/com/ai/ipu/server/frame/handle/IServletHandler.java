package com.ai.ipu.server.frame.handle;

import com.ai.ipu.server.engine.ITemplateEngine;
import com.ailk.common.data.IData;

/**
 * 请求处理接口
 */
public interface IServletHandler
{
	/**
	 * 业务处理前调用
	 */
	void beforeBizData(String action, IData param) throws Exception;

	/**
	 * 业务处理后调用
	 */
	void afterBizData(String action, IData param, Object obj) throws Exception;

	/**
	 * 对业务结果封装结果码
	 */
	Object transfData(Object obj) throws Exception;

	/**
	 * 获取模板引擎
	 */
	ITemplateEngine getTemplateEngine(String engineType, String templateFile) throws Exception;

	/**
	 * 将结果响应到前端
	 */
	void doResponse(Object out) throws Exception;
}
