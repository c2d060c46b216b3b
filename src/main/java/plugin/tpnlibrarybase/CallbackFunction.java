/*
 * Lets Lua register a function by calling this named Java function; Java code later calls
 * callFunctionWith to pass values to it, and nothing happens while none is registered or after
 * discard.
 */
package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class CallbackFunction implements NamedJavaFunction {
    private LuaCallback callback;
    protected String name;

    public CallbackFunction(String name) {
        this.name = name;
    }

    private void invokeWith(Object... objects) {
        if (callback != null) {
            callback.invokeWithDirectly(objects);
        }
    }

    @Deprecated
    public void callFunction(TPNRuntime runtime, Object... objects) {
        invokeWith(objects);
    }

    public void callFunctionWith(Object... objects) {
        invokeWith(objects);
    }

    public void discard() {
        callback = null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int invoke(LuaState luaState) {
        // setTop(1) drops extra arguments, so only the first is checked and kept; each call
        // replaces the earlier callback.
        luaState.setTop(1);
        luaState.checkType(1, LuaType.FUNCTION);
        callback = LuaCallback.fromLua(luaState, 1);
        return 0;
    }

}
