/*
 * Runs one Lua game script against the plug-ins inside Robolectric's Android sandbox, which exists
 * only while JUnitCore runs Game under RobolectricTestRunner. main passes the script path through
 * a system property. Game reads it back, sets up a GameActivity, lists three store products and
 * registers the store module. It then runs the script, destroys the activity and runs the script's
 * destroy hook. Any exception in run, including a Lua error raised by call, becomes a JUnit
 * failure, which main prints before choosing the exit status.
 */
package engine;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * The start: plays the engine's part and runs a Lua game script, by default example/main.lua. When
 * the script has run, the activity is destroyed, as when the player leaves the game, and the
 * script's global onActivityDestroyed runs if it has one. A Lua error ends the run non-zero.
 */
public class Runner {
    public static void main(String[] args) {
        // JUnitCore builds Game by reflection, so the path cannot be handed over as an argument;
        // run reads the same property back before anything else.
        System.setProperty("example.script", args.length > 0 ? args[0] : "example/main.lua");
        Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getMessage());
        }
        // The status is 0 only when the run had no failures, so a Lua error anywhere in the script
        // gives 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The game, inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void run() throws IOException {
            String script = System.getProperty("example.script");
            // new String(byte[]) decodes with the platform default charset.
            String chunk = new String(Files.readAllBytes(Paths.get(script)));
            // GoogleIAP's AsyncTask work finishes before the next Lua line.
            AsyncTask.setDefaultExecutor(Runnable::run);
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            TPNEnvironmentBase.setCurrentActivity(controller.get());

            // Listed on the stand-in store, as the store's console would.
            BillingProcessor.addListing("{\"productId\": \"coins_100\", \"type\": \"inapp\", \"title\": \"100 coins\", "
                    + "\"price\": \"$0.99\", \"price_amount_micros\": 990000, \"price_currency_code\": \"USD\"}");
            // price_amount_micros is the price times a million: $3.99 gives 3990000, and $0.99
            // above gives 990000.
            BillingProcessor.addListing("{\"productId\": \"coins_500\", \"type\": \"inapp\", \"title\": \"500 coins\", "
                    + "\"price\": \"$3.99\", \"price_amount_micros\": 3990000, \"price_currency_code\": \"USD\"}");
            BillingProcessor.addListing("{\"productId\": \"vip_monthly\", \"type\": \"subs\", \"title\": \"VIP\", "
                    + "\"price\": \"$4.99\", \"price_amount_micros\": 4990000, \"price_currency_code\": \"USD\"}");

            LuaState lua = new LuaState();
            // Registration comes after the activity is handed to TPNEnvironmentBase, so the
            // GoogleIAP it creates is built while that activity is current.
            StoreModule.register(lua);
            lua.load(chunk, script);
            // call(0, 0) runs the chunk with no arguments and keeps no results; load names the
            // chunk after the script path, so Lua error messages point at that file.
            lua.call(0, 0);

            // The activity steps through pause and stop before destroy, so every lifecycle stage
            // is reached before the Lua hook runs.
            controller.pause().stop().destroy();
            // The guard lets a script that defines no onActivityDestroyed global finish without
            // error.
            lua.load("if onActivityDestroyed then onActivityDestroyed() end", "engine");
            lua.call(0, 0);
        }
    }
}
