/*
 * Loads a platform-specific native library packed as a class-path resource. loadLib builds a name
 * such as "/luajava-1.1-64.so", copies that resource, found through LuaUtil's class, into a temp
 * file and passes it to System.load. getAppPath finds the folder or jar folder LuaUtil was loaded
 * from. getLibPath and getClassesPath derive sibling lib and classes folders from it and cache
 * them.
 */
package com.ai.ipu.server.util;

import com.ai.ipu.basic.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryLoad {
	protected static transient Logger log = LoggerFactory.getLogger(LibraryLoad.class);

	/**
	 * Every resource and path lookup here goes through LuaUtil, so the library and Lua files are
	 * found beside that class on the class path.
	 */
	public static final Class<LuaUtil> currClass = LuaUtil.class;

	private static final String separator = "/";

	private static String libPath = null;
	private static String classesPath = null;

	private static String libExtension = null;

	/**
	 * 加载指定名称的本地库
	 * @param libName
	 * @return
	 * @throws Exception
	 */
	public static synchronized String loadLib(String libName) throws Exception {

		// Detected once and cached; synchronized keeps two threads from extracting and loading at
		// the same time.
		if(libExtension == null) {
			String systemType = System.getProperty("os.name").toLowerCase();
			if (systemType.indexOf("win") != -1) {
				libExtension = ".dll";
			} else if (systemType.indexOf("mac") != -1) {
				libExtension = ".jnilib";
				// jdk不是基于windows和mac系统的，则一律当作linux处理
			} else {
				libExtension = ".so";
			}
		}
		// The bitness suffix goes before the extension. For example "luajava-1.1" on a 64-bit JVM
		// under Linux becomes "/luajava-1.1-64.so", and so does "luajava-1.1.so".
		if (libName.endsWith(libExtension)) {
			libName = libName.substring(0, libName.length() - libExtension.length());
		}
		String jdkBit = System.getProperty("sun.arch.data.model");
		if ("64".equals(jdkBit)) {
			libName += "-64";
		} else {
			libName += "-32";
		}
		String libFullName = null;
		if (!libName.endsWith(libExtension)) {
			libFullName = separator + libName + libExtension;
		} else {
			libFullName = separator + libName;
		}
		if (log.isDebugEnabled()) {
			log.debug("lua lib name : " + libFullName);
		}

		// The leading slash makes the name absolute from the class-path root instead of relative
		// to LuaUtil's package.
		InputStream in = currClass.getResourceAsStream(libFullName);
		// Each call extracts a fresh temp copy, which is removed at exit both by the shutdown hook
		// and by deleteOnExit.
		final File libFile = File.createTempFile(libName, libExtension);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				libFile.delete();
			}
		});
		libFile.deleteOnExit();
		if (log.isDebugEnabled()) {
			log.debug("lua lib file : " + libFile.getAbsoluteFile());
		}
		FileOutputStream out = new FileOutputStream(libFile);
		FileUtil.writeFile(in, out);

		System.load(libFile.toString());
		if (log.isDebugEnabled()) {
			log.debug(libFile.toString() + " load success");
		}
		return libFile.toString();
	}

	/**
	 * 获取打JAR包的路径
	 * 
	 * @param clazz
	 * @return
	 */
	public static String getAppPath(Class<?> clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException("class参数不能为空!");
		}
		ClassLoader classLoader = clazz.getClassLoader();
		String clazzName = clazz.getSimpleName() + ".class";
		Package pack = clazz.getPackage();

		String path = "";
		if (pack != null) {
			String packName = pack.getName();
			// 此处简单判定是否是Java基础类库，防止用户传入JDK内置的类库
			if (packName.startsWith("java.") || packName.startsWith("javax.")) {
				throw new IllegalArgumentException("JDK系统类不支持索引");
			}
			// 由于Java中每个层级是通过"."来区分的，因此需要将其转换为文件路径格式，就是"/"
			path = packName.replaceAll("\\.", "/") + "/";

		}
		// Example: inside a jar the URL path is
		// "file:/opt/app/lib/x.jar!/com/ai/ipu/server/util/LuaUtil.class". Removing "file:" and
		// cutting before "/com/..." leaves "/opt/app/lib/x.jar!", and the trailing "!" then trims
		// it back to "/opt/app/lib". From a folder, ".../WEB-INF/classes/com/.../LuaUtil.class"
		// gives ".../WEB-INF/classes".
		URL url = classLoader.getResource(path + clazzName);
		String realPath = url.getPath();
		// 去掉路径中的"file:"前缀
		int pos = realPath.indexOf("file:");
		if (pos > -1) {
			realPath = realPath.substring(pos + 5);
		}

		// 查看文件路径中是否包含了jar文件，如果包含，则将这个jar文件的路径前段部分截取出来
		pos = realPath.indexOf(path + clazzName);
		realPath = realPath.substring(0, pos - 1);
		if (realPath.endsWith("!")) {
			realPath = realPath.substring(0, realPath.lastIndexOf("/"));
		}
		// 防止中文目录乱码
		try {
			// Decoding turns escapes such as %20 back into the real characters of the folder name.
			realPath = URLDecoder.decode(realPath, "utf-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return new File(realPath).getAbsolutePath();
	}

	/**
	 * 向本地库搜索路径添加文件夹，这样就可以直接加载里面的本地库
	 * 
	 * @param path
	 *            文件夹的硬盘路径
	 * @throws Exception
	 */
	public static void addDir(String path) throws Exception {
		// Reads the private static usr_paths array of ClassLoader; a path already present is left
		// alone, otherwise a copy one longer with the path at the end replaces it.
		Field field = ClassLoader.class.getDeclaredField("usr_paths");
		field.setAccessible(true);
		String[] paths = (String[]) field.get(null);
		for (int i = 0; i < paths.length; i++) {
			if (path.equals(paths[i])) {
				return;
			}
		}
		String[] tmp = new String[paths.length + 1];
		System.arraycopy(paths, 0, tmp, 0, paths.length);
		tmp[paths.length] = path;
		field.set(null, tmp);
	}

	public static String getLibPath() {
		if(libPath == null) {
			String path=getAppPath(currClass);
			// Example: "/opt/app/WEB-INF/classes" becomes "/opt/app/WEB-INF/lib"; a path not
			// ending in "classes", such as a jar's folder, is kept unchanged.
			if(path.endsWith("classes")) {
				path=path.substring(0, path.lastIndexOf("classes"))+"lib";
			}
			libPath=path;
		}

		return libPath;
	}

	public static String getClassesPath() {
		if(classesPath == null) {
			String path=getAppPath(currClass);
			if(path.endsWith("lib")) {
				path=path.substring(0, path.lastIndexOf("lib"))+"classes";
			}
			classesPath=path;
		}

		return classesPath;
	}
}
