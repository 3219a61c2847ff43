/* Stand-in for an outside library (luajava, whose native library no registry serves), written for this project on LuaJ: only the members it calls. */
package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * A Lua state with a value stack, as luajava has it; only the globals table can be indexed.
 */
public class LuaState {

    public static final int LUA_GLOBALSINDEX = -10002;

    private Globals globals = new Globals();
    private List<LuaValue> stack = new ArrayList<LuaValue>();
    private boolean closed;

    LuaState() {
        LoadState.install(globals);
        LuaC.install(globals);
    }

    public void openLibs() {
        globals = JsePlatform.standardGlobals();
    }

    /**
     * Runs the chunk; 0 when it ran, 1 when it failed.
     */
    public int LdoString(String chunk) {
        try {
            globals.load(chunk).call();
            return 0;
        } catch (LuaError e) {
            return 1;
        }
    }

    public int LdoFile(String file) {
        try {
            globals.loadfile(file).call();
            return 0;
        } catch (LuaError e) {
            return 1;
        }
    }

    /**
     * Pushes the global k.
     */
    public void getField(int index, String k) {
        stack.add(globals.get(k));
    }

    /**
     * Pops the top into the global k.
     */
    public void setField(int index, String k) {
        globals.set(k, stack.remove(stack.size() - 1));
    }

    public void pushObjectValue(Object obj) throws LuaException {
        stack.add(CoerceJavaToLua.coerce(obj));
    }

    /**
     * Pops the function and its nargs arguments, then pushes nresults results.
     */
    public void call(int nargs, int nresults) {
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nargs]);
        stack.subList(base, stack.size()).clear();
        Varargs results = function.invoke(args);
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }

    public LuaObject getLuaObject(String globalName) {
        return new LuaObject(globals.get(globalName));
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        stack.clear();
    }
}
