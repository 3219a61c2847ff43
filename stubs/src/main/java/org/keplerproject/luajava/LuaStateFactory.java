/* Stand-in for an outside library (luajava, whose native library no registry serves), written for this project on LuaJ: only the members it calls. */
package org.keplerproject.luajava;

public class LuaStateFactory {

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
