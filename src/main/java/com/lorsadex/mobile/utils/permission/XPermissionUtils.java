/*
 * One pending request is kept in static fields. requestPermissions asks only for what is not held
 * and stores the activity, code and listener. onRequestPermissionsResult, fed through
 * ChituPlatform.chituOnRequestPermissionsResult, matches the code, clears the listener and
 * reports. A second request made before the first is answered replaces it.
 */
package com.lorsadex.mobile.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for permissions and hands the player's answer to the listener.
 */
public class XPermissionUtils {
    private static Activity mActivity;
    private static int mRequestCode;
    private static OnPermissionListener mListener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean neverAskAgain);
    }

    /**
     * Granted at once when all are held, else the system asks and the listener waits for
     * onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Asking for [A, B] with A already held sends only [B], so the results cover only B.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Granted at once inside the caller's own call, with no fields stored.
            listener.onPermissionGranted();
            return;
        }
        mActivity = activity;
        mRequestCode = requestCode;
        mListener = listener;
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another code, or with nothing pending, are ignored.
        if (mListener == null || requestCode != mRequestCode) {
            return;
        }
        OnPermissionListener listener = mListener;
        // Clearing before the callback lets the listener start a new request without that request
        // being wiped afterwards.
        mListener = null;
        List<String> denied = new ArrayList<>();
        boolean neverAskAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A false rationale after a denial means the system will not ask again. One such
                // permission makes the whole answer neverAskAgain.
                neverAskAgain |= !mActivity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        // An interrupted request comes back with no results: nothing was granted.
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            // With no results, denied stays empty and neverAskAgain stays false.
            listener.onPermissionDenied(denied.toArray(new String[0]), neverAskAgain);
        }
    }
}
