package co.in.ixredex.upm_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One server serves the whole class and is stopped in stopPortal; address holds only host and
     * port, with no scheme or path, as a user would type it.
     */
    private static HttpsServer portal;
    private static String address;

    @BeforeClass
    public static void startPortal() throws Exception {
        Path folder = Files.createTempDirectory("portal");
        // With logo.png present, the stub's check path answers isSuccess true with these bytes in
        // Base64, which is what lets a bare address be accepted.
        Files.write(folder.resolve("logo.png"), new byte[] {1, 2, 3});
        // A JSON reply without "isSuccess", at the check's path below /concierge/other.
        Path other = Files.createDirectories(folder.resolve("other/ucmapi/api/beforelogin"));
        Files.writeString(other.resolve("userlogoCMM"), "{\"logo\":\"\"}");
        // Port 0 lets the system pick a free port; a null token means no Authorization header is
        // asked for.
        portal = PortalStub.start(0, folder, null);
        address = "127.0.0.1:" + portal.getAddress().getPort();
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop(0);
    }

    private static MainActivity submit(String typed) throws InterruptedException {
        // Clearing the toast record first keeps a toast from an earlier call in the same test from
        // ending the wait at once.
        ShadowToast.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.txtPortalURL.setText(typed);
        activity.button.performClick();
        // peekNextStartedActivity leaves the intent queued, so the tests can still take it with
        // getNextStartedActivity.
        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static String stored(MainActivity activity) {
        // Null means nothing was stored in this test's app state.
        return activity.getSharedPreferences("UCMPortalUrlPref", Context.MODE_PRIVATE).getString("portalUrl", null);
    }

    @Test
    public void acceptedAddressIsStoredAndOpensThePortal() throws Exception {
        MainActivity activity = submit(address);
        // The typed host:port is expected to gain the https scheme and the /concierge path.
        String portalURL = "https://" + address + "/concierge";
        assertEquals(portalURL, stored(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(portalURL, started.getStringExtra("portalURL"));
    }

    @Test
    public void refusedAddressShowsInvalidAndOpensNothing() throws Exception {
        // No "isSuccess" in the reply; a 404; a bare word whose host does not resolve here.
        for (String typed : new String[] {address + "/concierge/other", address + "/missing", "sit"}) {
            MainActivity activity = submit(typed);
            assertEquals(typed, "Portal URL Invalid", ShadowToast.getTextOfLatestToast());
            assertNull(typed, shadowOf(activity).getNextStartedActivity());
            assertNull(typed, stored(activity));
        }
    }

    @Test
    public void typedAddressIsNormalized() throws Exception {
        // Lowercased and trimmed; an address that has "https://" and "/concierge" gets neither again;
        // a plain http scheme gives way to https, with no second scheme in front.
        for (String typed : new String[] {"  HTTPS://" + address + "/CONCIERGE ", "http://" + address}) {
            Intent started = shadowOf(submit(typed)).getNextStartedActivity();
            // A missing intent is compared as null, so refused input fails the assertion instead
            // of throwing.
            assertEquals(typed, "https://" + address + "/concierge", started == null ? null : started.getStringExtra("portalURL"));
        }
    }

    @Test
    public void lastAcceptedAddressReturnsOnResume() throws Exception {
        submit(address);
        // A fresh activity, run through setup(), must show the stored address in its text field.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://" + address + "/concierge", again.txtPortalURL.getText().toString());
    }
}
