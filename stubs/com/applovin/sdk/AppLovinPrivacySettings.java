// Stand-in for the AppLovin SDK: answers at once, on the caller's thread (see README).
package com.applovin.sdk;

import android.content.Context;

/**
 * The context is ignored and flags stay in memory; the real SDK stores them.
 */
public class AppLovinPrivacySettings {
    static boolean userConsent;
    static boolean doNotSell;
    static boolean ageRestricted;

    public static void setHasUserConsent(boolean value, Context context) {
        userConsent = value;
    }

    public static boolean hasUserConsent(Context context) {
        return userConsent;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        ageRestricted = value;
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return ageRestricted;
    }
}
