/*
 * Decodes an image from the app's assets. A missing asset gives null, and so does an undecodable
 * one, because decodeStream returns null. The stream always closes through try-with-resources.
 */
package com.lorsadex.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
    /**
     * The decoded image in the app's assets, null when there is none.
     */
    public static Bitmap getBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
