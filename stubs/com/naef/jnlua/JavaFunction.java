// Stand-in for JNLua (see README): a Java function that Lua calls.
package com.naef.jnlua;

public interface JavaFunction {
    /** The arguments are on the stack from index 1; returns how many values at the top it returns. */
    int invoke(LuaState luaState);
}
