/* Stand-in for an outside library (luajava, whose native library no registry serves), written for this project on LuaJ: only the members it calls. */
package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps states by handle.
 */
public class LuaStateExtendFactory {

    private static List<LuaState> states = new ArrayList<LuaState>();

    public static LuaState newLuaState() {
        return new LuaState();
    }

    /**
     * @return the state's handle
     */
    public static synchronized int insertLuaState(LuaState state) {
        states.add(state);
        return states.size() - 1;
    }

    public static synchronized LuaState getExistingState(int handle) {
        return states.get(handle);
    }
}
