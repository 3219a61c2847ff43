/*
 * Keeps login sessions in the SSN_CACHE cache, keyed by a generated session ID, with
 * per-application sub-contexts stored under "sessionId_appId". getInstance builds the concrete
 * manager once by reflection from the class name given to initManageClass. The current session ID
 * and app ID live in thread locals set by createSession, setSessionId and verify. The update,
 * destroy and sub-context methods read them, so those methods act on whatever session was last set
 * on the same thread. Each operation fetches the cache, works on it and closes it in a finally
 * block.
 */
package com.ai.ipu.server.frame.session.impl;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.cache.ICache;
import com.ai.ipu.server.cache.CacheFactory;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.context.IContextData;
import com.ai.ipu.server.frame.session.ISession;
import com.ai.ipu.server.frame.session.ISessionManager;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象类，通过反射实现session的管理
 */
public abstract class AbstractSessionManager implements ISessionManager
{

	/**
	 * 缓存名称
	 */
	protected static final String SSN_CACHE = "SSN_CACHE";
	/**
	 * 会话失效的错误码
	 */
	protected static final String SESSION_ERROR_CODE = "-100";
	/**
	 * log
	 */
	protected static transient Logger log = LoggerFactory.getLogger(AbstractSessionManager.class);
	/**
	 * sessionIdThreadLocal
	 */
	protected ThreadLocal<String> sessionIdThreadLocal = ThreadLocalManager.getThreadLocal("sessionIdThreadLocal",
			String.class);
	/**
	 * appIdThreadLocal
	 */
	protected ThreadLocal<String> appIdThreadLocal = ThreadLocalManager.getThreadLocal("appIdThreadLocal", String.class);

	/**
	 * Volatile so that double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ISessionManager manager;
	/**
	 * Read by the first getInstance call, so it must be set through initManageClass before then.
	 */
	private static String sessionManagerClass;
	/**
	 * In seconds (30 minutes); used when "sessionTimeout" is not configured, and multiplied by
	 * 1000 in verify.
	 */
	private static final String DEFAULT_SESSION_TIMEOUT = "1800";

	/**
	 * 获取AbstractSessionManager的实现类实例
	 * 
	 * @return ISessionManager
	 * @throws Exception e
	 */
	public static ISessionManager getInstance() throws Exception
	{
		// Checked again inside the lock so that two threads racing here create only one instance.
		if (manager == null)
		{
			synchronized (AbstractSessionManager.class)
			{
				if (manager == null)
				{
					manager = (ISessionManager) ReflectUtil.newInstance(sessionManagerClass, null, null);
				}
			}
		}
		return manager;
	}

	/**
	 * 设置AbstractSessionManager的实现类，仅首次设置生效
	 * 
	 * @param className 实现类路径
	 */
	public static void initManageClass(String className)
	{
		// Only a call made while the name is still null takes effect; later calls are ignored.
		if (sessionManagerClass == null)
		{
			sessionManagerClass = className;
		}
	}

	/**
	 * 新建会话，将上下文存入缓存
	 * 
	 * @param contextData 上下文
	 * @return sessionId
	 */
	@Override
	public String createSession(IContextData contextData)
	{
		// 新建生成ID
		String sessionId = getRandomNumber(32) + String.valueOf(System.currentTimeMillis());
		// 将上下文内容传到session
		ICache cache = null;
		try
		{
			cache = getSessionCache();
			// Without a cache the ID is returned but nothing is stored, so checkSession reports
			// false for it.
			if (null == cache)
			{
				MobileUtility.error("SSN_CACHE not found!");
				return sessionId;
			}
			ISession element = createSessionEntity(contextData);
			cache.put(sessionId, element);
			// After storing, the thread's "contextThreadLocal" entry is removed and the new ID
			// becomes this thread's session ID, so later calls on this thread address the new
			// session.
			ThreadLocalManager.remove("contextThreadLocal");
			setSessionId(sessionId);
		}
		catch (Exception e)
		{
			// Errors are reported rather than rethrown, and the generated ID is still returned.
			MobileUtility.error(e);
		}
		finally
		{
			if (cache != null)
			{
				try
				{
					cache.close();
				}
				catch (Exception e)
				{
					MobileUtility.error(e);
				}
			}
		}

		if (log.isDebugEnabled())
		{
			log.debug("Create Session [" + sessionId + "]");
		}
		return sessionId;
	}

	protected ISession createSessionEntity(IContextData contextData)
	{
		// Stamps the current time as the session's latest time, which starts the timeout clock
		// checked in verify.
		return new DefaultSession(contextData, System.currentTimeMillis());
	}

	/**
	 * 更新完整上下文ContextData到缓存
	 * 
	 * @param contextData contextData
	 */
	@Override
	public void updateSession(IContextData contextData)
	{
		ICache cache = null;
		try
		{
			cache = getSessionCache();
			String sessionId = getSessionId();
			Object element = cache.get(sessionId);
			// A missing entry is only logged; a fresh entity is still written, which recreates the
			// session and resets its latest time to now.
			if (element == null)
			{
				if (log.isDebugEnabled())
				{
					log.debug("No Cached Element[" + sessionId + "]!");
				}
			}
			contextData.setDirty(false);
			cache.put(sessionId, createSessionEntity(contextData));
			if (log.isDebugEnabled())
			{
				log.debug("Session Update [" + sessionId + "]!");
			}
		}
		catch (Exception e)
		{
			MobileUtility.error(e);
		}
		finally
		{
			if (cache != null)
			{
				try
				{
					cache.close();
				}
				catch (Exception e)
				{
					MobileUtility.error(e);
				}
			}
		}
	}

	/**
	 * 销毁
	 * 
	 */
	@Override
	public void destorySession()
	{
		ICache cache = null;
		try
		{
			cache = getSessionCache();
			String sessionId = getSessionId();
			Object element = cache.get(sessionId);
			if (element == null)
			{
				if (log.isDebugEnabled())
				{
					log.debug("No Cached Element[" + sessionId + "]!");
				}
			}
			else
			{
				// The main entry goes first, then one "sessionId_appId" key for each app ID
				// registered by createSubContextData.
				cache.remove(sessionId);
				if (log.isDebugEnabled())
				{
					log.debug("Session Logout [" + sessionId + "]!");
				}
				ISession session = (ISession) element;
				Set<String> appIdSet = session.getAppIds();
				Iterator<String> it = appIdSet.iterator();
				while (it.hasNext())
				{
					final String subContextId = sessionId + "_" + it.next();
					cache.remove(subContextId);
				}
			}
		}
		catch (Exception e)
		{
			MobileUtility.error(e);
		}
		finally
		{
			if (cache != null)
			{
				try
				{
					cache.close();
				}
				catch (Exception e)
				{
					MobileUtility.error(e);
				}
			}
		}
	}

	/**
	 * 判定并刷新Session状态 主要用于验证Session的有效性 配置文件配置是否进行session校验 若配置为不进行session校验, 则不调用验证session是否有效的方法
	 * 
	 * @param sessionId sessionId
	 * @param param param
	 */
	@Override
	public void verify(String sessionId, IData param) throws Exception
	{
		// Both thread locals are set before the verify switch is checked, so they hold values even
		// for actions that skip verification. APP_ID is stored only when it is non-empty;
		// otherwise the thread keeps any app ID it already held.
		setSessionId(sessionId);
		if (!StringUtil.isEmpty(param.getString("APP_ID")))
		{
			appIdThreadLocal.set(param.getString("APP_ID"));
		}
		// 配置文件配置是否进行session校验
		if (DataConfig.isVerify(ServletManager.getDataAction()) == false)
		{
			return;
		}

		// 当sessionId为空, 抛出异常
		if (StringUtil.isEmpty(sessionId))
		{
			log.debug("the sessionId is null");
			error("会话ID为空,请联系管理员");
			return;
		}

		// 当前不存在session或者session已经失效时抛出异常
		ICache cache = null;

		try
		{
			cache = getSessionCache();
			if (null == cache)
			{
				error("SSN_CACHE not found!");
				return;
			}
			ISession session = (ISession) cache.get(sessionId);
			if (session == null)
			{
				error("会话对象为空,请重新登录");
				return;
			}

			IContextData contextData;
			// With an APP_ID the context comes from the sub-context key, otherwise from the
			// session itself; either one is handed to customVerify before the timeout check.
			if (!StringUtil.isEmpty(param.getString("APP_ID")))
			{
				final String subContextId = getSessionId() + "_" + getAppId();
				contextData = (IContextData) cache.get(subContextId);
			}
			else
			{
				contextData = session.getContextData();
			}
			customVerify(sessionId, param, contextData);

			// 超时判断
			final long cacheUpdateTime = session.getLatestTime();
			final long sysTime = System.currentTimeMillis();
			// Timeout in milliseconds: the default "1800" gives 1,800,000 ms.
			final long sessionTimeout = Long.parseLong(MobileConfig.getValue("sessionTimeout",
					DEFAULT_SESSION_TIMEOUT)) * 1000;

			// Uses >=, so a session idle for exactly 1,800,000 ms under the default has already
			// expired and is removed.
			if ((sysTime - cacheUpdateTime) >= sessionTimeout)
			{
				// 已经超时则清除缓存
				cache.remove(sessionId);
				error("登陆超时,请重新登录");
			}
			else
			{
				if (log.isDebugEnabled())
				{
					log.debug("Update Cached Session [" + sessionId + "] the system time is [" + sysTime + "]");
				}
				// 修改最后更新时间
				session.setLatestTime(sysTime);
				// 更新cache
				cache.put(sessionId, session);
			}
		}
		finally
		{
			// There is no catch here, so errors from verify reach the caller after the cache is
			// closed, unlike the create, update and destroy methods.
			if (cache != null)
			{
				try
				{
					cache.close();
				}
				catch (Exception e)
				{
					MobileUtility.error(e);
				}
			}
		}
	}

	/**
	 * 判断是否存在session
	 * 
	 * @param sessionId sessionId
	 */
	@Override
	public boolean checkSession(String sessionId) throws Exception
	{
		ICache cache = null;
		boolean result;
		try
		{
			cache = getSessionCache();
			Object element = cache.get(sessionId);
			// Only checks that an entry exists; the timeout is not checked here.
			result = (element != null);
		}
		finally
		{
			if (cache != null)
			{
				cache.close();
			}
		}
		return result;
	}

	/**
	 * 将子上下文存入缓存，并在会话中登记APPID
	 * 
	 * @param contextData contextData
	 * @return 子上下文ID
	 */
	@Override
	public String createSubContextData(IContextData contextData) throws Exception
	{
		String sessionId = getSessionId();
		String appId = getAppId();
		// The same "sessionId_appId" key is used by verify, updateSubContextData and
		// destroySession.
		final String subContextId = sessionId + "_" + appId;
		ICache cache = null;
		try
		{
			cache = getSessionCache();
			if (null == cache)
			{
				MobileUtility.error("SSN_CACHE not found!");
				return subContextId;
			}
			cache.put(subContextId, contextData);
			ThreadLocalManager.remove("contextThreadLocal");
			ISession session = (ISession) cache.get(sessionId);
			// addAppId reports whether the ID is new. Only then is the session written back, so
			// destroySession can later find and remove this sub-context.
			if (session.addAppId(appId))
			{
				cache.put(sessionId, session);
			}
			else
			{
				if (log.isDebugEnabled())
				{
					log.debug("Session对象已存在" + appId);
				}
			}
		}
		finally
		{
			if (cache != null)
			{
				cache.close();
			}
		}

		return subContextId;
	}

	/**
	 * 更新子上下文ContextData到缓存
	 * 
	 * @param contextData contextData
	 */
	@Override
	public void updateSubContextData(IContextData contextData) throws Exception
	{
		final String subContextId = getSessionId() + "_" + getAppId();

		ICache cache = null;
		try
		{
			cache = getSessionCache();
			Object oldContextData = cache.get(subContextId);
			// A missing sub-context is only logged; the new one is still stored under the key.
			if (oldContextData == null)
			{
				if (log.isDebugEnabled())
				{
					log.debug("No Cached Sub ContextData[" + subContextId + "]!");
				}
			}
			contextData.setDirty(false);
			cache.put(subContextId, contextData);
		}
		finally
		{
			if (cache != null)
			{
				cache.close();
			}
		}
	}

	/**
	 * 抛出异常
	 * 
	 * @param error 错误信息
	 */
	@Override
	public void error(String error)
	{
		// Every session failure carries SESSION_ERROR_CODE ("-100").
		MobileUtility.error(error, SESSION_ERROR_CODE);
	}

	/**
	 * 获得使用线程变量
	 * 
	 * @return sessionId
	 */
	@Override
	public String getSessionId()
	{
		return sessionIdThreadLocal.get();
	}

	public void setSessionId(String sessionId)
	{
		sessionIdThreadLocal.set(sessionId);
	}

	/**
	 * 获得APPID
	 * 
	 * @return appId
	 */
	@Override
	public String getAppId()
	{
		return appIdThreadLocal.get();
	}

	/**
	 * 获取缓存
	 * 
	 * @return 缓存实现类
	 */
	@Override
	public ICache getSessionCache() throws Exception
	{
		ICache cache = CacheFactory.getCache(SSN_CACHE);
		if (null == cache)
		{
			// The failure is reported, and the null cache is still returned to callers such as
			// createSession and verify, which check for it.
			MobileUtility.error("SSN_CACHE not found!");
		}
		return cache;
	}

	/** 随机数的数值 */
	private static final String[] NUM = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	/** 随机数的基准 */
	private static final int NUMBER_TEN = 10;
	/** 随机数生成器 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 生成指定位数随机数
	 * 
	 * @param len 生成随机数的位数
	 * @return 生成的随机数
	 */
	public static String getRandomNumber(int len)
	{
		String randomCode = "";
		for (int i = 0; i < len; i++)
		{
			// Each digit is drawn uniformly from 0 to 9, so len 32 yields 32 digits, possibly with
			// leading zeros, and len 0 yields "".
			final int number = RANDOM.nextInt(NUMBER_TEN);
			randomCode += NUM[number];
		}
		return randomCode;
	}

}
