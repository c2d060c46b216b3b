/*
 * Turns AppLovin MAX paid-revenue events into a fixed-order list of strings and hands it to the
 * AppLovin wrapper for Lua. The screen name comes from whichever show call ran last.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class RevenueListener implements MaxAdRevenueListener {

    private static final String TAG = "TPNAppLovin";

    private LuaLoader network;
    private TPNAppLovinWrapper tpnAppLovinWrapper;
    /**
     * Stays null until a show call sets it, and in that case the list carries null in that slot.
     */
    private String screen;

    public RevenueListener(LuaLoader network, TPNAppLovinWrapper tpnAppLovinWrapper) {
        this.network = network;
        this.tpnAppLovinWrapper = tpnAppLovinWrapper;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Log.d(TAG, "onAdRevenuePaid with adUnitId: " + ad.getAdUnitId());
        // Impressions with zero revenue send no report.
        if (ad.getRevenue() > 0.0) {
            // The order is event name, format label, mediator, network name, ad unit id, revenue,
            // screen, currency, country code. A revenue of 0.0012 becomes "0.0012" through string
            // concatenation.
            ArrayList<String> fields = new ArrayList<String>();
            fields.add("ad_impression");
            fields.add(ad.getFormat().getLabel());
            fields.add("AppLovin");
            fields.add(ad.getNetworkName());
            fields.add(ad.getAdUnitId());
            fields.add(ad.getRevenue() + "");
            fields.add(screen);
            fields.add("USD");
            fields.add(AppLovinSdk
                    .getInstance(TPNEnvironmentBase.getActivity().get())
                    .getConfiguration().getCountryCode()
            );

            tpnAppLovinWrapper.notifyRevenueReport(fields);
        }
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

}
