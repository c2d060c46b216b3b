/*
 * Binds an interstitial network to Lua. addFunctions contributes three commands: cache, show, and
 * a readiness query whose answer is returned to Lua. It also contributes three registration
 * functions that store Lua functions for availability, close and click events. The network reports
 * through the notify methods, which call the stored functions. discardReferences drops all three,
 * after which notifications reach nothing.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * Interstitial Lua functions. The network reports back through the notify methods, which fire the
 * callbacks Lua registered.
 */
public class InterstitialWrapper implements WrapperBase {

    /**
     * Receives cache and show requests and answers readiness queries; it is fixed at construction.
     */
    private TPNInterstitialNetwork network;
    private CallbackFunction availabilityChangedCallback;
    private CallbackFunction closedCallback;
    private CallbackFunction clickedCallback;

    public InterstitialWrapper(TPNInterstitialNetwork network) {
        // Each name is the Lua function a script calls to register that callback.
        availabilityChangedCallback = new CallbackFunction("registerInterstitialAvailabilityChanged");
        closedCallback = new CallbackFunction("registerInterstitialClosed");
        clickedCallback = new CallbackFunction("registerInterstitialClicked");
        this.network = network;
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> functions) {
        // The query function is the only one here that returns a value to Lua.
        functions.add(new cacheInterstitialFunction());
        functions.add(new showInterstitialFunction());
        functions.add(new hasInterstitialReadyFunction());
        functions.add(availabilityChangedCallback);
        functions.add(closedCallback);
        functions.add(clickedCallback);
    }

    @Override
    public void discardReferences() {
        // After this, the notify methods call no Lua function until new ones are registered.
        availabilityChangedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
    }

    public void notifyAvailabilityChanged(String zoneId, boolean available) {
        // Lua receives the zone id and the availability flag, e.g. "menu", true after a successful
        // cache.
        availabilityChangedCallback.callFunctionWith(zoneId, available);
    }

    public void notifyClicked() {
        // A click is reported with no arguments, unlike the rewarded group, which passes the zone
        // id.
        clickedCallback.callFunctionWith();
    }

    public void notifyClosed(String zoneId) {
        // Only the zone id is passed; AppLovinTest expects this entry whether the show succeeded,
        // failed, or had nothing cached.
        closedCallback.callFunctionWith(zoneId);
    }

    private class cacheInterstitialFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "cacheInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            // setTop(1) keeps exactly one argument, padding with nil, so a missing zone id fails
            // the string check below.
            luaState.setTop(1);
            luaState.checkType(1, LuaType.STRING);
            network.cacheInterstitial(luaState.checkString(1));
            return 0;
        }

    }

    private class showInterstitialFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showInterstitial";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Same one-string-argument rule as caching.
            luaState.setTop(1);
            luaState.checkType(1, LuaType.STRING);
            network.showInterstitial(luaState.checkString(1));
            return 0;
        }

    }

    private class hasInterstitialReadyFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "hasInterstitialReady";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Extra arguments are dropped and a missing zone id becomes nil, which the check then
            // rejects.
            luaState.setTop(1);
            luaState.checkType(1, LuaType.STRING);
            // The network's answer is pushed, and returning 1 tells Lua the call has one result.
            luaState.pushBoolean(network.hasInterstitialReady(luaState.checkString(1)));
            return 1;
        }

    }

}
