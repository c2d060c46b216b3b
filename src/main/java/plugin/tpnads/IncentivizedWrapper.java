/*
 * Binds a rewarded-video network to Lua. addFunctions contributes two commands that forward a zone
 * id to the network, plus three registration functions. Each registration function stores the Lua
 * function it is given. The network reports events by calling the notify methods, which call those
 * stored functions with the zone id and, where present, a flag. After discardReferences the
 * notifications reach no Lua function, as AppLovinTest's destroy case checks.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * Rewarded video Lua functions. The network reports back through the notify methods, which fire the
 * callbacks Lua registered.
 */
public class IncentivizedWrapper implements WrapperBase {

    /**
     * Receives every cache and show request; it is fixed at construction.
     */
    private TPNIncentivizedNetwork network;
    private CallbackFunction availabilityChangedCallback;
    private CallbackFunction closedCallback;
    private CallbackFunction clickedCallback;

    public IncentivizedWrapper(TPNIncentivizedNetwork network) {
        // The string is the Lua name under which the CallbackFunction is exposed, as
        // LibraryBaseTest shows with game.onData.
        availabilityChangedCallback = new CallbackFunction("registerIncentivizedAvailabilityChanged");
        closedCallback = new CallbackFunction("registerIncentivizedClosed");
        clickedCallback = new CallbackFunction("registerIncentivizedClicked");
        this.network = network;
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> functions) {
        // The same list may receive other groups' functions, so names must not clash inside one
        // module.
        functions.add(new cacheIncentivizedFunction());
        functions.add(new showIncentivizedFunction());
        functions.add(availabilityChangedCallback);
        functions.add(closedCallback);
        functions.add(clickedCallback);
    }

    @Override
    public void discardReferences() {
        // Each of the three callbacks is discarded; notifications sent after this call a function
        // no longer.
        availabilityChangedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
    }

    public void notifyAvailabilityChanged(String zoneId, boolean available) {
        // Lua receives the zone id and the availability flag in that order, e.g. "coins", false
        // when caching fails before init.
        availabilityChangedCallback.callFunctionWith(zoneId, available);
    }

    public void notifyClicked(String zoneId) {
        // Unlike the interstitial group, a click carries the zone id.
        clickedCallback.callFunctionWith(zoneId);
    }

    /**
     * rewarded tells Lua whether the user earned the reward.
     */
    public void notifyClosed(String zoneId, boolean rewarded) {
        closedCallback.callFunctionWith(zoneId, rewarded);
    }

    private class cacheIncentivizedFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "cacheIncentivized";
        }

        @Override
        public int invoke(LuaState luaState) {
            // setTop(1) drops extra arguments and pads a missing one with nil, so a call with no
            // argument fails as "string expected, got nil".
            luaState.setTop(1);
            // Anything but a string is rejected here, before the network is called.
            luaState.checkType(1, LuaType.STRING);
            network.cacheIncentivized(luaState.checkString(1));
            return 0;
        }

    }

    private class showIncentivizedFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showIncentivized";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Same argument handling as caching: exactly one string zone id.
            luaState.setTop(1);
            luaState.checkType(1, LuaType.STRING);
            network.showIncentivized(luaState.checkString(1));
            return 0;
        }

    }

}
