/*
 * A process-wide singleton holds the Application, the current context and the SDK's activities.
 * Meta-data is read from the PackageManager on every call. The channel and agreement URLs are read
 * from SpHelperUtil under keys saved by the config step. Every getter that reads the Application
 * needs setApplication to have run first.
 */
package com.lorsadex.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.lorsadex.stub.OaidService;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared state: the game's Application, the current context, the open SDK activities, and
 * the values that the game's meta-data and the config request give.
 */
public class ChituSDK {
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static ChituSDK instance;
    private Application application;
    private Context context;
    /**
     * Filled by addActivity and emptied only through finishActivity.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ChituSDK getInstance() {
        if (instance == null) {
            instance = new ChituSDK();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Taken by ChituPlatform.chituSplashOnCreate, the first call of the launch flow.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * The activity is finished even if it was never added, because remove just finds nothing.
     */
    public void finishActivity(Activity activity) {
        activity.finish();
        activities.remove(activity);
    }

    /**
     * The application's meta-data, empty when it has none.
     */
    public Bundle getMetaData() {
        // metaData is null when the manifest has no meta-data entries. A NameNotFoundException for
        // the app's own package also gives an empty Bundle.
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * The ad type of this build ("TOUTIAO", "GDT", "KUAISHOU", ...), "" when the game sets none.
     */
    public String getOA_TYPE() {
        // Bundle.getString also gives the default when the value is not a String. A number set as
        // CHITU_OA_TYPE therefore reads as "".
        return getMetaData().getString("CHITU_OA_TYPE", "");
    }

    /**
     * The channel that the config request last resolved and saved.
     */
    public String getCurrChannel() {
        // Each call opens a new SpHelperUtil over the same file. The value is "" until something
        // is saved.
        return SpHelperUtil.getInstance(application).get("get_channel", "");
    }

    public String getUserProtocolUrl() {
        return SpHelperUtil.getInstance(application).get("user_protocol", "");
    }

    public String getPrivacyProtocolUrl() {
        return SpHelperUtil.getInstance(application).get("privacy_protocol", "");
    }

    /**
     * This is the version of OaidService, not the OAID itself.
     */
    public String getOaidVersion() {
        return OaidService.VERSION;
    }
}
