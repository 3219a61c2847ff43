/*
 * Loads one Lua script both from a string and from a file, calls its functions by name through the
 * returned handle, and checks how the results come back to Java. It also checks that Lua files
 * under the classes folder are copied to the lib path, and that LibraryLoad finds a native library
 * that gcc builds during the test.
 */
package com.ai.ipu.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuaUtilTest {

    /**
     * Each function covers one kind of result: a number, a string, a boolean and nothing.
     */
    private static final String SCRIPT = "function add(a, b) return a + b end\n"
            + "function greet(name) return 'hello ' .. name end\n"
            + "function positive(n) return n > 0 end\n"
            + "function nothing() end\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void roundTrip(int handle) throws Exception {
        // Lua numbers come back as Double, so 2 + 3 gives 5.0. A function that returns nothing
        // gives null.
        assertEquals(5.0, LuaUtil.execLua("add", handle, 2, 3));
        assertEquals("hello bob", LuaUtil.execLua("greet", handle, "bob"));
        assertEquals(Boolean.FALSE, LuaUtil.execLua("positive", handle, -1));
        assertNull(LuaUtil.execLua("nothing", handle));
        LuaUtil.close(handle);
        // Closing the same handle a second time must not throw.
        LuaUtil.close(handle);
    }

    @Test
    public void scripts() throws Exception {
        roundTrip(LuaUtil.loadLuaScript(SCRIPT));
        File file = tmp.newFile("functions.lua");
        Files.write(file.toPath(), SCRIPT.getBytes("UTF-8"));
        roundTrip(LuaUtil.loadLuaFile(file.getPath()));
    }

    @Test
    public void relocation() throws Exception {
        File luaDir = new File(LibraryLoad.getClassesPath(), "lua");
        File lua = new File(luaDir, "sub/a.lua");
        lua.getParentFile().mkdirs();
        Files.write(lua.toPath(), "return 1".getBytes("UTF-8"));
        try {
            LuaUtil.relocateResources();
        } finally {
            // Deleting in a finally keeps the classes folder clean even when relocation fails. The
            // order is file, then sub, then lua, because File.delete removes only empty folders.
            lua.delete();
            lua.getParentFile().delete();
            luaDir.delete();
        }
        // The copy lands under the lib path, below getBasePath.
        File copied = new File(LibraryLoad.getLibPath(), LuaUtil.getBasePath() + "/sub/a.lua");
        assertEquals("return 1", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
    }

    @Test
    public void loadLib() throws Exception {
        File source = tmp.newFile("tiny.c");
        Files.write(source.toPath(), "int tiny(void) { return 1; }".getBytes("UTF-8"));
        File classpath = new File(LuaUtilTest.class.getResource("/").toURI());
        // The file name carries the JVM's data model, for example tiny-64.so on a 64-bit JVM. It
        // is written into the classpath root.
        String name = "tiny-" + System.getProperty("sun.arch.data.model") + ".so";
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", new File(classpath, name).getPath(),
                source.getPath()).inheritIO().start();
        // gcc must be on the PATH, and an exit code of 0 means the library was built.
        assertEquals(0, gcc.waitFor());
        assertTrue(new File(LibraryLoad.loadLib("tiny")).isFile());
        // The name resolves to an existing file both with and without the ".so" suffix.
        assertTrue(new File(LibraryLoad.loadLib("tiny.so")).isFile());
    }
}
