/*
 * Zone-keyed operations; readiness is answered at once, while cache and show outcomes come back
 * through InterstitialWrapper's notify methods.
 */
package plugin.tpnads;

/**
 * A network that serves interstitials, called by InterstitialWrapper.
 */
public interface TPNInterstitialNetwork {
    void cacheInterstitial(String zoneId);

    boolean hasInterstitialReady(String zoneId);

    void showInterstitial(String zoneId);
}
