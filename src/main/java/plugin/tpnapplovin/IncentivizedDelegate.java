/*
 * Tracks one rewarded ad's reward outcome across AppLovin MAX callbacks and reports it to the
 * incentivized wrapper. shouldGiveReward is cleared on each successful load, set when the SDK
 * grants a reward, and read when the ad closes or fails to display. Both of those events also end
 * the video on the loader.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import plugin.tpnads.IncentivizedWrapper;

public class IncentivizedDelegate implements MaxRewardedAdListener {

    private static final String TAG = "TPNAppLovin";

    private LuaLoader network;
    private IncentivizedWrapper incentivizedWrapper;
    private boolean shouldGiveReward = false;

    public IncentivizedDelegate(LuaLoader network, IncentivizedWrapper incentivizedWrapper) {
        this.network = network;
        this.incentivizedWrapper = incentivizedWrapper;
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // Resets the flag for each loaded ad, so a reward from the previous ad does not carry into
        // this one.
        shouldGiveReward = false;
        incentivizedWrapper.notifyAvailabilityChanged(maxAd.getAdUnitId(), true);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d(TAG, "onAdLoadFailed for adUnitId " + adUnitId + " with ErrorCode:" + error.getMessage());
        incentivizedWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed with adUnitId: " + maxAd.getAdUnitId());
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed for adUnitId " + maxAd.getAdUnitId() + " with ErrorCode:" + maxError.getMessage());
        // A failed display closes with whatever reward state is held, which after a fresh load is
        // false.
        incentivizedWrapper.notifyClosed(maxAd.getAdUnitId(), shouldGiveReward);
        network.notifyEnded();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Log.d(TAG, "onRewardedVideoStarted with adUnitId: " + ad.getAdUnitId());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Log.d(TAG, "onRewardedVideoCompleted with adUnitId: " + ad.getAdUnitId());
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        shouldGiveReward = true;
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        incentivizedWrapper.notifyClicked(maxAd.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Example: the user finishes the video, onUserRewarded fires, then hiding reports closed
        // with true; skipping before the reward reports false.
        incentivizedWrapper.notifyClosed(maxAd.getAdUnitId(), shouldGiveReward);
        network.notifyEnded();
    }

}
