/*
 * Loads adapter definitions from .xml files under the "adapter" directory of the classpath root
 * and stores them in configMap, keyed by adapter name. The static block builds the single instance
 * at class load. getInstance finds the classpath root, and FileRecursion walks the directory,
 * calling fileDo for each file that fileFliter accepts. The static getters look up an adapter's
 * map by name through AbstractConfig.getAttrValue and read its request or response field lists, or
 * its desc, switch and default text, with fallbacks when these are absent.
 */
package com.ai.ipu.server.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.FileRecursion;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.file.IFileOperation;
import com.ai.ipu.server.util.MobileUtility;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 对于适配器的配置文件处理
 */
@NonJavaDoc
public class AdapterConfig extends AbstractConfig implements IFileOperation {

    protected static transient Logger log = LoggerFactory.getLogger(AbstractConfig.class);

    /**
     * Absolute path of the classpath root once it is resolved; null until getInstance first runs.
     */
    private static String baseClassPath = null;
    private static AdapterConfig config;
    
    static {
    		try {
				// Errors are logged rather than thrown, so the class still loads.
				getInstance();
			} catch (Exception e) {
				log.error(e.getMessage(),e);
			}
    }

    protected AdapterConfig() throws Exception {
        super();
    }

    /**
     * 加载配置文件
     *
     * @return
     * @throws Exception 
     */
    @Override
    protected Map<String, ?> loadConfig() throws Exception {
        // Starts empty; adapter entries are put into configMap by fileDo during the directory
        // scan.
        return new HashMap<String, Object>();
    }

    protected static AdapterConfig getInstance() throws Exception {
        // Lazy creation without a lock; config is assigned before the directory scan runs.
        if (config == null) {
            config = new AdapterConfig();
            if (baseClassPath == null) {
                // getResource("") gives the root of the classpath as a URL.
                URL url = AdapterConfig.class.getClassLoader().getResource("");
                if (url == null) {
                    baseClassPath = baseClassPath.replace("/", File.separator);
                    url = AdapterConfig.class.getClassLoader().getResource(baseClassPath);
                    if (url == null) {
                        MobileUtility.error("not found the specified root directory: " + baseClassPath);
                    }
                }
                File file = new File(url.toURI());
                // The root must be an existing directory on disk; otherwise null is returned while
                // config stays assigned.
                if (file.exists() && file.isDirectory()) {
                    baseClassPath = file.getAbsolutePath();
                } else {
                	 return null;
                }
            }
            if (baseClassPath == null) {
            	MobileUtility.error("classPath is null: " + baseClassPath);
            	return null;
            }
            String rootPath = FileUtil.connectFilePath(baseClassPath, "adapter");
            // Each file that fileFliter accepts is handed to fileDo, which fills configMap.
            new FileRecursion(config).recursion(rootPath);
        }
        return config;
    }

    private static List<AdapterItem> getAdapter(String name, String path) throws Exception {
        AdapterConfig config = getInstance();
        // For a registered adapter this is the Map built by fileDo; anything that is not a Map
        // yields null.
        Object adapter = AbstractConfig.getAttrValue(config, name);
        if (adapter != null && adapter instanceof Map) {
            // Unchecked cast: under request/field and response/field, fileDo always stores a List
            // of AdapterItem.
            return (List<AdapterItem>) ((Map<String, ?>) adapter).get(path);
        }
        return null;
    }

    private static String getValue(String name, String path) throws Exception {
        AdapterConfig config = getInstance();
        Object adapter = AbstractConfig.getAttrValue(config, name);
        if (adapter != null && adapter instanceof Map) {
            return (String) ((Map<String, ?>) adapter).get(path);
        }
        return null;
    }

    public static List<AdapterItem> getRequestAdapter(String name) throws Exception {
        return getAdapter(name, "request/field");
    }

    public static List<AdapterItem> getResponseAdapter(String name) throws Exception {
        return getAdapter(name, "response/field");
    }

    public static String getDesc(String name) throws Exception {
        String value = getValue(name, "desc");
        // A missing desc gives "" rather than null.
        return value == null ? "" : value;
    }

    public static boolean isExist(String name) throws Exception {
        AdapterConfig config = getInstance();
        Object adapter = AbstractConfig.getAttrValue(config, name);
        // True for any registered name, even one with no fields or text.
        return adapter != null;
    }

    public static boolean isSwitch(String name) throws Exception {
        String value = getValue(name, "switch");
        // Switch defaults to on: absent gives true, while present text gives true only when it is
        // exactly "true", so "TRUE" gives false.
        if (value == null) {
            return true;
        } else {
            return "true".equals(value);
        }
    }

    public static String getDefault(String name) throws Exception {
        String value = getValue(name, "default");
        return value == null ? "" : value;
    }

    /**
     * Registers each &lt;adapter name="..."&gt; of the file under its name. Its request/field and
     * response/field elements become lists of AdapterItem; desc, switch and default are kept as
     * text only when present.
     */
    @Override
    public void fileDo(File file) throws Exception {
        XPath xpath = XPathFactory.newInstance().newXPath();
        NodeList adapters = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getElementsByTagName("adapter");
        for (int i = 0; i < adapters.getLength(); i++) {
            Element node = (Element) adapters.item(i);
            Map<String, Object> adapter = new HashMap<String, Object>();
            for (String path : new String[] {"request/field", "response/field"}) {
                // Path is relative to the adapter element, so request/field means field children
                // of its request child. An adapter without a request element still gets an empty
                // list.
                NodeList fields = (NodeList) xpath.evaluate(path, node, XPathConstants.NODESET);
                List<AdapterItem> items = new ArrayList<AdapterItem>();
                for (int j = 0; j < fields.getLength(); j++) {
                    Element field = (Element) fields.item(j);
                    items.add(new AdapterItem(field.getAttribute("input"), field.getAttribute("output"),
                            field.getAttribute("type")));
                }
                adapter.put(path, items);
            }
            for (String path : new String[] {"desc", "switch", "default"}) {
                // NODE evaluation returns only the first match.
                Node value = (Node) xpath.evaluate(path, node, XPathConstants.NODE);
                if (value != null) {
                    adapter.put(path, value.getTextContent());
                }
            }
            // An adapter with a name already seen, in this file or an earlier one, replaces the
            // earlier entry.
            configMap.put(node.getAttribute("name"), adapter);
        }
    }

    @Override
    public void dirDo(File file) throws Exception {

    }

    @Override
    public boolean fileFliter(File dir, String name) {
        // Case-sensitive, so "a.XML" is skipped.
        if (name.endsWith(".xml")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dirFliter(File dir, String name) {
        return true;
    }

    @Override
    public void beforeDirDo(File file) throws Exception {

    }

    /**
     * One field mapping from an input name to an output name, with a value type.
     */
    public static class AdapterItem {

        private String input;
        private String output;
        private String type;

        public AdapterItem(String input, String output, String type) {
            // getAttribute returns "" for a missing attribute, so each name falls back to the
            // other. For example, input="" and output="phone" gives phone@phone@string; when both
            // are missing, both stay "".
            this.input = (input == null || "".equals(input)) ? output : input;
            this.output = (output == null || "".equals(output)) ? input : output;
            // A missing type defaults to "string".
            this.type = (type == null || "".equals(type)) ? "string" : type;
        }

        public String getInput() {
            return this.input;
        }

        public String getOutput() {
            return this.output;
        }

        public String getType() {
            return this.type;
        }

        @Override
        public String toString() {
            // For example, "id@userId@string".
            return this.input + "@" + this.output + "@" + this.type;
        }
    }
}
