/*
 * Encrypts response text with DES, deriving the key on every call from the resKey value in
 * mobile.properties; getResKey returns null when resKey is not set.
 */
package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.handle.ISecurityHandle;

/**
 * 默认加密处理类，使用mobile.properties中resKey的DES加密
 */
public class DefaultSecurityHandle implements ISecurityHandle
{
	@Override
	public String responseEncrypt(String data) throws Exception
	{
		return DES.encryptString(DES.getKey(getResKey()), data);
	}

	@Override
	public String getResKey() throws Exception
	{
		return MobileConfig.getValue("resKey", null);
	}
}
