/*
 * Builds the Lua table `store`, whose functions check their Lua arguments and forward them to one
 * GoogleIAP created per call to register. init goes to the GoogleIAP type directly, and the other
 * calls go through the DraderexIAP view of the same object. Lua functions are wrapped with
 * LuaCallback.fromLua so the store can call back into the script. register must run before the
 * script, or the script finds no `store` global.
 */
package engine;

import br.com.draderex.tpnlibrary.DraderexIAP;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;
import com.naef.jnlua.LuaType;

import java.util.ArrayList;

import org.luaj.vm2.LuaValue;

import plugin.tpngoogleiap.GoogleIAP;
import plugin.tpnlibrarybase.LuaCallback;

/**
 * The engine's Lua module `store`, as far as the example needs it: it calls GoogleIAP through
 * DraderexIAP, handing Lua functions on as LuaCallbacks.
 */
class StoreModule {
    static void register(LuaState lua) {
        GoogleIAP googleIAP = new GoogleIAP();
        DraderexIAP store = googleIAP;
        lua.register("store", new ModuleFunction[] {
                new ModuleFunction("init", luaState -> {
                    // Argument 1 must be a function, or a Lua error is raised before anything
                    // reaches the store; argument 2 is read as a string.
                    luaState.checkType(1, LuaType.FUNCTION);
                    googleIAP.init(LuaCallback.fromLua(luaState, 1), luaState.checkString(2));
                    return 0;
                }),
                new ModuleFunction("loadProducts", luaState -> {
                    luaState.checkType(1, LuaType.TABLE);
                    luaState.checkType(2, LuaType.FUNCTION);
                    ArrayList<String> productIds = new ArrayList<>();
                    LuaValue ids = luaState.value(1);
                    // Reads the array part from index 1 up to the table's length; each entry is
                    // turned into text, so {7} becomes "7".
                    for (int i = 1; i <= ids.length(); i++) {
                        productIds.add(ids.get(i).tojstring());
                    }
                    // The callback passed here receives this load's result; purchase, restore and
                    // consume results go to the function given to init.
                    store.loadProducts(productIds, LuaCallback.fromLua(luaState, 2));
                    return 0;
                }),
                new ModuleFunction("purchase", luaState -> {
                    store.purchase(luaState.checkString(1));
                    return 0;
                }),
                new ModuleFunction("purchaseSubscription", luaState -> {
                    store.purchaseSubscription(luaState.checkString(1));
                    return 0;
                }),
                new ModuleFunction("restore", luaState -> {
                    store.restore();
                    return 0;
                }),
                new ModuleFunction("consumePurchase", luaState -> {
                    store.consumePurchase(luaState.checkString(1));
                    return 0;
                }),
        });
        // Leaves the Lua stack empty once registration is done, whatever it pushed.
        lua.setTop(0);
    }
}
