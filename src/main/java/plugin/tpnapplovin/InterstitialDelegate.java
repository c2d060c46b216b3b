/*
 * Relays AppLovin MAX interstitial callbacks to the interstitial wrapper, keyed by ad unit id
 * wherever the wrapper takes one. Load outcomes become availability updates, and other display
 * events are only logged.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import plugin.tpnads.InterstitialWrapper;

/**
 * Forwards interstitial events to the wrapper. `onAdHidden` and `onAdDisplayFailed` signal the end
 * of the video.
 */
public class InterstitialDelegate implements MaxAdListener {

    private static final String TAG = "TPNAppLovin";

    private LuaLoader network;
    private InterstitialWrapper interstitialWrapper;

    public InterstitialDelegate(LuaLoader network, InterstitialWrapper interstitialWrapper) {
        this.network = network;
        this.interstitialWrapper = interstitialWrapper;
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        interstitialWrapper.notifyAvailabilityChanged(maxAd.getAdUnitId(), true);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed with adUnitId: " + maxAd.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        // A failed load marks the unit unavailable before the SDK message is logged.
        interstitialWrapper.notifyAvailabilityChanged(adUnitId, false);
        Log.d(TAG, "onAdLoadFailed for adUnitId " + adUnitId + " with ErrorCode:" + maxError.getMessage());
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed for adUnitId " + maxAd.getAdUnitId() + " with ErrorCode:" + maxError.getMessage());
        // A failed display is reported to the wrapper as closed, and ends the started video.
        interstitialWrapper.notifyClosed(maxAd.getAdUnitId());
        network.notifyEnded();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        // Clicks are forwarded without the ad unit id.
        interstitialWrapper.notifyClicked();
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Closing is reported to the wrapper before the video that showInterstitial started is
        // ended.
        interstitialWrapper.notifyClosed(maxAd.getAdUnitId());
        network.notifyEnded();
    }

}
