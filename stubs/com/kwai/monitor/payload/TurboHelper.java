package com.kwai.monitor.payload;

import android.content.Context;

/**
 * Stand-in for an ad SDK's channel reader, which no registry here serves. It gives no channel
 * (null) unless a test's own call gives it one.
 */
public class TurboHelper {
    private static String channel;

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel(Context context) {
        return channel;
    }
}
