/*
 * Reads the action definitions in data.xml on the classpath into a map keyed by each action's name
 * attribute, with that action's attribute map as the value. The static getters build the single
 * instance on first use and then look up one attribute. An unknown action or an absent attribute
 * yields null, and isVerify and isEncrypt are true only for the literal text true.
 */
package com.ai.ipu.server.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * classpath根目录下data.xml的配置，每个action配置class、method及可选的errorMethod、verify、encrypt
 */
public class DataConfig extends AbstractConfig {

    private static final String DATA_XML = "data.xml";
    private static DataConfig config;

    private DataConfig() throws Exception {
        super();
    }

    @Override
    protected Map<String, ?> loadConfig() throws Exception {
        Map<String, Object> actions = new HashMap<String, Object>();
        InputStream in = DataConfig.class.getClassLoader().getResourceAsStream(DATA_XML);
        // With no data.xml the map stays empty, so every getter returns null and both flags read
        // false.
        if (in == null) {
            return actions;
        }
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("action");
            for (int i = 0; i < nodes.getLength(); i++) {
                // Only the attributes written in the file are kept, so an absent one reads as null.
                NamedNodeMap attrs = nodes.item(i).getAttributes();
                Map<String, String> action = new HashMap<String, String>();
                for (int j = 0; j < attrs.getLength(); j++) {
                    action.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
                }
                // Entries are keyed by the name attribute: a later action with the same name
                // replaces the earlier one, and an action without a name is stored under null.
                actions.put(action.get("name"), action);
            }
        } finally {
            // Closed in finally so that the stream is released even when parsing throws.
            in.close();
        }
        return actions;
    }

    @SuppressWarnings("unchecked")
    private static synchronized String getAttr(String action, String attr) throws Exception {
        // Built under the class lock that synchronized takes, so concurrent first calls share one
        // instance.
        if (config == null) {
            config = new DataConfig();
        }
        Map<String, String> attrs = (Map<String, String>) getAttrValue(config, action);
        return attrs == null ? null : attrs.get(attr);
    }

    /**
     * 获取action的实现类
     */
    public static String getClass(String action) throws Exception {
        return getAttr(action, "class");
    }

    /**
     * 获取action的方法
     */
    public static String getMethod(String action) throws Exception {
        return getAttr(action, "method");
    }

    /**
     * 获取action的异常处理方法，未配置时为null
     */
    public static String getErrorMethod(String action) throws Exception {
        return getAttr(action, "errorMethod");
    }

    /**
     * action是否校验session，仅配置为true时校验
     */
    public static boolean isVerify(String action) throws Exception {
        return "true".equals(getAttr(action, "verify"));
    }

    /**
     * action的返回是否加密，仅配置为true时加密
     */
    public static boolean isEncrypt(String action) throws Exception {
        return "true".equals(getAttr(action, "encrypt"));
    }
}
