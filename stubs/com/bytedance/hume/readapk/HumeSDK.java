package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for an ad SDK's channel reader, which no registry here serves. It gives no channel
 * (null) unless a test's own call gives it one.
 */
public class HumeSDK {
    private static String channel;

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel(Context context) {
        return channel;
    }
}
