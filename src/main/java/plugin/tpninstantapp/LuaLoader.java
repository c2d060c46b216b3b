/*
 * Exposes a Lua module whose single function, showInstallPrompt, asks the instant-apps library to
 * offer installing the full app.
 */
package plugin.tpninstantapp;

import android.app.Activity;

import com.google.android.instantapps.InstantApps;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class LuaLoader implements JavaFunction {

    /**
     * Takes the referrer as Lua argument 1, where checkString raises a Lua error for a non-string.
     * It uses the app's own launch intent as the intent to open after install, passes request code
     * 0, and pushes the boolean result as the single return value.
     */
    private int showInstallPrompt(LuaState luaState) {
        String referrer = luaState.checkString(1);
        Activity activity = TPNEnvironmentBase.getActivity().get();
        boolean isOK = InstantApps.showInstallPrompt(activity, 
                                                     activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()), 
                                                     0, 
                                                     referrer);
        luaState.pushBoolean(isOK);
        return 1;
    }

    @Override
    public int invoke(LuaState luaState) {
        return luaState.pushModuleTable(
                new ModuleFunction[] {
                        new ModuleFunction("showInstallPrompt", new JavaFunction() {
                            @Override
                            public int invoke(LuaState luaState) {
                                return showInstallPrompt(luaState);
                            }
                        }),
                });
    }
}
