/*
 * Runs the whole launch flow against a local PlatformServer and prints each step, so a run reads
 * as a transcript of what a player sees. The stored server address must be in place before the
 * launcher starts. After that, each step waits on the previous one: the agreement dialog, its
 * loading dialog, the permission explanation, the system request, and finally the started game
 * activity, whose screen text is read back. The server is stopped whatever happens.
 */
package com.lorsadex.example;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsadex.mobile.Player;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.Arrays;

/**
 * The example game's first launch, played under Robolectric as the README's start command: the
 * platform server stand-in starts (port: -Dplatform.port, else the SDK's default), Android launches
 * the game's launcher activity, and the player agrees on each dialog and grants the system
 * permission request until the game's own activity starts. The test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunch {
    @Test
    public void play() throws Exception {
        PlatformServer server = new PlatformServer(Integer.getInteger("platform.port", URI.create(URLConstant.BASE_URL).getPort()));
        try {
            // This comes before launch because the launch flow reads the stored "base_url" when it
            // starts.
            Player.useServer(server);
            // list("") lists the asset root, and only names beginning with chitu_splash are
            // printed.
            for (String asset : Player.app().getAssets().list("")) {
                if (asset.startsWith("chitu_splash")) {
                    System.out.println("splash: " + asset);
                }
            }
            Activity launcher = Player.launch();
            System.out.println("launched " + launcher.getComponentName().getClassName());
            // Passing null means any showing alert dialog counts. The first dialog shown in the
            // run is read as the loading dialog, and the cast fails if another dialog showed
            // first.
            AlertDialog agreement = Player.nextDialog(null);
            System.out.println("loading: " + shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
            print(agreement);
            Player.click(agreement, BUTTON_POSITIVE);
            // Passing the agreement makes the wait skip it, since it stays open until its listener
            // dismisses it.
            AlertDialog explanation = print(Player.nextDialog(agreement));
            Player.click(explanation, BUTTON_POSITIVE);
            System.out.println("system permission request: " + Arrays.toString(Player.answerPermissions(launcher, true)) + " -> granted");
            String game = Player.startedActivity(launcher);
            System.out.println("started " + game);
            // Robolectric only records the started intent, so the game activity is built here to
            // read its screen.
            Activity gameActivity = Robolectric.buildActivity(Class.forName(game).asSubclass(Activity.class)).setup().get();
            ViewGroup content = gameActivity.findViewById(android.R.id.content);
            System.out.println("game screen: " + ((TextView) content.getChildAt(0)).getText());
        } finally {
            // The server also stops when a wait times out with an AssertionError.
            server.stop();
        }
    }

    /**
     * Prints the title, the message and the buttons that are visible, then the positive button as
     * the one chosen. It returns the dialog so calls can chain.
     */
    private static AlertDialog print(AlertDialog dialog) {
        System.out.println("dialog: " + shadowOf(dialog).getTitle());
        System.out.println("  " + shadowOf(dialog).getMessage());
        StringBuilder buttons = new StringBuilder("  buttons:");
        for (int which : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button.getVisibility() == Button.VISIBLE) {
                buttons.append(" [").append(button.getText()).append("]");
            }
        }
        System.out.println(buttons + " -> " + dialog.getButton(BUTTON_POSITIVE).getText());
        return dialog;
    }
}
