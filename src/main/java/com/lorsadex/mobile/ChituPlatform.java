/*
 * A singleton through which the game's launcher activity forwards its lifecycle calls. onCreate
 * hands the Application to ChituSDK and onResume sets the current context. New intents are only
 * logged. Permission results go to XPermissionUtils, which needs them before a pending request's
 * listener can run.
 */
package com.lorsadex.mobile;

import android.app.Activity;
import android.content.Intent;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;

/**
 * The SDK's entry points, called from the game's activities.
 */
public class ChituPlatform {
    private static final String VERSION = "1.0.0";
    private static ChituPlatform instance;

    public static synchronized ChituPlatform getInstance() {
        if (instance == null) {
            instance = new ChituPlatform();
        }
        return instance;
    }

    public static String getVersion() {
        // Always the fixed "1.0.0".
        return VERSION;
    }

    /**
     * The first call of the launch flow: the SDK takes the game's Application here.
     */
    public void chituSplashOnCreate(Activity activity) {
        LogUtil.i("chituSplashOnCreate");
        ChituSDK.getInstance().setApplication(activity.getApplication());
    }

    public void chituSplashOnResume(Activity activity) {
        LogUtil.i("chituSplashOnResume");
        // This runs on every resume, so the context is the activity resumed most recently.
        ChituSDK.getInstance().setContext(activity);
    }

    public void chituSplashNewIntent(Intent intent) {
        LogUtil.i("chituSplashNewIntent: " + intent);
    }

    public void chituOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
