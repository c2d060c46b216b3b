/*
 * Drives the plugin.tpnapplovin Lua module through GameTestCase. The tests check two things: what
 * the registered recorders log, and the state the module leaves in the AppLovin SDK's privacy
 * settings and SDK settings. Every test starts with the module required and recorders registered
 * for video start and end, and for interstitial and rewarded availability and close. Log lines
 * therefore read like "interstitialClosed menu" or "rewardedClosed coins true". Click callbacks
 * are not registered here, so clicks never appear in the log.
 */
package plugin.tpnapplovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import engine.GameTestCase;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class AppLovinTest extends GameTestCase {

    @Before
    public void requireNetwork() {
        // registerVideoCallbacks takes the start and end functions; the four other recorders take
        // the zone id plus, where sent, the flag.
        run("ads = require 'plugin.tpnapplovin'\n"
                + "ads.registerVideoCallbacks(recorder('started'), recorder('ended'))\n"
                + "ads.registerInterstitialAvailabilityChanged(recorder('interstitialAvailable'))\n"
                + "ads.registerInterstitialClosed(recorder('interstitialClosed'))\n"
                + "ads.registerIncentivizedAvailabilityChanged(recorder('rewardedAvailable'))\n"
                + "ads.registerIncentivizedClosed(recorder('rewardedClosed'))");
    }

    private AppLovinSdkSettings settings() {
        return AppLovinSdk.getInstance(activity).getSettings();
    }

    @Test
    public void requireGivesModuleTable() {
        // The complete set of functions the module table must expose; the assertion message names
        // any that are missing or not a function.
        String[] names = {"init", "registerBlockInterface", "registerVideoCallbacks", "backKeyPressed",
                "cacheInterstitial", "showInterstitial", "hasInterstitialReady",
                "registerInterstitialAvailabilityChanged", "registerInterstitialClosed", "registerInterstitialClicked",
                "cacheIncentivized", "showIncentivized", "registerIncentivizedAvailabilityChanged",
                "registerIncentivizedClosed", "registerIncentivizedClicked", "setIsAgeRestrict", "setMutedAudio",
                "showMediationDebugger", "enableCreativeDebugger", "setRewardedScreen", "setInterstitialScreen",
                "registerRevenueReport"};
        for (String name : names) {
            assertEquals(name, "function", eval("type(ads." + name + ")"));
        }
        // require stores the module in package.loaded, so requiring again returns the same table.
        assertEquals("true", eval("package.loaded['plugin.tpnapplovin'] == ads"));
    }

    @Test
    public void initAppliesConsentAndAgeRestriction() {
        // init checks that argument 1 is a table before doing anything; pcall returns false plus
        // the message, and select(2, ...) keeps only the message.
        assertEquals("bad argument #1 (table expected, got string)", eval("select(2, pcall(ads.init, 'key'))"));
        // hasUserConsent = false leads to no consent and do-not-sell set; isAgeRestrict = true
        // marks the user age-restricted, and the creative debugger stays off unless enabled.
        run("ads.init({hasUserConsent = false, isAgeRestrict = true})");
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertFalse(settings().isCreativeDebuggerEnabled());
    }

    @Test
    public void consentIsGrantedWhereTheDialogDoesNotApply() {
        // When the configuration reports that the consent dialog does not apply, init grants
        // consent even though the option says false.
        AppLovinSdk.getInstance(activity).getConfiguration()
                .setConsentDialogState(AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
        run("ads.init({hasUserConsent = false})");
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(activity));
        // With isAgeRestrict left out, the user is not marked age-restricted.
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
    }

    @Test
    public void interstitialIsCachedAndShown() {
        // Before init, caching does not raise an error; it reports the zone as unavailable.
        run("ads.cacheInterstitial('menu')");
        assertEquals("interstitialAvailable menu false", takeLog());

        // After init the same cache succeeds, and the readiness query agrees with the availability
        // callback.
        run("ads.init({})\nads.cacheInterstitial('menu')");
        assertEquals("interstitialAvailable menu true", takeLog());
        assertEquals("true", eval("ads.hasInterstitialReady('menu')"));
        run("ads.showInterstitial('menu')");
        // A show logs started, then closed, then ended; afterwards the zone is no longer ready, so
        // each ad is shown only once.
        assertEquals("started; interstitialClosed menu; ended", takeLog());
        assertEquals("false", eval("ads.hasInterstitialReady('menu')"));

        run("ads.cacheInterstitial('menu')");
        takeLog();
        // failNextDisplay makes the next show fail, yet Lua sees the same three entries, so a
        // script cannot tell a failed show from a completed one by these callbacks.
        MaxInterstitialAd.failNextDisplay("ad expired");
        run("ads.showInterstitial('menu')");
        assertEquals("started; interstitialClosed menu; ended", takeLog());

        // Showing with nothing cached logs only the close, without started or ended; caching an
        // empty zone id reports unavailable, and the empty string yields two spaces, as in
        // "interstitialAvailable  false".
        run("ads.showInterstitial('menu')\nads.cacheInterstitial('')");
        assertEquals("interstitialClosed menu; interstitialAvailable  false", takeLog());
        // A missing zone id is padded to nil by the wrapper, which then fails the string check.
        assertEquals("bad argument #1 (string expected, got nil)", eval("select(2, pcall(ads.showInterstitial))"));
    }

    @Test
    public void rewardedVideoClosesWithTheReward() {
        run("ads.cacheIncentivized('coins')");
        // As with interstitials, caching before init reports unavailable.
        assertEquals("rewardedAvailable coins false", takeLog());

        run("ads.init({})\nads.cacheIncentivized('coins')\nads.showIncentivized('coins')");
        // A completed rewarded show reports closed with true between started and ended.
        assertEquals("rewardedAvailable coins true; started; rewardedClosed coins true; ended", takeLog());
        run("ads.showIncentivized('coins')");
        // Showing again without caching logs only a close with false, with no started or ended.
        assertEquals("rewardedClosed coins false", takeLog());
    }

    @Test
    public void revenueIsReportedWithTheScreen() {
        // Under a French default locale the expected amount still reads 0.0015 with a dot, and the
        // last field becomes FR.
        Locale.setDefault(Locale.FRANCE);
        // The revenue callback receives a Lua array of fields; the log = {} in mid-chunk discards
        // the first interstitial and rewarded shows, so only the second interstitial is asserted,
        // after both screens were set.
        run("ads.registerRevenueReport(function(fields) record('revenue', table.concat(fields, ',')) end)\n"
                + "ads.init({})\nads.setInterstitialScreen('menu')\nads.setRewardedScreen('shop')\n"
                + "ads.cacheInterstitial('inter')\nads.showInterstitial('inter')\n"
                + "ads.cacheIncentivized('video')\nads.showIncentivized('video')\nlog = {}\n"
                + "ads.cacheInterstitial('inter')\nads.showInterstitial('inter')");
        // The revenue entry arrives between started and the close; its fields include the event
        // name, INTER for interstitials, the zone 'inter', the amount, the screen 'menu' from
        // setInterstitialScreen, USD, and the country from the locale.
        assertEquals("interstitialAvailable inter true; started; "
                + "revenue ad_impression,INTER,AppLovin,StandIn,inter,0.0015,menu,USD,FR; interstitialClosed inter; ended",
                takeLog());
        run("ads.cacheIncentivized('video')\nads.showIncentivized('video')");
        // Rewarded shows report REWARDED, their zone and the screen set by setRewardedScreen.
        assertTrue(takeLog().contains("revenue ad_impression,REWARDED,AppLovin,StandIn,video,0.0015,shop,USD,FR"));
    }

    @Test
    public void settingsApplyNowAndAtEachLoad() {
        // Before init, setIsAgeRestrict does not reach the privacy settings, while setMutedAudio
        // changes the SDK settings at once.
        run("ads.setIsAgeRestrict(true)\nads.setMutedAudio(true)");
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertTrue(settings().isMuted());

        // The earlier setIsAgeRestrict(true) takes effect at init even though init's own option is
        // false; after init, a new setIsAgeRestrict call applies immediately.
        run("ads.init({isAgeRestrict = false})");
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        run("ads.setIsAgeRestrict(false)");
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(activity));

        // Unmuting behind the module's back is undone by the next cache, for interstitials and
        // rewarded videos alike, because the muted setting is applied again at each load.
        settings().setMuted(false);
        run("ads.cacheInterstitial('menu')");
        assertTrue(settings().isMuted());
        settings().setMuted(false);
        run("ads.cacheIncentivized('coins')");
        assertTrue(settings().isMuted());

        run("ads.enableCreativeDebugger(true)\nads.showMediationDebugger()");
        assertTrue(settings().isCreativeDebuggerEnabled());
        assertTrue(AppLovinSdk.getInstance(activity).isMediationDebuggerShown());
        // setMutedAudio requires a boolean argument.
        assertEquals("bad argument #1 (boolean expected, got string)", eval("select(2, pcall(ads.setMutedAudio, 'yes'))"));
    }

    @Test
    public void destroyDropsEveryLuaCallback() {
        // Registers a block-interface callback and presses back before destroy, so those paths
        // also hold Lua references when destroy comes.
        run("ads.registerBlockInterface(recorder('block'))\nads.backKeyPressed()\nads.init({})");
        // registerVideoCallbacks needs both functions: passing only print fails on argument 2.
        assertEquals("bad argument #2 (function expected, got nil)",
                eval("select(2, pcall(ads.registerVideoCallbacks, print))"));
        // Destroying the activity drops every stored Lua callback, so the cache and show calls
        // after it log nothing, not even availability.
        controller.pause().stop().destroy();
        run("ads.cacheInterstitial('menu')\nads.showInterstitial('menu')\n"
                + "ads.cacheIncentivized('coins')\nads.showIncentivized('coins')");
        assertEquals("", takeLog());
    }
}
