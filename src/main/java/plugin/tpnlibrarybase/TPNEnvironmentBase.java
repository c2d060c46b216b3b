/*
 * Static registry shared by all plugins: the current activity, the dispatcher that delivers
 * runtime events, activity and permission listener sets, and one request-code counter. Runtime
 * events sent before a dispatcher exists are queued and flushed in order when one is set, and
 * setting the dispatcher back to null starts a fresh queue. Activity listeners added or removed
 * while the host iterates them are held in pending sets. They are applied when
 * iteratingOverActivityListeners(false) ends the pass.
 */
package plugin.tpnlibrarybase;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class TPNEnvironmentBase {
    private static GameActivityInterface currentActivity;

    private static TPNRuntimeTaskDispatcher taskDispatcher;

    private static Callback runtimeEventDispatcher;

    /**
     * A non-null list means events are being buffered; it is null while a dispatcher is set.
     */
    private static ArrayList<RuntimeEvent> pendingRuntimeEvents = new ArrayList<>();

    private static boolean processingActivityListeners = false;

    /**
     * Shared by both listener kinds, so each registration of either kind gets a distinct value.
     */
    private static int requestCodeOffset = 0;

    protected static HashSet<TPNActivityListener> activityListeners = new HashSet<TPNActivityListener>();
    protected static HashSet<TPNActivityListener> pendingUnregisterActivityListeners = new HashSet<TPNActivityListener>();
    protected static HashSet<TPNActivityListener> pendingRegisterActivityListeners = new HashSet<TPNActivityListener>();

    private static HashSet<TPNPermissionListener> permissionListeners = new HashSet<TPNPermissionListener>();

    public static void changeRuntimeEventDispatcher(Callback newDispatcher) {
        synchronized (TPNEnvironmentBase.class) {
            // Setting the same dispatcher again does nothing.
            if (newDispatcher != runtimeEventDispatcher) {
                runtimeEventDispatcher = newDispatcher;
                if (runtimeEventDispatcher == null) {
                    pendingRuntimeEvents = new ArrayList<>();
                } else if (pendingRuntimeEvents != null) {
                    // Queued events are delivered in the order they were dispatched, and the queue
                    // is then dropped so later events go straight to the dispatcher.
                    for (RuntimeEvent e : pendingRuntimeEvents) {
                        runtimeEventDispatcher.invokeWithDirectly(e.asMap());
                    }
                    pendingRuntimeEvents = null;
                }
            }
        }
    }

    static private String convertNotificationTypeToString(int notificationType) {
        switch (notificationType) {
        case 0:
            return "local";
        case 1:
            return "remote";
        // Any type other than 0 or 1 throws, so dispatchLaunchNotificationEvent fails before
        // anything is dispatched.
        default:
            throw new RuntimeException("Unknown notificationType: " + notificationType);
        }
    }

    public static void dispatchLaunchNotificationEvent(DataNotification dataNotification) {
        // Only the type and message id are sent; the game data stays in the notification.
        RuntimeEvent event = new RuntimeEvent("_launchNotification");
        event.put("type", convertNotificationTypeToString(dataNotification.getNotificationType()));
        event.put("messageId", dataNotification.getMessageId());
        dispatchRuntimeEvent(event);
    }

    /**
     * Returns false only when there is neither a dispatcher nor a queue.
     */
    public static boolean dispatchRuntimeEvent(RuntimeEvent runtimeEvent) {
        synchronized (TPNEnvironmentBase.class) {
            if (runtimeEventDispatcher != null) {
                runtimeEventDispatcher.invokeWithDirectly(runtimeEvent.asMap());
            } else if (pendingRuntimeEvents != null) {
                pendingRuntimeEvents.add(runtimeEvent);
            } else {
                return false;
            }
        }
        return true;
    }

    @Deprecated
    public static void dispatchTask(TPNRuntimeTask task) {
        // The field is read once into a local so the null check and the send use the same
        // dispatcher; without one the task is only logged and dropped.
        TPNRuntimeTaskDispatcher dispatcher = taskDispatcher;
        if (dispatcher != null) {
            dispatcher.send(task);
        } else {
            Log.e("TPLibrary", "Calling dispatch task before initializing");
        }
    }

    public static GameActivityInterface getActivity() {
        return currentActivity;
    }

    protected static void iteratingOverActivityListeners(boolean isIterating) {
        processingActivityListeners = isIterating;

        // Removals are applied before additions, so a listener that was both unregistered and
        // re-registered during one pass ends up registered.
        if (!processingActivityListeners) {
            if (!pendingUnregisterActivityListeners.isEmpty()) {
                activityListeners.removeAll(pendingUnregisterActivityListeners);
                pendingUnregisterActivityListeners.clear();
            }
            
            if (!pendingRegisterActivityListeners.isEmpty()) {
                activityListeners.addAll(pendingRegisterActivityListeners);
                pendingRegisterActivityListeners.clear();
            }
        }
    }

    public static void notifyPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission listeners have no pending sets, so a listener must not register or unregister
        // permission listeners from inside this callback.
        for (Iterator<TPNPermissionListener> it = permissionListeners.iterator(); it.hasNext();) {
            TPNPermissionListener listener = it.next();
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static int registerActivityListeners(TPNActivityListener listener) {
        if (!processingActivityListeners) {
            activityListeners.add(listener);
        } else {
            pendingRegisterActivityListeners.add(listener);
        }

        // Post-increment: the first registration of either kind gets 0 and the next gets 1;
        // registering the same listener twice still uses up a new value.
        return requestCodeOffset++;
    }

    public static int registerPermissionListeners(TPNPermissionListener listener) {
        permissionListeners.add(listener);

        return requestCodeOffset++;
    }

    public static void runOnUiThread(Runnable r) {
        // Needs setCurrentActivity to have been called first.
        currentActivity.runOnUiThread(r);
    }

    public static void setCurrentActivity(GameActivityInterface activity) {
        currentActivity = activity;
    }

    @Deprecated
    public static void setRuntimeTaskDispatcher(TPNRuntimeTaskDispatcher runtimeTaskDispatcher) {
        taskDispatcher = runtimeTaskDispatcher;
    }

    public static void unregisterActivityListeners(TPNActivityListener listener) {
        if (!processingActivityListeners) {
            activityListeners.remove(listener);
        } else {
            pendingUnregisterActivityListeners.add(listener);
        }
    }

    public static void unregisterPermissionListeners(TPNPermissionListener listener) {
        permissionListeners.remove(listener);
    }
}
