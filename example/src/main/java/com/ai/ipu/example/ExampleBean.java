/*
 * Business methods that the framework calls by reflection for data requests; each public method
 * takes the request's IData and returns an IData or an IDataset. login opens a session and returns
 * its id, and queryContacts returns fixed data. transfer ends by throwing through MobileUtility
 * with result code 1001, and order throws a plain exception. orderError builds a result with code
 * 2001 and the request's ITEM.
 */
package com.ai.ipu.example;

import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;

/**
 * 示例应用的数据请求，在data.xml中配置
 */
public class ExampleBean
{
	/**
	 * 登录：新建会话，返回SESSION_ID
	 */
	public IData login(IData param) throws Exception
	{
		String sessionId = AbstractSessionManager.getInstance().createSession(
				new ExampleContextData(param.getString("USER_NAME")));
		IData result = new DataMap();
		result.put("SESSION_ID", sessionId);
		return result;
	}

	/**
	 * 查询联系人，需校验会话
	 */
	public IDataset queryContacts(IData param)
	{
		IDataset contacts = new DatasetList();
		for (String name : new String[] { "Alice", "Bob" })
		{
			IData contact = new DataMap();
			contact.put("NAME", name);
			contacts.add(contact);
		}
		return contacts;
	}

	/**
	 * 转账：以自定义结果码失败
	 */
	public IData transfer(IData param)
	{
		MobileUtility.error("余额不足", "1001");
		// Never reached, because MobileUtility.error always throws; the return only satisfies the
		// compiler.
		return null;
	}

	/**
	 * 下单：失败后由orderError处理
	 */
	public IData order(IData param)
	{
		throw new IllegalStateException("库存不足");
	}

	/**
	 * order的异常处理方法
	 */
	public IData orderError(IData param)
	{
		IData result = new DataMap();
		result.put("X_RESULTCODE", "2001");
		result.put("X_RESULTINFO", "订单已转入人工处理: " + param.getString("ITEM"));
		return result;
	}

	/**
	 * 账户信息，返回内容加密
	 */
	public IData account(IData param)
	{
		IData result = new DataMap();
		result.put("BALANCE", 100);
		return result;
	}
}
