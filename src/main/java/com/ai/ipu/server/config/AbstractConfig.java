/*
 * Base class for configuration sources: the constructor calls loadConfig once and keeps the
 * returned map, and getAttrValue reads one entry from a given instance.
 */
package com.ai.ipu.server.config;

import java.util.Map;

/**
 * 配置抽象类，保存loadConfig加载的配置
 */
public abstract class AbstractConfig {

    /**
     * 配置内容
     */
    protected Map<String, Object> configMap;

    @SuppressWarnings("unchecked")
    protected AbstractConfig() throws Exception {
        // This runs inside the superclass constructor, so loadConfig cannot rely on subclass
        // instance fields being set yet.
        configMap = (Map<String, Object>) loadConfig();
    }

    /**
     * 加载配置文件
     *
     * @return
     * @throws Exception
     */
    protected abstract Map<String, ?> loadConfig() throws Exception;

    /**
     * 获取配置项
     *
     * @param config
     * @param name
     * @return
     */
    public static Object getAttrValue(AbstractConfig config, String name) {
        return config.configMap.get(name);
    }
}
