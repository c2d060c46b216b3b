// Stand-in for the engine's native side of LuaCallback (see README): a Robolectric shadow, listed in
// robolectric.properties, that keeps the Lua function and calls it in LuaJ.
package engine;

import com.naef.jnlua.LuaState;

import java.util.List;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import plugin.tpnlibrarybase.LuaCallback;

@Implements(LuaCallback.class)
public class ShadowLuaCallback {
    private LuaValue function;

    @Implementation
    protected void setLuaCallbackFromLua(LuaState from, int position) {
        function = from.value(position);
    }

    @Implementation
    protected void internalLuaInvokeWith(LuaState luaState) {
        LuaValue[] args = new LuaValue[luaState.getTop()];
        for (int i = 0; i < args.length; i++) {
            args[i] = luaState.value(i + 1);
        }
        function.invoke(LuaValue.varargsOf(args));
    }

    @Implementation
    protected void internalLuaInvokeWithWithoutLuaState(Object[] objs) {
        LuaValue[] args = new LuaValue[objs.length];
        for (int i = 0; i < objs.length; i++) {
            args[i] = toLua(objs[i]);
        }
        function.invoke(LuaValue.varargsOf(args));
    }

    @Implementation
    protected void releaseLuaCallback() {
        function = null;
    }

    /** Maps become tables and lists arrays, nested; other objects as LuaState pushes them. */
    private static LuaValue toLua(Object object) {
        if (object instanceof Map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                table.set(toLua(entry.getKey()), toLua(entry.getValue()));
            }
            return table;
        } else if (object instanceof List) {
            List<?> list = (List<?>) object;
            LuaTable table = new LuaTable();
            for (int i = 0; i < list.size(); i++) {
                table.set(i + 1, toLua(list.get(i)));
            }
            return table;
        }
        return LuaState.valueOf(object);
    }
}
