/*
 * A singleton that reads device fields from the Application's system services on every call and
 * caches nothing. The OAID comes from MiitHelperUtil and stays "" until its init has run. Phone
 * number and IMEI share readPhoneState, which checks READ_PHONE_STATE before touching
 * TelephonyManager.
 */
package com.lorsadex.mobile.info;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.thirdSDK.oaid.MiitHelperUtil;

/**
 * The device fields that requests carry. None of them throws: what can't be read is "".
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getPhone() {
        return readPhoneState(true);
    }

    public String getDeviceImei() {
        return readPhoneState(false);
    }

    public String getDeviceOaid() {
        return MiitHelperUtil.getOaid();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // "none" when there is no active network, otherwise a type name such as "WIFI" or
        // "MOBILE".
        return info == null ? "none" : info.getTypeName();
    }

    public String getDeviceIsp() {
        String isp = telephony().getNetworkOperatorName();
        // An empty or null operator name, as with no SIM, gives "UNKNOWN".
        return TextUtils.isEmpty(isp) ? "UNKNOWN" : isp;
    }

    public String getDeviceOs() {
        // For example "Android 13".
        return "Android " + Build.VERSION.RELEASE;
    }

    // The phone number and IMEI only while READ_PHONE_STATE is granted, and only where the system gives them.
    private String readPhoneState(boolean phone) {
        // Checking first means a missing permission returns "" without calling the restricted
        // methods.
        if (context().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String value = phone ? telephony().getLine1Number() : telephony().getDeviceId();
            return value == null ? "" : value;
        } catch (SecurityException e) {
            return "";
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private Context context() {
        // This is the Application, so setApplication must have run.
        return ChituSDK.getInstance().getApplication();
    }
}
