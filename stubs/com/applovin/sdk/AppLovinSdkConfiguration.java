// Stand-in for the AppLovin SDK: answers at once, on the caller's thread (see README).
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    private ConsentDialogState consentDialogState = ConsentDialogState.UNKNOWN;

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public void setConsentDialogState(ConsentDialogState state) {
        consentDialogState = state;
    }

    public String getCountryCode() {
        // Uses the device locale here; the SDK uses its server's country.
        return Locale.getDefault().getCountry();
    }
}
