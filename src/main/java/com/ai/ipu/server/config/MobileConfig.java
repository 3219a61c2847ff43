/*
 * Loads mobile.properties from the classpath once, on the first getValue call, and copies every
 * property into the config map; getValue then returns the stored string or the caller's default.
 */
package com.ai.ipu.server.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * classpath根目录下mobile.properties的配置
 */
public class MobileConfig extends AbstractConfig {

    private static final String MOBILE_PROPERTIES = "mobile.properties";
    private static MobileConfig config;

    private MobileConfig() throws Exception {
        super();
    }

    @Override
    protected Map<String, ?> loadConfig() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        InputStream in = MobileConfig.class.getClassLoader().getResourceAsStream(MOBILE_PROPERTIES);
        // A missing file leaves the map empty, so every key falls back to its default.
        if (in != null) {
            try {
                Properties props = new Properties();
                props.load(in);
                for (String key : props.stringPropertyNames()) {
                    values.put(key, props.getProperty(key));
                }
            } finally {
                in.close();
            }
        }
        return values;
    }

    /**
     * 获取配置值，文件或配置项不存在时返回默认值
     *
     * @param key
     * @param defaultValue
     * @return
     * @throws Exception
     */
    public static synchronized String getValue(String key, String defaultValue) throws Exception {
        // The static method is synchronized, so concurrent first calls build only one instance.
        if (config == null) {
            config = new MobileConfig();
        }
        Object value = getAttrValue(config, key);
        // The cast holds because loadConfig stores only Properties strings; for example, an absent
        // templateEngine key returns whatever default the caller passed.
        return value == null ? defaultValue : (String) value;
    }
}
