// Stand-in for the AppLovin SDK: answers at once, on the caller's thread (see README).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private boolean mediationDebuggerShown;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onSdkInitialized(getInstance(context).configuration);
    }

    public static void reset() {
        instance = null;
        AppLovinPrivacySettings.userConsent = false;
        AppLovinPrivacySettings.doNotSell = false;
        AppLovinPrivacySettings.ageRestricted = false;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The provider is dropped here, whereas the SDK keeps it for getMediationProvider.
     */
    public void setMediationProvider(String provider) {
    }

    /**
     * Only records a flag for tests, whereas the SDK opens its debugger screen.
     */
    public void showMediationDebugger() {
        mediationDebuggerShown = true;
    }

    public boolean isMediationDebuggerShown() {
        return mediationDebuggerShown;
    }
}
