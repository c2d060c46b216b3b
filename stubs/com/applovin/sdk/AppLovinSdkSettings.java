// Stand-in for the AppLovin SDK: answers at once, on the caller's thread (see README).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;
    private boolean creativeDebuggerEnabled;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }
}
