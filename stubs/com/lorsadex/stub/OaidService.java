package com.lorsadex.stub;

import android.content.Context;

/**
 * Stand-in for the device's OAID service, which belongs to the phone and can't be had here. This
 * device has no OAID to give: it answers null, certificate or not.
 */
public class OaidService {
    public static final String VERSION = "stand-in";

    public static String getOaid(Context context, String cert) {
        return null;
    }
}
