/*
 * Checks that showInstallPrompt returns true and starts, with request code 0, a market details
 * intent for the game's own package. Its argument becomes the referrer in URL-encoded form, so
 * utm_source=game reads utm_source%3Dgame.
 */
package plugin.tpninstantapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import engine.GameTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class InstantAppTest extends GameTestCase {

    @Test
    public void installPromptOpensTheStore() {
        run("instantApp = require 'plugin.tpninstantapp'");
        assertEquals("true", eval("instantApp.showInstallPrompt('utm_source=game')"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals("market://details?id=" + activity.getPackageName() + "&referrer=utm_source%3Dgame",
                started.intent.getDataString());
        // Calling it with no argument fails the string check on argument 1.
        assertEquals("bad argument #1 (string expected, got nil)", eval("select(2, pcall(instantApp.showInstallPrompt))"));
    }
}
