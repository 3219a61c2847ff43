package com.ai.ipu.server.frame.data;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 数据缓存管理接口，支持数据版本管理
 */
public interface IDataCacheManager
{
	/**
	 * 获取全部数据版本
	 */
	Map<String, BigDecimal> getDataVersions() throws Exception;

	/**
	 * 保存数据版本
	 */
	void saveDataVersion(String dataName, BigDecimal version) throws Exception;

	/**
	 * 升级数据版本
	 */
	BigDecimal upgradeDataVersion(String dataName) throws Exception;

	/**
	 * 获取数据版本
	 */
	BigDecimal getDataVersion(String dataName);
}
