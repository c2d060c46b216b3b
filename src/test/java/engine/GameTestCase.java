/*
 * Base for the plug-in tests. Before each test it resets library state, makes AsyncTask work run
 * inline, and creates and resumes a GameActivity. It hands that activity to TPNEnvironmentBase and
 * defines the Lua helpers record and recorder. Tests then run Lua chunks, read values with eval,
 * turn Lua functions into Callbacks, and read what those functions recorded with takeLog. After
 * each test the activity is destroyed, unless the test has already done so.
 */
package engine;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.applovin.sdk.AppLovinSdk;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.LuaCallback;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * Plays the engine's part: a GameActivity handed to TPNEnvironmentBase and a LuaState whose
 * callbacks append what they get to the Lua list `log`.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected LuaState lua;

    @Before
    public void startGame() {
        // Clears SDK state and store listings left by an earlier test, so that one test's setup
        // cannot change another's results.
        AppLovinSdk.reset();
        BillingProcessor.resetStore();
        // Inline execution means a callback fired from AsyncTask work has recorded its entry
        // before the Java call that started it returns.
        AsyncTask.setDefaultExecutor(Runnable::run);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        TPNEnvironmentBase.setCurrentActivity(activity);
        lua = new LuaState();
        // record turns every argument into text with tostring and joins them with spaces;
        // select('#', ...) counts nil arguments too, so record('a', nil, 2) logs "a nil 2";
        // recorder('x') returns a function that logs "x" followed by its own arguments.
        run("log = {}\n"
                + "function record(...)\n"
                + "  local parts = {}\n"
                + "  for i = 1, select('#', ...) do parts[#parts + 1] = tostring((select(i, ...))) end\n"
                + "  log[#log + 1] = table.concat(parts, ' ')\n"
                + "end\n"
                + "function recorder(name) return function(...) record(name, ...) end end");
    }

    @After
    public void endGame() {
        // Tests such as destroyDropsEveryLuaCallback destroy the activity themselves; this check
        // skips a second destroy.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected void run(String chunk) {
        lua.load(chunk, "test");
        lua.call(0, 0);
    }

    /** The value of a Lua expression, as tostring gives it. */
    protected String eval(String expression) {
        // Wrapping in tostring lets nil and booleans come back as text, e.g. "nil" or "true", and
        // the stack is left empty afterwards.
        lua.load("return tostring(" + expression + ")", "test");
        lua.call(0, 1);
        String value = lua.value(-1).tojstring();
        lua.setTop(0);
        return value;
    }

    /** A Lua function handed on as the engine does, as a LuaCallback. */
    protected Callback callback(String function) {
        lua.load("return " + function, "test");
        lua.call(0, 1);
        // The function is taken from the top of the stack before the stack is cleared.
        Callback callback = LuaCallback.fromLua(lua, -1);
        lua.setTop(0);
        return callback;
    }

    /** What the callbacks recorded since the last call, one entry a call. */
    protected String takeLog() {
        // Entries are joined with "; ", so two calls read "a 1; b 2", and an empty log gives "".
        String entries = eval("table.concat(log, '; ')");
        run("log = {}");
        return entries;
    }
}
