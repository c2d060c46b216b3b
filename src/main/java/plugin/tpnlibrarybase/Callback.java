/*
 * Implementations such as LuaCallback pass strings, numbers, booleans and null to Lua, and throw
 * RuntimeException on other objects.
 */
package plugin.tpnlibrarybase;

/**
 * A function on the Lua side that Java can call.
 */
public interface Callback {
    void invokeWith(Object... objects);

    void invokeWithArray(Object[] objects);

    void invokeWithDirectly(Object... objects);
}
