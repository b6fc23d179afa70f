/*
 * Opens the installed APK at sourceDir as a zip and returns its comment as the channel, giving
 * null on any read failure.
 */
package com.lorsadex.mobile.thirdSDK.gdt;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the channel that channel packaging writes into the installed APK as its zip comment.
 */
public class ChannelReaderUtil {
    /**
     * The channel, or null when the APK has none or can't be read.
     */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            // getComment returns null when the zip has no comment.
            return apk.getComment();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
