/*
 * Exercises TPNEnvironmentBase and the callback classes directly. Runtime events queue until a
 * dispatcher is set, while tasks sent without a dispatcher are only logged. Launch notifications
 * survive the trip through an Intent and through JSON. Listener registrations made during a
 * lifecycle pass wait until that pass ends. Java maps and lists reach Lua functions as tables.
 */
package plugin.tpnlibrarybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.naef.jnlua.NamedJavaFunction;

import engine.GameTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LibraryBaseTest extends GameTestCase {
    /**
     * Filled by every Listener, in the order the activity delivers calls.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void clearDispatchers() {
        // Dispatchers stay set on TPNEnvironmentBase after a test ends, so both are cleared for
        // the next test.
        TPNEnvironmentBase.changeRuntimeEventDispatcher(null);
        TPNEnvironmentBase.setRuntimeTaskDispatcher(null);
    }

    private Callback eventRecorder() {
        // Logs the event name, type and messageId; fields a plain RuntimeEvent lacks show as nil.
        return callback("function(event) record(event.name, event.type, event.messageId) end");
    }

    @Test
    public void runtimeEventsWaitForADispatcher() {
        // With no dispatcher, dispatch still returns true and the event is kept; setting a
        // dispatcher delivers the kept events in the order they were sent.
        assertTrue(TPNEnvironmentBase.dispatchRuntimeEvent(new RuntimeEvent("first")));
        TPNEnvironmentBase.dispatchRuntimeEvent(new RuntimeEvent("second"));
        assertEquals("", takeLog());
        TPNEnvironmentBase.changeRuntimeEventDispatcher(eventRecorder());
        assertEquals("first nil nil; second nil nil", takeLog());
        TPNEnvironmentBase.dispatchRuntimeEvent(new RuntimeEvent("third"));
        assertEquals("third nil nil", takeLog());

        // Clearing the dispatcher makes events queue again until the next one is set.
        TPNEnvironmentBase.changeRuntimeEventDispatcher(null);
        TPNEnvironmentBase.dispatchRuntimeEvent(new RuntimeEvent("fourth"));
        TPNEnvironmentBase.changeRuntimeEventDispatcher(eventRecorder());
        assertEquals("fourth nil nil", takeLog());
    }

    @Test
    public void launchNotificationsRoundTrip() throws JSONException {
        Map<String, Object> gameData = new HashMap<>();
        gameData.put("level", 3);
        // Type 1 with a game data map; the map is stored as JSON text, giving {"level":3}.
        DataNotification notification = new DataNotification(1, gameData, "message-1");
        Intent intent = new Intent();
        notification.populateIntent(intent);
        DataNotification fromIntent = DataNotification.fromIntent(intent);
        assertEquals("{\"level\":3}", fromIntent.getGameData());
        assertEquals("message-1", fromIntent.getMessageId());
        // An intent that has a message id but no notification data gives null, not a notification.
        assertNull(DataNotification.fromIntent(new Intent().putExtra("message_id", "message-1")));

        JSONObject json = notification.toJson();
        assertEquals("{\"level\":3}", json.getString("game_data"));
        assertEquals(1, DataNotification.fromJson(json).getNotificationType());
        json.remove("message_id");
        // fromJson requires message_id and throws JSONException without it.
        assertThrows(JSONException.class, () -> DataNotification.fromJson(json));

        TPNEnvironmentBase.changeRuntimeEventDispatcher(eventRecorder());
        TPNEnvironmentBase.dispatchLaunchNotificationEvent(notification);
        TPNEnvironmentBase.dispatchLaunchNotificationEvent(new DataNotification(0, "{}", "message-2"));
        // Type 1 is delivered as "remote" and type 0 as "local", both under the event name
        // _launchNotification.
        assertEquals("_launchNotification remote message-1; _launchNotification local message-2", takeLog());
        // Type 2 is rejected with a RuntimeException rather than being dispatched.
        assertThrows(RuntimeException.class,
                () -> TPNEnvironmentBase.dispatchLaunchNotificationEvent(new DataNotification(2, "{}", "message-3")));
    }

    /** Records the lifecycle calls it gets under its name. */
    private class Listener implements TPNActivityListener, TPNPermissionListener {
        private final String name;
        /**
         * Does nothing unless a test replaces it; listenerChangesWaitForThePassToEnd uses it to
         * change registrations during a pass.
         */
        Runnable onPause = () -> { };

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add(name + ".result " + requestCode);
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onPause() {
            calls.add(name + ".pause");
            onPause.run();
        }

        @Override
        public void onResume() {
            calls.add(name + ".resume");
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only the first permission and its first result are recorded.
            calls.add(name + ".permission " + requestCode + " " + permissions[0] + " " + grantResults[0]);
        }
    }

    @Test
    public void listenerChangesWaitForThePassToEnd() {
        Listener first = new Listener("first");
        Listener second = new Listener("second");
        // Changes the registrations while the pause pass is still delivering to first.
        first.onPause = () -> {
            TPNEnvironmentBase.unregisterActivityListeners(first);
            TPNEnvironmentBase.registerActivityListeners(second);
        };
        // The returned request code is the reference point for the code checked later.
        int requestCode = TPNEnvironmentBase.registerActivityListeners(first);
        controller.pause();
        // second, registered during the pass, was not paused, and first still received the call it
        // was in the middle of.
        assertEquals(Arrays.asList("first.pause"), calls);
        calls.clear();
        controller.resume();
        activity.onActivityResult(7, 0, null);
        // From the next pass on, second receives the resume and the activity result, and first
        // receives neither.
        assertEquals(Arrays.asList("second.resume", "second.result 7"), calls);
        TPNEnvironmentBase.unregisterActivityListeners(second);

        calls.clear();
        // Each registration, activity or permission, takes the next code: if first's activity
        // registration got 5, second's got 6 and this one gets 7.
        assertEquals(requestCode + 2, TPNEnvironmentBase.registerPermissionListeners(first));
        activity.onRequestPermissionsResult(9, new String[] {"CAMERA"}, new int[] {0});
        TPNEnvironmentBase.unregisterPermissionListeners(first);
        // After unregistering, the second permission result reaches no listener, so the list holds
        // only one entry.
        activity.onRequestPermissionsResult(9, new String[] {"CAMERA"}, new int[] {0});
        assertEquals(Arrays.asList("first.permission 9 CAMERA 0"), calls);
    }

    @Test
    public void callbacksCallTheLuaFunction() {
        CallbackFunction onData = new CallbackFunction("onData");
        lua.register("game", new NamedJavaFunction[] {onData});
        lua.setTop(0);
        // Before Lua has registered a function, calling does nothing and raises nothing.
        onData.callFunctionWith("before");
        // Registering requires a function; a number is rejected on argument 1.
        assertEquals("bad argument #1 (function expected, got number)", eval("select(2, pcall(game.onData, 5))"));
        // The map arrives as a Lua table: the list becomes an array indexed from 1, and the nested
        // map becomes a nested table.
        run("game.onData(function(data) record(data.name, data.items[1], data.items[2], data.more.ok) end)");
        Map<String, Object> more = new HashMap<>();
        more.put("ok", true);
        Map<String, Object> data = new HashMap<>();
        data.put("name", "level");
        data.put("items", Arrays.asList("sword", 2.5));
        data.put("more", more);
        onData.callFunctionWith(data);
        onData.discard();
        // After discard the call reaches no function, so the log holds only the first call.
        onData.callFunctionWith(data);
        assertEquals("level sword 2.5 true", takeLog());

        Callback plain = callback("recorder('plain')");
        // The int 2 logs as "2", and null arrives as nil, which record still counts.
        plain.invokeWithArray(new Object[] {"a", 2, false, null});
        assertEquals("plain a 2 false nil", takeLog());
        // An unsupported Java object throws before Lua is called, so nothing is logged.
        assertThrows(RuntimeException.class, () -> plain.invokeWithArray(new Object[] {new Object()}));
        assertEquals("", takeLog());
    }

    @Test
    public void tasksGoToTheRuntimeDispatcher() {
        List<TPNRuntimeTask> sent = new ArrayList<>();
        TPNRuntimeTask task = new TPNRuntimeTask() { };
        TPNEnvironmentBase.dispatchTask(task);
        // With no task dispatcher, the task is not queued; an error is logged under TPLibrary, and
        // the list below receives only the later dispatch.
        assertTrue(ShadowLog.getLogsForTag("TPLibrary").stream().anyMatch(log -> log.type == Log.ERROR));
        // A method reference is enough, since the dispatcher declares a single method.
        TPNEnvironmentBase.setRuntimeTaskDispatcher(sent::add);
        TPNEnvironmentBase.dispatchTask(task);
        assertEquals(Arrays.asList(task), sent);

        boolean[] ran = {false};
        // The action has run by the time runOnUiThread returns.
        TPNEnvironmentBase.runOnUiThread(() -> ran[0] = true);
        assertTrue(ran[0]);
    }
}
