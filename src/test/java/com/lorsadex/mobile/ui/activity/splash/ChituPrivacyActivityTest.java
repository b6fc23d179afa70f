/*
 * Drives ChituPrivacyActivity's launch flow under Robolectric against a local PlatformServer. The
 * flow covers the config fetch, the agreement dialog, the permission explanation, the system
 * permission request, device activation and the start of the game activity. Each test starts a
 * server on a free port, hands it to useServer and stops it afterwards, and the uris the server
 * records show which requests a launch sent. Dialogs are followed with nextDialog, which is given
 * the dialog before it, or null for the first one. Flags stored in preferences, such as is_agree,
 * is_argee_permission and device_active, carry state between the launches within a test.
 */
package com.lorsadex.mobile.ui.activity.splash;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.lorsadex.mobile.Player.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.lorsadex.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChituPrivacyActivityTest {
    /**
     * The class name startedActivity should report once the flow hands over to the game.
     */
    private static final String GAME = "com.lorsadex.example.GameActivity";
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port.
        server = new PlatformServer(0);
        useServer(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static SpHelperUtil prefs() {
        return SpHelperUtil.getInstance(app());
    }

    /**
     * Looks a string resource up by name, so assertions compare against the app's own text rather
     * than fixed strings.
     */
    private static String text(String name) {
        return app().getString(ResUtil.getStringId(app(), name));
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** A first launch: agrees on the agreement, then answers the permission explanation. */
    private static Activity launchAgreeingThenAnswering(int explanationButton) throws Exception {
        Activity activity = launch();
        // The explanation is the dialog after the agreement, so nextDialog is given the agreement.
        AlertDialog agreement = nextDialog(null);
        click(agreement, BUTTON_POSITIVE);
        click(nextDialog(agreement), explanationButton);
        return activity;
    }

    @Test
    public void firstLaunchAgreesGrantsActivatesAndStartsTheGame() throws Exception {
        Activity activity = launch();
        AlertDialog agreement = nextDialog(null);
        assertEquals(text("chitu_protocol_title"), title(agreement));
        Spanned message = (Spanned) shadowOf(agreement).getMessage();
        URLSpan[] links = message.getSpans(0, message.length(), URLSpan.class);
        // The links are expected in order, user protocol first, and both come from the config the
        // server sent.
        assertEquals(server.config.getString("userProtocolUrl"), links[0].getURL());
        assertEquals(server.config.getString("privacyProtocolUrl"), links[1].getURL());
        // While the agreement is open only config has been requested; activation comes after the
        // later steps.
        assertEquals(Collections.singletonList("/sdk/config"), server.requests);

        click(agreement, BUTTON_POSITIVE);
        AlertDialog explanation = nextDialog(agreement);
        assertEquals(text("chitu_permission_title"), title(explanation));
        click(explanation, BUTTON_POSITIVE);
        // Granting both requested permissions lets the flow finish: the game starts,
        // /sdk/device_active is sent and all three flags are stored.
        String[] asked = answerPermissions(activity, true);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        assertEquals(GAME, startedActivity(activity));
        assertEquals(Arrays.asList("/sdk/config", "/sdk/device_active"), server.requests);
        assertTrue(prefs().get("is_agree", false) && prefs().get("is_argee_permission", false) && prefs().get("device_active", false));
        // The privacy activity finishes itself once the game has started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningPlayerStartsTheGameAtOnce() throws Exception {
        // With every flag stored, both permissions granted and the protocol addresses known, the
        // launch shows no dialog and sends no request, not even config.
        prefs().put("user_protocol", "http://127.0.0.1/u.html");
        prefs().put("privacy_protocol", "http://127.0.0.1/p.html");
        prefs().put("is_agree", true);
        prefs().put("privacy_description", true);
        prefs().put("is_argee_permission", true);
        prefs().put("device_active", true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(GAME, startedActivity(launch()));
        assertNull(showing());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void decliningTheAgreementShowsTheDeclineDialog() throws Exception {
        launch();
        AlertDialog agreement = nextDialog(null);
        click(agreement, BUTTON_NEGATIVE);
        AlertDialog decline = nextDialog(agreement);
        // The decline dialog opens over the agreement, which stays showing, and is_agree stays
        // unset.
        assertEquals(text("chitu_not_agree_message"), shadowOf(decline).getMessage().toString());
        assertEquals(text("chitu_exit_game"), decline.getButton(BUTTON_POSITIVE).getText().toString());
        assertTrue(agreement.isShowing());
        assertFalse(prefs().get("is_agree", false));

        // Its button ends the process; the next launch asks again from the stored addresses.
        launch();
        // The agreement is shown again without a second config request, so requests still holds
        // only the first launch's config.
        AlertDialog again = nextDialog(decline);
        assertEquals(text("chitu_protocol_title"), title(again));
        click(again, BUTTON_POSITIVE);
        assertEquals(text("chitu_permission_title"), title(nextDialog(again)));
        assertEquals(Collections.singletonList("/sdk/config"), server.requests);
    }

    @Test
    public void fakeAuthCountsADeclineAsAgreeing() throws Exception {
        // Set before the launch because the flow reads fake_auth from the config answer; with "1",
        // the negative button leads on to the explanation and stores is_agree.
        server.config.put("fake_auth", "1");
        launch();
        AlertDialog agreement = nextDialog(null);
        click(agreement, BUTTON_NEGATIVE);
        assertEquals(text("chitu_permission_title"), title(nextDialog(agreement)));
        assertTrue(prefs().get("is_agree", false));
    }

    @Test
    public void agreementSwitchedOffStartsTheGameWithoutPermissionOrActivation() throws Exception {
        // Each off value, the empty string, "0" and the text "null", is tried from a fresh state:
        // the chitu_sdk preferences are cleared and the server handed over again each time.
        for (String off : new String[]{"", "0", "null"}) {
            // commit rather than apply, so the clear is finished before the next launch reads
            // preferences.
            app().getSharedPreferences("chitu_sdk", 0).edit().clear().commit();
            useServer(server);
            server.requests.clear();
            server.config.put("protocol_switch", off);
            Activity activity = launch();
            assertEquals(GAME, startedActivity(activity));
            assertTrue(prefs().get("is_agree", false));
            assertEquals(Collections.singletonList("/sdk/config"), server.requests);
            // No permission is requested and nothing but config is sent.
            assertNull(shadowOf(activity).getLastRequestedPermission());
        }
    }

    @Test
    public void thirdConfigFailureSwitchesToTheStandbyHostForThisAndTheNextLaunch() throws Exception {
        // The standby server listens on STANDBY_URL's port, so requests sent after the switch to
        // the standby host reach it.
        PlatformServer standby = new PlatformServer(URI.create(URLConstant.STANDBY_URL).getPort());
        try {
            // With the main server stopped, every config attempt on it fails.
            server.stop();
            launch();
            nextDialog(null);
            // Three failures give two toasts, the last showing the reconnection text, and then the
            // switch: base_url becomes STANDBY_URL and the count is reset to 0.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(text("chitu_str_fail_reconnection"), ShadowToast.getTextOfLatestToast());
            assertEquals(URLConstant.STANDBY_URL, prefs().get("base_url", ""));
            assertEquals(0, (int) prefs().get("config_err_count", -1));

            // Clearing user_protocol and pointing BASE_URL back at the stopped server set up the
            // next launch; two standby requests show that it went to the stored standby host as
            // well.
            prefs().put("user_protocol", null);
            URLConstant.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
            launch();
            waitFor(() -> standby.requests.size() == 2);
        } finally {
            standby.stop();
        }
    }

    @Test
    public void configFailuresCountAcrossLaunches() throws Exception {
        PlatformServer standby = new PlatformServer(URI.create(URLConstant.STANDBY_URL).getPort());
        try {
            server.stop();
            // A stored count of 2 makes this launch's first failure the third, so no toast is
            // shown and the next config request goes to standby.
            prefs().put("config_err_count", 2);
            launch();
            nextDialog(null);
            assertEquals(0, ShadowToast.shownToastCount());
            assertEquals(Collections.singletonList("/sdk/config"), standby.requests);
        } finally {
            standby.stop();
        }
    }

    @Test
    public void aConfigAnswerWithoutItsConfigCountsAsAFailure() throws Exception {
        PlatformServer standby = new PlatformServer(URI.create(URLConstant.STANDBY_URL).getPort());
        try {
            // org.json drops a key put with a null value, so the answer has status 0 but no
            // config, and the test expects this to count as a failure: three tries and two toasts.
            server.config = null;
            launch();
            nextDialog(null);
            assertEquals(3, server.requests.size());
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            standby.stop();
        }
    }

    @Test
    public void aConfigSuccessResetsTheFailureCount() throws Exception {
        // Starting from 2, one successful config brings the stored count back to 0.
        prefs().put("config_err_count", 2);
        launch();
        nextDialog(null);
        assertEquals(0, (int) prefs().get("config_err_count", -1));
    }

    @Test
    public void splashFadesThroughTheGamesImagesThenTheFlowGoesOn() throws Exception {
        // Only create runs at first, so the initial splash bitmap and the absence of any dialog
        // can be checked before the activity starts.
        ActivityController<ChituPrivacyActivity> controller = Robolectric.buildActivity(ChituPrivacyActivity.class).create();
        ImageView splash = controller.get().findViewById(ResUtil.getId(controller.get(), "chitu_img_splash"));
        Bitmap first = ((BitmapDrawable) splash.getDrawable()).getBitmap();
        assertNull(ShadowDialog.getLatestDialog());
        // After start through visible, a different bitmap object is shown and the flow goes on to
        // its first dialog.
        controller.start().postCreate(null).resume().visible();
        assertNotSame(first, ((BitmapDrawable) splash.getDrawable()).getBitmap());
        nextDialog(null);
    }

    @Test
    public void decliningTheExplanationSkipsTheSystemRequestOnThisAndLaterLaunches() throws Exception {
        Activity activity = launchAgreeingThenAnswering(BUTTON_NEGATIVE);
        assertEquals(GAME, startedActivity(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The choice is stored, so the next launch shows nothing, requests no permission and sends
        // no request, not even config.
        Activity next = launch();
        assertEquals(GAME, startedActivity(next));
        assertNull(showing());
        assertNull(shadowOf(next).getLastRequestedPermission());
        assertEquals(Arrays.asList("/sdk/config", "/sdk/device_active"), server.requests);
    }

    @Test
    public void aDeniedPermissionIsAskedAgainOnlyAfter48Hours() throws Exception {
        Activity activity = launchAgreeingThenAnswering(BUTTON_POSITIVE);
        // Denying stores a positive imei_record_time and still starts the game.
        answerPermissions(activity, false);
        assertEquals(GAME, startedActivity(activity));
        long deniedAt = prefs().get("imei_record_time", 0L);
        assertTrue(deniedAt > 0);

        // A launch right after the denial skips the system request.
        Activity within = launch();
        assertEquals(GAME, startedActivity(within));
        assertNull(shadowOf(within).getLastRequestedPermission());

        // Moving the stored time back 49 hours, 49 * 3600 * 1000 ms, puts the denial past the
        // 48-hour limit, so the next launch asks again.
        prefs().put("imei_record_time", deniedAt - 49 * 3600 * 1000L);
        Activity after = launch();
        answerPermissions(after, true);
        assertEquals(GAME, startedActivity(after));
    }
}
