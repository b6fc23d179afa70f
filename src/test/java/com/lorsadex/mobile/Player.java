/*
 * A test helper that plays both Android and the player against the SDK under Robolectric.
 * useServer must come before launch so the SDK finds the server's address. waitFor moves the
 * paused main looper forward in 100 ms steps while the background HTTP threads run in real time,
 * giving up after 20 s. nextDialog, answerPermissions and startedActivity all wait through it, and
 * click runs what a button posts.
 */
package com.lorsadex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorsadex.stub.PlatformServer;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's launch as Android and a player do: launches the launcher activity, lets time
 * pass on the main thread while the platform server answers, clicks dialogs and answers the system
 * permission request.
 */
public final class Player {
    private Player() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the SDK at the platform server stand-in through the stored "base_url". */
    public static void useServer(PlatformServer server) {
        SpHelperUtil.getInstance(app()).put("base_url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Launches the game's launcher activity, as Android does. */
    public static Activity launch() throws ClassNotFoundException {
        // The launcher comes from the manifest's launch intent. The intent is passed on so the
        // activity's getIntent matches what Android would give.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent);
        // setup runs create, start, resume and makes the activity visible, so the launcher's
        // onCreate and onResume run here.
        return controller.setup().get();
    }

    /** Runs the main looper, with the clock moving on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. A condition that is already true returns at once
        // without idling.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper's clock by 100 ms, running tasks that come due, such as
            // answers posted by HttpUtils. The short sleep gives background threads time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Waits for an alert dialog other than the given one to show. */
    public static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException {
        // previous is compared by identity. showing() is read again after the wait, so the dialog
        // returned is the current one.
        waitFor(() -> showing() != null && showing() != previous);
        return showing();
    }

    /** The alert dialog shown last, while it shows; the loading dialog is not one of the flow's choices. */
    public static AlertDialog showing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the loading dialog can be the latest one and has
        // to be left out.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    public static void click(AlertDialog dialog, int which) {
        // performClick runs the listener set when the dialog showed, and idling runs whatever that
        // listener posted.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the system permission request, and answers it as Android delivers a player's answer. */
    public static String[] answerPermissions(Activity activity, boolean grant) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // getLastRequestedPermission reports the activity's latest requestPermissions call, null
        // until there is one.
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // A new int[] holds zeros, which equal PERMISSION_GRANTED. grantPermissions also marks
        // them held, so later checkSelfPermission calls agree.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivered to the activity's callback as Android would after the permission screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request.requestedPermissions;
    }

    /** Waits for the launch to start an activity, past the system's permission screen, and returns its class name. */
    public static String startedActivity(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        String[] started = new String[1];
        waitFor(() -> {
            // getNextStartedActivity takes each intent off the queue, so intents with no component
            // are passed over. The one-element array carries the class name out of the lambda.
            Intent intent = shadow.getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                started[0] = intent.getComponent().getClassName();
            }
            return started[0] != null;
        });
        return started[0];
    }
}
