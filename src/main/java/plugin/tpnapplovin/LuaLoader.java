/*
 * AppLovin MAX implementation of the ad network, serving interstitial and rewarded ads to Lua.
 * addWrappers creates the three wrappers that expose its Lua functions. init starts the SDK,
 * applies privacy settings once the SDK reports ready, and builds the listener delegates. Cache
 * calls load a fresh ad per zone and report availability through the delegates. Show calls
 * announce the video start, display the ad and leave closing to the delegates. Settings Lua makes
 * before init are kept in the AppLovin wrapper and applied when the SDK initializes or an ad is
 * cached.
 */
package plugin.tpnapplovin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import plugin.tpnads.IncentivizedWrapper;
import plugin.tpnads.InterstitialWrapper;
import plugin.tpnads.TPNAdNetwork;
import plugin.tpnads.TPNIncentivizedNetwork;
import plugin.tpnads.TPNInterstitialNetwork;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

    private static final String TAG = "TPNAppLovin";
    private TPNAppLovinWrapper tpnAppLovinWrapper;
    private InterstitialWrapper interstitialWrapper;
    private MaxInterstitialAd interstitialAd;
    private IncentivizedWrapper incentivizedWrapper;
    private IncentivizedDelegate incentivizedDelegate;
    private MaxRewardedAd rewardedAd;
    private InterstitialDelegate interstitialDelegate;
    private RevenueListener revenueListener;
    private String interstitialScreen;
    private String rewardedScreen;
    /**
     * Set only inside the SDK initialization callback; until then cache calls and age-restriction
     * updates do not reach the SDK.
     */
    private boolean isInited = false;

    @Override
    protected void addWrappers() {
        // Assigning inside add keeps each field pointing at the registered wrapper, which init and
        // the cache calls read.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
        wrappers.add(tpnAppLovinWrapper = new TPNAppLovinWrapper(this));
    }

    @Override
    public void cacheIncentivized(String zoneId) {
        // Before the SDK has initialized, the request is answered at once as unavailable instead
        // of loading.
        if (!isInited) {
            incentivizedWrapper.notifyAvailabilityChanged(zoneId, false);
            return;
        }
        Log.d(TAG, "cacheIncentivized for zoneId " + zoneId);
        Activity activity = TPNEnvironmentBase.getActivity().get();
        AppLovinSdk instance = AppLovinSdk.getInstance(activity);
        instance.getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);
        // Each call replaces the previous rewarded ad reference, so only the last cached zone can
        // be shown.
        rewardedAd = MaxRewardedAd.getInstance(zoneId, activity);
        rewardedAd.setListener(incentivizedDelegate);
        rewardedAd.setRevenueListener(revenueListener);
        rewardedAd.loadAd();
    }

    @Override
    public void cacheInterstitial(String zoneId) {
        if (!isInited) {
            interstitialWrapper.notifyAvailabilityChanged(zoneId, false);
            return;
        }
        Log.d(TAG, "cacheInterstitial for zoneId " + zoneId);
        Activity activity = TPNEnvironmentBase.getActivity().get();
        AppLovinSdk instance = AppLovinSdk.getInstance(activity);
        instance.getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);
        interstitialAd = new MaxInterstitialAd(zoneId, activity);
        interstitialAd.setListener(interstitialDelegate);
        interstitialAd.setRevenueListener(revenueListener);
        interstitialAd.loadAd();
    }

    public void enableCreativeDebugger(Boolean status) {
        Activity activity = TPNEnvironmentBase.getActivity().get();
        AppLovinSdk instance = AppLovinSdk.getInstance(activity);
        instance.getSettings().setCreativeDebuggerEnabled(status);
    }

    @Override
    public boolean hasInterstitialReady(String zoneId) {
        // zoneId is not consulted: readiness is that of the most recently cached interstitial.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    protected void init(Bundle params) {
        Activity activity = TPNEnvironmentBase.getActivity().get();
        // Bundle.getBoolean yields false for absent keys, so an empty init table means no consent,
        // and no age restriction unless the wrapper flag is set.
        boolean hasUserConsent = params.getBoolean("hasUserConsent");
        boolean isAgeRestrict = params.getBoolean("isAgeRestrict");
        Log.d(TAG, "HasUserConsent: " + hasUserConsent);
        Log.d(TAG, "isAgeRestrict: " + (isAgeRestrict || tpnAppLovinWrapper.isAgeRestrict));

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // When consent does not apply, consent is granted and do-not-sell is cleared.
                // Otherwise both follow hasUserConsent; for example, false gives no consent and
                // do-not-sell true.
                if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                    AppLovinPrivacySettings.setHasUserConsent(true, activity);
                    AppLovinPrivacySettings.setDoNotSell(false, activity);
                } else {
                    AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, activity);
                    AppLovinPrivacySettings.setDoNotSell(!hasUserConsent, activity);
                }
                // Either source can restrict: params false combined with an earlier
                // setIsAgeRestrict(true) still marks the user as age restricted.
                AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrict || tpnAppLovinWrapper.isAgeRestrict, activity);
                isInited = true;
            }
        });

        enableCreativeDebugger(false);

        Log.d(TAG, "isMuted: " + tpnAppLovinWrapper.isAudioMuted.toString());
        AppLovinSdk instance = AppLovinSdk.getInstance(activity);
        instance.getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);

        // The delegates and the revenue listener exist only after init, and the cache and show
        // calls hand them to the SDK.
        interstitialDelegate = new InterstitialDelegate(this, interstitialWrapper);
        incentivizedDelegate = new IncentivizedDelegate(this, incentivizedWrapper);
        revenueListener = new RevenueListener(this, tpnAppLovinWrapper);
    }

    public void notifyEnded() {
        notifyVideoEnded();
    }

    public void setInterstitialScreen(String screen) {
        interstitialScreen = screen;
    }

    public void setIsAgeRestrictUser(Boolean isAgeRestrict) {
        // Before initialization the value lives only in the wrapper flag, which the init callback
        // then applies.
        if (isInited) {
            Log.d(TAG, "isAgeRestrict: " + isAgeRestrict.toString());
            Activity activity = TPNEnvironmentBase.getActivity().get();
            AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrict, activity);
        }
    }

    public void setMutedAudio(Boolean isMuted) {
        Log.d(TAG, "isMuted: " + isMuted.toString());
        Activity activity = TPNEnvironmentBase.getActivity().get();
        AppLovinSdk instance = AppLovinSdk.getInstance(activity);
        instance.getSettings().setMuted(isMuted);
    }

    public void setRewardedScreen(String screen) {
        rewardedScreen = screen;
    }

    @Override
    public void showIncentivized(String zoneId) {
        Log.d(TAG, "showIncentivized for zoneId " + zoneId);
        // The screen name is stored on the shared revenue listener, so revenue reports after this
        // show carry it.
        revenueListener.setScreen(rewardedScreen);

        if (rewardedAd != null && rewardedAd.isReady()) {
            // Video start is announced only when the ad is ready; the delegates announce its end
            // on hide or on display failure.
            notifyVideoStarted();
            rewardedAd.showAd();
        } else {
            // An unready ad closes immediately with no reward and with no video start or end
            // event.
            incentivizedWrapper.notifyClosed(zoneId, false);
        }
    }

    @Override
    public void showInterstitial(String zoneId) {
        Log.d(TAG, "showInterstitial for zoneId " + zoneId);
        revenueListener.setScreen(interstitialScreen);
        if (hasInterstitialReady(zoneId)) {
            notifyVideoStarted();
            interstitialAd.showAd();
        } else {
            interstitialWrapper.notifyClosed(zoneId);
        }
    }

    public void showMediationDebugger() {
        Activity activity = TPNEnvironmentBase.getActivity().get();
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

}
