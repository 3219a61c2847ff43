package com.ai.ipu.server.frame.handle;

/**
 * 加密处理接口
 */
public interface ISecurityHandle
{
	/**
	 * 加密响应内容
	 */
	String responseEncrypt(String data) throws Exception;

	/**
	 * 获取加密密钥
	 */
	String getResKey() throws Exception;
}
