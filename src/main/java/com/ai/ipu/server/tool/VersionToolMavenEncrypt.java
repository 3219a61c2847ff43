/*
 * Builds a resource version manifest for a packaged web app. It lists the war root's top-level
 * entries and drops the names in the filter array. It then walks what remains, plus the encrypt
 * folder, and records each file's MD5 in the shared static Properties, keyed by the path relative
 * to the root. createVersionFile writes that map as a plain properties file, a DES-encrypted
 * string, or both, as the res_properties_encrypt setting chooses. main must set TARGET_PATH and
 * run init before execute, because getBasePath caches its first result and md5File needs replace.
 */
package com.ai.ipu.server.tool;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.FileRecursion;
import com.ai.ipu.basic.file.impl.BasicFileOperation;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.servlet.ServletManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.Key;
import java.util.Properties;

/**
 * 资源文件版本工具类
 */
public class VersionToolMavenEncrypt {

    private final static transient ILogger LOG = IpuLoggerFactory.createLogger(VersionToolMavenEncrypt.class);

    /**
     * 普通的md5后的res.version.properties文件
     */
    private final static String MD5_FILE_NAME = "res.version.properties";

    /**
     * 加密后的res.version.properties文件

     */
    private final static String MD5_FILE_NAME_ENCRYPT = "res.version.properties.encrypt";


    /**
     * 存放需要加密的文件的文件夹的名字
     */
    private final static String ENCRYPT_DIR = "encrypt";

    /**
     * 默认过滤器数组
     */
    private static String[] DEFAULT_FILTER_FILES = {MD5_FILE_NAME, MD5_FILE_NAME_ENCRYPT, ENCRYPT_DIR, "WEB-INF", "META-INF"};

    /**
     * war包所在路径
     */
    private static String BASE_PATH;

    /**
     * maven编译后的war包根目录（带有斜杠）
     */
    private static String TARGET_PATH;

    /**
     * 存储文件名和文件md5的容器
     */
    private static Properties pro = new Properties();

    /**
     * 由于windows和linux只有盘符的差异，所以特殊处理
     */
    private static String replace;

    /**
     * Set from the second main argument; when it is "true" the main file walk logs every candidate
     * name at debug level.
     */
    private static String isDebug;

    /**
     * 初始化
     */
    private static void init() {
        // replace is the root prefix that md5File strips from each file path to make its key. On
        // Windows a URI path looks like "/C:/app/war/" while File.toString gives "C:\app\war\...".
        // Once backslashes become slashes only "C:/app/war/" matches, so the leading slash is
        // dropped; on other systems "/opt/war/" is used as is.
        replace = getBasePath();

        String os = System.getProperty("os.name");
        boolean isWin = os.toLowerCase().indexOf("win") != -1;

        if (isWin) {
            replace = replace.substring(1);
        }
    }

    /**
     * 合并过滤器数组后，为根目录下未被过滤的资源生成版本文件
     */
    public static void execute(final String[] paths) {

        // 是否自定义过滤器数组
        if (paths != null) {
            // The merged array is stored back into the static field, so names added here stay
            // excluded for any later call in the same JVM.
            DEFAULT_FILTER_FILES = StringUtil.mergeStringArray(DEFAULT_FILTER_FILES, paths);
        }

        // Copied into a final local so the anonymous filter below can capture it.
        final String[] filterFiles = DEFAULT_FILTER_FILES;

        // Only the root's direct children are listed and a name is skipped only on an exact match,
        // so "js" excludes the top-level js folder as a whole; the accepted names become the roots
        // of the MD5 walk.
        String[] targetPaths =
                new File(getBasePath()).list(new FilenameFilter() {

                    @Override
                    public boolean accept(File file, String name) {
                        for (String path : filterFiles) {
                            if (path.equals(name)) {
                                return false;
                            }
                        }
                        return true;
                    }

                });

        // Failures while hashing or writing are logged and not rethrown, so a caller such as main
        // finishes normally.
        try {
            createVersionFile(transPaths(targetPaths));
        } catch (Exception e) {
            LOG.error("Exception:", e);
        }
    }

    /**
     * 获取打包后的res目录（带有斜杠）
     */
    private static String getBasePath() {
        if (BASE_PATH == null) {
            // The target path given to main is the war root; its URI path ends in a slash. Without
            // it the context resource root is the classes folder. Cutting "WEB-INF/classes/" leaves
            // the war root with a trailing slash. The value is computed once and cached.
            String classPath = TARGET_PATH != null ? new File(TARGET_PATH).toURI().getPath()
                    : Thread.currentThread().getContextClassLoader().getResource("").getPath();
            BASE_PATH = classPath.replace("WEB-INF/classes/", "");
        }
        return BASE_PATH;
    }

    /**
     * 资源文件路径转换
     */
    private static String[] transPaths(String[] resPaths) {
        //转化后的资源文件路径
        String[] fullPaths = new String[resPaths.length];

        for (int i = 0; i < resPaths.length; i++) {
            // BASE_PATH ends in a slash, so plain concatenation gives full paths, for example
            // "/opt/war/" plus "js" gives "/opt/war/js".
            fullPaths[i] = getBasePath() + resPaths[i];
        }
        return fullPaths;
    }

    /**
     * 生成资源文件的md5文件
     */
    public static void createVersionFile(String[] paths) throws Exception {

        LOG.info("VersionToolMavenEncrypt.createVersionFile:开始");

        BufferedWriter mbw = null;
        try {

            // Any value other than "both" or "true", including the "false" default, falls through
            // to the plain file.
            String resEncryptFlag = MobileConfig.getValue("res_properties_encrypt","false");

            if ("both".equals(resEncryptFlag)) {
                LOG.info("VersionToolMavenEncrypt.createVersionFile:"+"获取到resEncryptFlag参数为both,同时生成加密和不加密两个res.version.properties文件");
                // In both mode the plain writer is closed at once so its buffer reaches disk, and
                // only the encrypted writer is left for the finally block. Both passes fill the
                // same pro map, and re-hashing a file puts the same key again, so the second pass
                // repeats entries rather than adding new ones.
                genNormalResFile(paths).close();
                mbw = genEncryptResFile(paths);
            }else if ("true".equals(resEncryptFlag)) {
                LOG.info("VersionToolMavenEncrypt.createVersionFile:"+"获取到resEncryptFlag参数为true,生成加密res.version.properties文件");
                mbw = genEncryptResFile(paths);
            }  else {
                //resEncryptFlag 默认为false
                LOG.info("VersionToolMavenEncrypt.createVersionFile:"+"获取到resEncryptFlag参数为不为both也不为true,生成不加密的res.version.properties文件");
                mbw = genNormalResFile(paths);
            }


        } finally {
            // Whichever writer the chosen branch returned is closed here, which also flushes what
            // was written into it; a close failure is only logged.
            if (mbw != null) {
                try {
                    mbw.close();
                } catch (IOException e) {
                    LOG.error("Exception:", e);
                }
            }
        }
        LOG.info("VersionToolMavenEncrypt.createVersionFile:结束");
    }

    private static BufferedWriter genNormalResFile(String[] paths) throws IOException,Exception{
        String md5Path = getBasePath() + MD5_FILE_NAME;
        File md5File = new File(md5Path);

        if (!md5File.exists()) {
            md5File.createNewFile();
        }

        // fileOperation skips CVS and .svn folders, dot files and, when fileEncrypt is on, .html
        // files. The encrypt folder is in the default filter list, so it is skipped at the top
        // level and walked separately below with encryptFileOperation.
        FileRecursion fileRecursion = new FileRecursion(fileOperation);

        for (String path : paths) {
            fileRecursion.recursion(path);
        }

        // 通过fileRecursion的fileOperation这个对象来遍历加密文件夹中全部文件
        fileRecursion = new FileRecursion(encryptFileOperation);

        // 遍历加密文件的文件夹
        fileRecursion.recursion(getBasePath() + ENCRYPT_DIR);

        // FileWriter truncates the file, so the manifest is rewritten from scratch; store escapes
        // keys and values and writes the comment and a timestamp line first. The writer is
        // returned unclosed, so the data is only sure to be on disk once the caller closes it.
        BufferedWriter mbw = new BufferedWriter(new FileWriter(md5File));
        pro.store(mbw, "资源文件的版本控制");
        return mbw;
    }

    private static BufferedWriter genEncryptResFile(String[] paths) throws IOException,Exception {
        String md5Path = getBasePath() + MD5_FILE_NAME_ENCRYPT;
        File md5File = new File(md5Path);

        if (!md5File.exists()) {
            md5File.createNewFile();
        }

        FileRecursion fileRecursion = new FileRecursion(fileOperation);

        for (String path : paths) {
            fileRecursion.recursion(path);
        }

        // 通过fileRecursion的fileOperation这个对象来遍历加密文件夹中全部文件
        fileRecursion = new FileRecursion(encryptFileOperation);

        // 遍历加密文件的文件夹
        fileRecursion.recursion(getBasePath() + ENCRYPT_DIR);

        LOG.info("VersionToolMavenEncrypt.genEncryptResFile:"+"pro文件生成后的pro原文内容:"+pro.toString());

        // The DES key comes from the res key of the servlet security handle, so a reader of the
        // encrypted file needs that same key.
        Key resKey = DES.getKey(ServletManager.getSecurityHandle().getResKey());
        // What gets encrypted is pro.toString(), the Hashtable form "{key=value, ...}", not the
        // properties format that store writes; the result is written as one string.
        String encryptString = DES.encryptString(resKey, pro.toString());
        LOG.info("VersionToolMavenEncrypt.genEncryptResFile:"+"pro文件生成后的pro原文内容加密后的加密字符:"+encryptString);

        BufferedWriter mbw = new BufferedWriter(new FileWriter(md5File));
        mbw.write(encryptString);
        return mbw;
    }

    /**
     * 递归制定文件加入到pro容器中
     */
    static void md5File(File file) throws Exception {
        // Example: with replace "C:/app/war/", the file "C:\app\war\js\a.js" becomes
        // "C:/app/war/js/a.js" and then the key "js/a.js". String.replace removes every
        // occurrence, not only the prefix.
        String keyPath = file.toString().replace("\\", "/").replace(replace, "");
        String md5 = MD5.hexDigestByFile(file);

        // A repeated key overwrites the earlier hash, so each relative path appears once.
        pro.put(keyPath, md5);

    }

    /**
     * Filters for the main resource walk. dirFliter drops version-control folders by exact name;
     * fileFliter rejects names starting with a dot and, only when the fileEncrypt setting is
     * "true", names ending in .html.
     */
    static BasicFileOperation fileOperation = new BasicFileOperation() {

        private String[] dirFilters = {"CVS", ".svn"};

        private String[] suffixFilters = {".html"};

        // 从配置文件中读取是否需要走新的fileEncrypt形式
        private String fileEncrypt ;

        {
            try {
                // Read once when the instance is built; if reading fails, fileEncrypt stays null,
                // which acts like "false" and keeps .html files.
                fileEncrypt = MobileConfig.getValue("fileEncrypt", "false");
            } catch (Exception e) {
                LOG.error("Exception:", e);
            }
        }

        @Override
        public void fileDo(File file) throws Exception {
            md5File(file);
        }

        @Override
        public boolean fileFliter(File dir, String name) {
            if ("true".equals(isDebug)) {
                LOG.debug(dir + File.separator + name);
            }

            if ("true".equals(fileEncrypt)) {
                // 过滤掉html后缀的文件
                for (String filter : suffixFilters) {
                    // 此处就是过滤系统调用的阻断方法
                    if (name.endsWith(filter)) {
                        return false;
                    }
                }
            }

            // 文件名以点开头不加入到容器中
            if (name.startsWith(".")) {
                return false;
            }

            return true;
        }

        @Override
        public boolean dirFliter(File dir, String name) {
            // 文件夹过滤
            for (String filter : dirFilters) {
                // 此处就是过滤系统调用的阻断方法
                if (name.equals(filter)) {
                    return false;
                }
            }
            return true;
        }
    };

    //针对encrypt文件夹下面的文件
    static BasicFileOperation encryptFileOperation = new BasicFileOperation() {

        @Override
        public void fileDo(File file) throws Exception {
            md5File(file);
        }

        @Override
        public boolean fileFliter(File dir, String name) {

            return true;
        }
    };

    static {
        String path = System.getProperty("user.dir"); //工作目录
        // Only logs the working directory; no path here is derived from it.
        LOG.debug("&&&&&&&&&&&&&&System.getProperty(\"user.dir\")=" + path);
    }

    @NonJavaDoc
    public static void main(String[] args) {
        LOG.debug("VersionToolMaven begin ...");
        LOG.debug("VersionToolMaven param length ..." + args.length);
        // Exactly three arguments are needed; any other count only logs a debug message and does
        // nothing.
        if (args.length == 3) {
            LOG.debug("args[0] = " + args[0]);
            LOG.debug("args[1] = " + args[1]);
            LOG.debug("args[2] = " + args[2]);
            // 设置路径
            TARGET_PATH = args[0];
            init();
            isDebug = args[1];
            // 定义变量，用于过滤可能存在war包中的非res目录
            String[] paths = null;
            // 是否有自定义的前缀列表，有则加入到默认过滤器数组中
            if (args[2] != null) {
                // The split uses a literal pipe, so "docs|test" yields two extra top-level names
                // to exclude from the walk.
                paths = args[2].split("\\|");
            }
            // 启动
            execute(paths);
        } else {
            LOG.debug("VersionToolMaven param error ...");
        }
    }
}
