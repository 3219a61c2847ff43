/*
 * Runs Lua scripts from Java through luajava. On class load, when isUseTag is "true", .lua files
 * from the classes lua folder or from the jar holding LuaUtil are copied into a lua32 or lua64
 * folder under the lib directory, and the native luajava library is then loaded. loadLuaScript and
 * loadLuaFile each create a state, open the standard libraries, run the code and register the
 * state, returning an integer handle. execLua and close must later be given that same handle.
 * Because LUA_FACTORY_FLAG is a non-empty constant, states are kept in LuaStateExtendFactory's
 * table.
 */
package com.ai.ipu.server.util;

import com.ai.ipu.basic.file.FileRecursion;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.file.impl.BasicFileOperation;
import com.ai.ipu.basic.file.jar.IJarOperation;
import com.ai.ipu.basic.file.jar.JarRecursion;
import com.ai.ipu.basic.file.jar.JarUtil;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.server.config.MobileConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateExtendFactory;
import org.keplerproject.luajava.LuaStateFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 长时间LuaState状态保持，使用自定义类库
 */
public class LuaUtil {
	protected static transient Logger log = LoggerFactory.getLogger(LuaUtil.class);

	private static ThreadLocal<LuaState> luaStateThreadLocal = new ThreadLocal<LuaState>();

	private static String basePath;

	public static final String LUA_FACTORY_FLAG = "Extend";

	static {
		try {
			// This runs only when isUseTag is "true". Lua files are copied out first, then the
			// native library is loaded. Any failure is logged as an error.
			log.debug("*****init LuaUtil********" + MobileConfig.getValue("isUseTag", "false") + "***************");
			if ("true".equals(MobileConfig.getValue("isUseTag", "false"))) {

				// 重新定位Lua资源
				relocateResources();

				LibraryLoad.loadLib("luajava-1.1");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public static String getBasePath() {
		// Cached after the first call; only a sun.arch.data.model of "64" gives "lua64", and any
		// other value or a missing property gives "lua32".
		if (basePath == null) {
			String jdkBit = System.getProperty("sun.arch.data.model");
			if ("64".equals(jdkBit)) {
				basePath = "lua64";
			} else {
				basePath = "lua32";
			}

		}
		return basePath;
	}

	/**
	 * 加载一段lua脚本，并返回脚本在java对应的LuaState（对应前面句柄）
	 *
	 * @param lua
	 *            传入lua命令
	 * 
	 * @return int
	 */
	public static int loadLuaScript(String lua) {
		log.debug("******loadLuaScript***********lua=" + lua);
		LuaState luaState = null;
		if (StringUtil.isEmpty(LUA_FACTORY_FLAG)) {
			luaState = LuaStateFactory.newLuaState();
			luaStateThreadLocal.set(luaState);
		} else {
			luaState = LuaStateExtendFactory.newLuaState();
		}
		// The standard Lua libraries are opened before the chunk runs; LdoString's status is not
		// checked, so a script error still yields a handle.
		luaState.openLibs();
		luaState.LdoString(lua);
		if (StringUtil.isEmpty(LUA_FACTORY_FLAG)) {
			return 0;
		} else {
			// The returned handle is the key that execLua and close use to find this state.
			return LuaStateExtendFactory.insertLuaState(luaState);
		}
	}

	/**
	 * 加载lua文件
	 *
	 * @param file
	 *            传入绝对路径
	 * 
	 * @return int
	 */
	public static int loadLuaFile(String file) {
		log.debug("******loadLuaFile***********file=" + file);
		LuaState luaState = null;
		if (StringUtil.isEmpty(LUA_FACTORY_FLAG)) {
			luaState = LuaStateFactory.newLuaState();
			luaStateThreadLocal.set(luaState);
		} else {
			luaState = LuaStateExtendFactory.newLuaState();
		}
		luaState.openLibs();
		luaState.LdoFile(file);
		if (StringUtil.isEmpty(LUA_FACTORY_FLAG)) {
			return 0;
		} else {
			return LuaStateExtendFactory.insertLuaState(luaState);
		}
	}

	/**
	 * 在idx句柄里执行函数
	 *
	 * @param funcName
	 *            函数名
	 * @param params
	 *            可变参数
	 * @return 返回的数值
	 */
	public static Object execLua(String funcName, int idx, Object... params) throws LuaException {
		log.debug("******execLua***********idx=" + idx + ",params=" + params + ",length=" + (params == null ? 0 : params.length));

		LuaState luaState = null;
		if (StringUtil.isEmpty(LUA_FACTORY_FLAG)) {
			luaState = luaStateThreadLocal.get();
		} else {
			// Looks the state up by the handle that loadLuaScript or loadLuaFile returned.
			luaState = LuaStateExtendFactory.getExistingState(idx);
		}
		log.debug("******execLua********LuaState=" + luaState);
		// 把lua函数压入函数栈
		luaState.getField(LuaState.LUA_GLOBALSINDEX, funcName);

		// A null varargs array is treated as no arguments, so the function is called with zero
		// parameters.
		if (params == null) {
			params = new Object[0];
		}
		// 分析压入lua函数的参数并且压入栈
		for (Object param : params) {
			log.debug("******execLua********param=" + param);
			luaState.pushObjectValue(param);
		}

		log.debug("******execLua********before call=");
		// 执行函数
		luaState.call(params.length, 1);

		log.debug("******execLua********after call=");
		// setField pops that value into the global LUA_RESULT so it can be read back as a
		// LuaObject; each call overwrites it.
		luaState.setField(LuaState.LUA_GLOBALSINDEX, "LUA_RESULT");
		LuaObject luaObject = luaState.getLuaObject("LUA_RESULT");
		log.debug("******execLua********luaObject=" + luaObject);

		Object result = null;
		// Lua reports numbers as strings too, so isString is true for both and isNumber separates
		// them. Returning 3, or the string "3", gives a number, while "abc" gives a String;
		// tables, functions and nil fall through to null.
		if (luaObject != null) {
			if (luaObject.isString()) {
				if (!luaObject.isNumber()) {
					result = luaObject.getString();
				} else {
					result = luaObject.getNumber();
				}
			} else if (luaObject.isBoolean()) {
				result = luaObject.getBoolean();
			} else if (luaObject.isJavaObject()) {
				result = luaObject.getObject();
			}
		}
		log.debug("******execLua********result=" + result);
		return result;
	}

	/**
	 * 关闭指定的LuaState
	 *
	 * @param idx
	 *            句柄
	 */
	public static void close(int idx) {
		log.debug("******close***********idx=" + idx);
		LuaState luaState = null;
		if (StringUtil.isEmpty(LUA_FACTORY_FLAG)) {
			luaState = luaStateThreadLocal.get();
		} else {
			luaState = LuaStateExtendFactory.getExistingState(idx);
		}
		// A state that is missing or already closed is skipped.
		if (luaState != null && !luaState.isClosed()) {
			luaState.close();
		}
		if (StringUtil.isEmpty(LUA_FACTORY_FLAG)) {
			luaStateThreadLocal.remove();
		}
	}

	static void relocateResources() throws Exception {

		final String classesPath = LibraryLoad.getClassesPath();

		FileRecursion fileRecursion = new FileRecursion(new BasicFileOperation() {
			@Override
			public void fileDo(File file) throws Exception {
				// Example on a 64-bit JVM: ".../WEB-INF/classes/lua/util/a.lua" yields
				// "util/a.lua", then "lua64/util/a.lua", and is copied to the lib path plus
				// "/lua64/util/a.lua". Files under classes/lua64 or classes/lua32 keep only the
				// part after that folder.
				String luaAbsolutePath = file.getAbsolutePath().replace(File.separator, "/");
				String luaName = null;
				if (luaAbsolutePath.contains("/classes/lua64/")) {
					luaName = luaAbsolutePath.substring(
							luaAbsolutePath.lastIndexOf("/classes/lua64/") + "/classes/lua64/".length());
				} else if (luaAbsolutePath.contains("/classes/lua32/")) {
					luaName = luaAbsolutePath.substring(
							luaAbsolutePath.lastIndexOf("/classes/lua32/") + "/classes/lua32/".length());
				} else {
					luaName = luaAbsolutePath
							.substring(luaAbsolutePath.lastIndexOf("/classes/lua/") + "/classes/lua/".length());
				}
				luaName = LuaUtil.getBasePath() + "/" + luaName;

				String outFilePath = LibraryLoad.getLibPath() + "/" + luaName;
				outFilePath = outFilePath.replace("/", File.separator);
				log.info("lua的输出outFilePath:" + outFilePath);
				if (file.exists()) {
					try (FileInputStream in = new FileInputStream(file)) {

						// Missing parent folders are created first so the output stream can open
						// the nested path.
						if (outFilePath.lastIndexOf(File.separator) > 0) {
							String dirPath = outFilePath.substring(0, outFilePath.lastIndexOf(File.separator));
							if (!FileUtil.checkDir(dirPath)) {
								FileUtil.createDir(dirPath);
							}
						}

						FileOutputStream out = new FileOutputStream(outFilePath);
						FileUtil.writeFile(in, out);
					}
				}
			}

			@Override
			public boolean fileFliter(File dir, String name) {
				if (name.endsWith(".lua")) {
					return true;
				}
				return false;
			}
		});
		log.info("lua的源头===" + classesPath + File.separator + "lua");
		fileRecursion.recursion(classesPath + File.separator + "lua");

		// 通过JarRecursion调用编写的解析jar包的方法解析包
		final String dirPrefix = getBasePath() + "/";
		// If LuaUtil was loaded from a jar, its .lua entries are copied out; otherwise jarName is
		// a folder, and its lua32 or lua64 subfolder is walked with the file copier above.
		String jarName = JarUtil.getJarPath(LibraryLoad.currClass);
		log.info("jarName===" + jarName);
		if (jarName.endsWith(".jar")) {

			JarRecursion jarRecursion = new JarRecursion(new IJarOperation() {
				@Override
				public boolean fileFliter(String name) {
					if (name.endsWith(".lua")) {
						return true;
					}
					return false;
				}

				@Override
				public void fileDo(String filePath) throws Exception {

					// Example: the entry "lua64/a.lua" becomes "/lua64/a.lua", is read as an
					// absolute class-path resource and written to the lib path plus
					// "/lua64/a.lua".
					filePath = "/" + filePath;
					String luaPath = LibraryLoad.getLibPath() + filePath.replace("/", File.separator);

					log.info("luaPath:" + luaPath);

					if (luaPath.lastIndexOf(File.separator) > 0) {
						String dirPath = luaPath.substring(0, luaPath.lastIndexOf(File.separator));
						if (!FileUtil.checkDir(dirPath)) {
							FileUtil.createDir(dirPath);
						}
					}

					FileOutputStream out =new FileOutputStream(luaPath);
					InputStream in = LuaUtil.class.getResourceAsStream(filePath);
					FileUtil.writeFile(in,out);
				}

				@Override
				public boolean dirFliter(String dirName) {
					// Only folders whose names start with the running JVM's bitness folder, such
					// as "lua64/", are entered.
					if (dirName.startsWith(dirPrefix)) {
						return true;
					}
					return false;
				}
			});

			jarRecursion.recursion(jarName);
		} else {
			fileRecursion.recursion(jarName + File.separator + getBasePath());
		}


    }

    /**
     * Builds the name of a jar nested in another: for ".../lib/inner.jar!/x" it finds the last
     * "!/", searches back for the slash before "inner.jar" and returns targetFilePath plus
     * "inner.jar". If either argument is empty it returns null; the input must contain "!/".
     */
    private static String getFileName(String embeddedFile, String targetFilePath) {
		if (StringUtils.isEmpty(embeddedFile) || StringUtils.isEmpty(targetFilePath)) {
			return null;
		}
		int idxLast = embeddedFile.lastIndexOf("!/");
		int idx = embeddedFile.substring(0, idxLast - 2).lastIndexOf("/");
		String embeddedFileName = embeddedFile.substring(idx + 1, idxLast);
		return targetFilePath + embeddedFileName;
	}
}
