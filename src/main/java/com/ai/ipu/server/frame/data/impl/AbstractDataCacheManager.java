package com.ai.ipu.server.frame.data.impl;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.server.frame.data.IDataCacheManager;

import java.math.BigDecimal;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象类，通过反射生成数据缓存管理的实现类
 */
public abstract class AbstractDataCacheManager implements IDataCacheManager
{
	/**
	 * log
	 */
	protected static transient Logger log = LoggerFactory.getLogger(AbstractDataCacheManager.class);
	private static volatile IDataCacheManager manager;
	private static String dataCacheManagerClass;
	/**
	 * 支持数据版本管理
	 */
	protected static Map<String, BigDecimal> dataVersions;

	/**
	 * 获取DataCacheManager的实现类实例
	 * 
	 * @return IDataCacheManager
	 * @throws Exception
	 */
	public static IDataCacheManager getInstance() throws Exception
	{
		// The instance is created by reflection from the class name given to initManageClass, and
		// the version map is loaded from it once and shared by every caller.
		if (manager == null)
		{
			synchronized (AbstractDataCacheManager.class)
			{
				if (manager == null)
				{
					IDataCacheManager created = (IDataCacheManager) ReflectUtil.newInstance(dataCacheManagerClass, null, null);
					dataVersions = created.getDataVersions();
					manager = created;
				}
			}
		}
		return manager;
	}

	/**
	 * 设置IDataCacheManager的实现类，仅首次设置生效
	 * 
	 * @param className 实现类路径
	 */
	public static void initManageClass(String className)
	{
		// Only the first call takes effect; later calls with another class name are ignored.
		if (dataCacheManagerClass == null)
		{
			dataCacheManagerClass = className;
		}
	}

	/**
	 * 升级数据版本，版本号增加0.01并保存
	 * 
	 * @param dataName 数据名称
	 * @return 升级后的版本号
	 */
	@Override
	public synchronized BigDecimal upgradeDataVersion(String dataName) throws Exception
	{
		BigDecimal version = dataVersions.get(dataName);
		// Each upgrade adds exactly 0.01, so 1.00 becomes 1.01, one caller at a time. A name with no
		// stored version has no value to add to, and the call fails.
		version = version.add(new BigDecimal("0.01"));
		saveDataVersion(dataName, version);
		return version;
	}

	@Override
	public BigDecimal getDataVersion(String dataName)
	{
		return dataVersions.get(dataName);
	}

}
