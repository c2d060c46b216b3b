/*
 * Base for ad-network plugins that exposes a shared set of Lua functions and relays ad lifecycle
 * events back to Lua. When Lua loads the library, invoke builds the function list and registers it
 * under the requested name: the base functions come first, then whatever each wrapper adds after
 * the subclass fills wrappers. Lua's init call registers this object for activity events before
 * handing its parameter table to the subclass. onDestroy later releases the stored callbacks and
 * each wrapper's references. Subclasses report video start and end through the notify methods,
 * which stay silent until Lua registers the video callbacks.
 */
package plugin.tpnads;

import android.content.Intent;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;
import plugin.tpnlibrarybase.LuaCallback;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public abstract class TPNAdNetwork implements JavaFunction, TPNActivityListener {

    private CallbackFunction blockInterfaceCallback;

    private LuaCallback videoStartedCallback;

    private LuaCallback videoEndedCallback;

    protected ArrayList<WrapperBase> wrappers;

    public TPNAdNetwork() {
        blockInterfaceCallback = new CallbackFunction("registerBlockInterface");
    }

    protected void backKeyPressed() {
    }

    /**
     * Requires getLuaMethods to have run first, since wrappers stays null until then.
     */
    protected void discardReferences() {
        blockInterfaceCallback.discard();
        this.videoStartedCallback = null;
        this.videoEndedCallback = null;

        for (WrapperBase wrapper : wrappers) wrapper.discardReferences();
    }

    protected abstract void addWrappers();

    protected ArrayList<NamedJavaFunction> getLuaMethods() {
        ArrayList<NamedJavaFunction> functions = new ArrayList<NamedJavaFunction>();
        functions.add(new initFunction());
        functions.add(blockInterfaceCallback);
        functions.add(new registerVideoCallbacksFunction());
        functions.add(new backKeyPressedFunction());

        // The list is created before addWrappers so the subclass can append to it; each call
        // replaces any wrappers made by an earlier call.
        wrappers = new ArrayList<WrapperBase>();
        addWrappers();
        for (WrapperBase wrapper : wrappers) wrapper.addFunctions(functions);
        return functions;
    }

    protected abstract void init(Bundle params);

    @Override
    public int invoke(LuaState luaState) {
        String libName = luaState.checkString(1);
        ArrayList<NamedJavaFunction> functions = getLuaMethods();
        // JNLua's register pushes the module table onto the stack, and that table is the single
        // value returned.
        luaState.register(libName, functions.toArray(new NamedJavaFunction[functions.size()]));
        return 1;
    }

    protected void notifyBlockInterface() {
        blockInterfaceCallback.callFunctionWith();
    }

    protected void notifyVideoEnded() {
        // Skipped until Lua has called registerVideoCallbacks.
        if (videoEndedCallback != null) videoEndedCallback.invokeWithDirectly();
    }

    protected void notifyVideoStarted() {
        if (videoStartedCallback != null) videoStartedCallback.invokeWithDirectly();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        discardReferences();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    private class backKeyPressedFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "backKeyPressed";
        }

        @Override
        public int invoke(LuaState luaState) {
            backKeyPressed();
            return 0;
        }

    }

    private class initFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            luaState.checkType(1, LuaType.TABLE);
            Bundle params = luaState.checkBundle(1);
            // Activity listeners are registered before the subclass init runs, so lifecycle events
            // such as onDestroy reach this object from then on.
            TPNEnvironmentBase.registerActivityListeners(TPNAdNetwork.this);
            init(params);
            return 0;
        }

    }

    private class registerVideoCallbacksFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "registerVideoCallbacks";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Forcing the stack to two slots drops extra arguments and turns missing ones into
            // nil, which the type checks below then reject.
            luaState.setTop(2);
            luaState.checkType(1, LuaType.FUNCTION);
            luaState.checkType(2, LuaType.FUNCTION);
            videoStartedCallback = LuaCallback.fromLua(luaState, 1);
            videoEndedCallback = LuaCallback.fromLua(luaState, 2);
            return 0;
        }

    }

}
