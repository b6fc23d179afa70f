/*
 * Every lookup goes through Resources.getIdentifier in the context's own package, which returns 0
 * for an unknown name. The failure shows up where that 0 is used.
 */
package com.lorsadex.mobile.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK needs no R of its own.
 */
public class ResUtil {
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
