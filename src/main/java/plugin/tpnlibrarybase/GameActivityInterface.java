/*
 * Lets plug-ins reach the running Activity and its UI thread without depending on the engine's own
 * activity class.
 */
package plugin.tpnlibrarybase;

import android.app.Activity;

/**
 * The engine's game activity, as the plug-ins see it.
 */
public interface GameActivityInterface {
    Activity get();

    void logException(Exception exception);

    void runOnUiThread(Runnable action);
}
