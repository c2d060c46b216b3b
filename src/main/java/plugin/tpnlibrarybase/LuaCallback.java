package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public class LuaCallback implements Callback {
    /**
     * Handle of the native callback. It is released once finalizeGuardian is
     * unreachable (no more refs from Java), so the native counterpart gets
     * destroyed too.
     */
    private long loveLuaCallback = 0L;

    /**
     * Locks on the outer LuaCallback, not on this guardian object.
     */
    private final Object finalizeGuardian = new Object() {
        protected void finalize() {
            synchronized (LuaCallback.this) {
                LuaCallback.this.releaseLuaCallback();
            }
        }
    };

    /**
     * Instances come only from fromLua, so the native handle is always set from a Lua stack value.
     */
    private LuaCallback() {
    }

    public static LuaCallback fromLua(LuaState luaState, int position) {
        LuaCallback callback = new LuaCallback();
        callback.setLuaCallbackFromLua(luaState, position);
        return callback;
    }

    private native void internalLuaInvokeWith(LuaState luaState);

    private native void internalLuaInvokeWithWithoutLuaState(Object[] objs);

    private native void releaseLuaCallback();

    private native void setLuaCallbackFromLua(LuaState from, int position);

    @Override
    public void invokeWith(Object... objects) {
        invokeWithArray(objects);
    }

    @Override
    public void invokeWithArray(Object[] objects) {
        // Logged on every call, and the invocation still goes ahead.
        TPNEnvironmentBase.getActivity().logException(new Exception("Trying to call invokeWithArray by java - Android 11 Error"));

        // A temporary LuaState carries the arguments and is closed after the native call, or
        // when an argument fails.
        LuaState luaState = new LuaState();
        try {
            for (Object obj : objects) {
                luaState.pushJavaObject(obj);

                // USERDATA means pushJavaObject found no plain Lua form for the object.
                if (luaState.type(-1) == LuaType.USERDATA) {
                    throw new RuntimeException("Trying invoke LuaCallback with a non-convertible Object.");
                }
            }

            internalLuaInvokeWith(luaState);
        } finally {
            luaState.close();
        }
    }

    @Override
    public void invokeWithDirectly(Object... objects) {
        // The array goes straight to native code without the conversion check done above.
        internalLuaInvokeWithWithoutLuaState(objects);
    }
}
