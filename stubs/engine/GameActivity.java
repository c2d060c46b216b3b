// Stand-in for the engine's activity (see README): forwards its lifecycle and results to the
// plug-ins' activity listeners, and its permission results to notifyPermissionResult.
package engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.function.Consumer;

import plugin.tpnlibrarybase.GameActivityInterface;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class GameActivity extends Activity implements GameActivityInterface {

    @Override
    public Activity get() {
        return this;
    }

    @Override
    public void logException(Exception exception) {
        Log.e("GameActivity", exception.getMessage(), exception);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Listeners.forEach(TPNActivityListener::onCreate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Listeners.forEach(TPNActivityListener::onStart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Listeners.forEach(TPNActivityListener::onResume);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Listeners.forEach(TPNActivityListener::onPause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Listeners.forEach(TPNActivityListener::onStop);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Listeners.forEach(TPNActivityListener::onDestroy);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Listeners.forEach(listener -> listener.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TPNEnvironmentBase.notifyPermissionResult(requestCode, permissions, grantResults);
    }

    /** The engine's side of TPNEnvironmentBase, which reaches its listener sets. */
    private static class Listeners extends TPNEnvironmentBase {
        static void forEach(Consumer<TPNActivityListener> call) {
            iteratingOverActivityListeners(true);
            for (TPNActivityListener listener : activityListeners) {
                call.accept(listener);
            }
            iteratingOverActivityListeners(false);
        }
    }
}
