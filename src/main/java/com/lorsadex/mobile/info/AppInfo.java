/*
 * Reads the game's name, package name and version name through the Application held by ChituSDK,
 * so each call needs chituSplashOnCreate to have run.
 */
package com.lorsadex.mobile.info;

import android.app.Application;
import android.content.pm.PackageManager;

import com.lorsadex.game.sdk.ChituSDK;

/**
 * The game app's name, package and version.
 */
public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    public static AppInfo getInstance() {
        return instance;
    }

    public String getVersionName() {
        Application app = ChituSDK.getInstance().getApplication();
        try {
            // versionName needs no flags. A NameNotFoundException gives "".
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppName() {
        Application app = ChituSDK.getInstance().getApplication();
        // loadLabel falls back to the package name when the app has no label.
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    public String getPackageName() {
        return ChituSDK.getInstance().getApplication().getPackageName();
    }
}
