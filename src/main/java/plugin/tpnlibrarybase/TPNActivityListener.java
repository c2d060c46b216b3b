/*
 * Mirrors the activity lifecycle plus activity results; LibraryBaseTest shows that registering or
 * unregistering during a dispatch pass takes effect only after that pass.
 */
package plugin.tpnlibrarybase;

import android.content.Intent;

/**
 * Receives the game activity's lifecycle and results once registered with TPNEnvironmentBase.
 */
public interface TPNActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();
}
