/*
 * Contributes the AppLovin-specific Lua functions and holds the settings they set. Each setter
 * function validates a single argument, stores it where the loader can read it later, and forwards
 * it to the loader at once. The revenue callback is registered as a Lua function and fired by the
 * revenue listener with each report's fields.
 */
package plugin.tpnapplovin;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnads.WrapperBase;
import plugin.tpnlibrarybase.CallbackFunction;

public class TPNAppLovinWrapper implements WrapperBase {

    private LuaLoader network;
    /**
     * Public so the loader can read them: isAgeRestrict and isAudioMuted are reapplied in init and
     * before each ad load, while isCreativeDebuggerEnabled is only stored here.
     */
    public Boolean isCreativeDebuggerEnabled = false;
    public Boolean isAgeRestrict = false;
    public Boolean isAudioMuted = false;

    private CallbackFunction revenueReportCallback;

    public TPNAppLovinWrapper(LuaLoader network) {
        revenueReportCallback = new CallbackFunction("registerRevenueReport");
        this.network = network;
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> functions) {
        functions.add(new setIsAgeRestrictFunction());
        functions.add(new setMutedAudioFunction());
        functions.add(new showMediationDebuggerFunction());
        functions.add(new enableCreativeDebuggerFunction());
        functions.add(new setRewardedScreenFunction());
        functions.add(new setInterstitialScreenFunction());
        functions.add(revenueReportCallback);
    }

    @Override
    public void discardReferences() {
        // Reached through the network's discardReferences, which runs on activity destroy.
        revenueReportCallback.discard();
    }

    public void notifyRevenueReport(ArrayList<String> fields) {
        revenueReportCallback.callFunctionWith(fields);
    }

    private class setIsAgeRestrictFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setIsAgeRestrict";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Forcing one stack slot drops extra arguments and makes a missing one nil, which
            // fails the boolean check.
            luaState.setTop(1);
            luaState.checkType(1, LuaType.BOOLEAN);
            // Stored before forwarding because the loader ignores the call until the SDK has
            // initialized, and the init callback reads this flag instead.
            isAgeRestrict = luaState.checkBoolean(1);
            network.setIsAgeRestrictUser(isAgeRestrict);
            return 0;
        }

    }

    private class setMutedAudioFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setMutedAudio";
        }

        @Override
        public int invoke(LuaState luaState) {
            luaState.setTop(1);
            luaState.checkType(1, LuaType.BOOLEAN);
            // Stored for the next init or ad load as well as applied immediately.
            isAudioMuted = luaState.checkBoolean(1);
            network.setMutedAudio(isAudioMuted);
            return 0;
        }

    }

    private class showMediationDebuggerFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showMediationDebugger";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Takes no arguments; anything passed is ignored.
            network.showMediationDebugger();
            return 0;
        }

    }

    private class enableCreativeDebuggerFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "enableCreativeDebugger";
        }

        @Override
        public int invoke(LuaState luaState) {
            luaState.setTop(1);
            luaState.checkType(1, LuaType.BOOLEAN);
            isCreativeDebuggerEnabled = luaState.checkBoolean(1);
            network.enableCreativeDebugger(isCreativeDebuggerEnabled);
            return 0;
        }

    }

    private class setRewardedScreenFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setRewardedScreen";
        }

        @Override
        public int invoke(LuaState luaState) {
            luaState.setTop(1);
            // Screen names are passed only to the loader; revenue reports pick up the last one set
            // when an ad is shown.
            luaState.checkType(1, LuaType.STRING);
            String rewardedScreen = luaState.checkString(1);
            network.setRewardedScreen(rewardedScreen);
            return 0;
        }

    }

    private class setInterstitialScreenFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setInterstitialScreen";
        }

        @Override
        public int invoke(LuaState luaState) {
            luaState.setTop(1);
            luaState.checkType(1, LuaType.STRING);
            String interstitialScreen = luaState.checkString(1);
            network.setInterstitialScreen(interstitialScreen);
            return 0;
        }

    }

}
