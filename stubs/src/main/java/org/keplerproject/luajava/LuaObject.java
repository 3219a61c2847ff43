/* Stand-in for an outside library (luajava, whose native library no registry serves), written for this project on LuaJ: only the members it calls. */
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

/**
 * A Lua value read from a LuaState.
 */
public class LuaObject {

    private LuaValue value;

    LuaObject(LuaValue value) {
        this.value = value;
    }

    /**
     * True for numbers too, as in Lua.
     */
    public boolean isString() {
        return value.isstring();
    }

    public boolean isNumber() {
        return value.isnumber();
    }

    public boolean isBoolean() {
        return value.isboolean();
    }

    public boolean isJavaObject() {
        return value.isuserdata();
    }

    public String getString() {
        return value.tojstring();
    }

    public double getNumber() {
        return value.todouble();
    }

    public boolean getBoolean() {
        return value.toboolean();
    }

    public Object getObject() throws LuaException {
        return value.touserdata();
    }
}
