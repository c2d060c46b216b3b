// Stand-in for the AppLovin SDK: answers at once, on the caller's thread (see README).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd {
    final MaxAd ad;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private static String nextDisplayFailure;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        // Network name and revenue are fixed values here, whereas the SDK reports those of the
        // network that served the ad.
        ad = new MaxAd() {
            public String getAdUnitId() { return adUnitId; }
            public MaxAdFormat getFormat() { return format; }
            public String getNetworkName() { return "StandIn"; }
            public double getRevenue() { return 0.0015; }
        };
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        String unitId = ad.getAdUnitId();
        ready = unitId != null && !unitId.isEmpty();
        if (listener == null) {
            return;
        }
        if (ready) {
            listener.onAdLoaded(ad);
        } else {
            listener.onAdLoadFailed(unitId, () -> "empty ad unit id");
        }
    }

    // A test's own call: the next show of a ready ad fails with this message.
    public static void failNextDisplay(String message) {
        nextDisplayFailure = message;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        String failure = ready ? nextDisplayFailure : "ad not ready";
        nextDisplayFailure = null;
        ready = false;
        if (failure != null) {
            if (listener != null) {
                listener.onAdDisplayFailed(ad, () -> failure);
            }
            return;
        }
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        if (listener != null) {
            onShown();
            listener.onAdHidden(ad);
        }
    }

    void onShown() {
    }
}
