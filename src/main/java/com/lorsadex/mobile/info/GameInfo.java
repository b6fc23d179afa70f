/*
 * Reads the game's channel and sub-channel from meta-data as text, "" when the key is absent.
 */
package com.lorsadex.mobile.info;

import com.lorsadex.game.sdk.ChituSDK;

/**
 * The game's default channel pair, from its meta-data.
 */
public class GameInfo {
    private static final GameInfo instance = new GameInfo();

    public static GameInfo getInstance() {
        return instance;
    }

    public String getChannel() {
        return metaDataText("CHITU_CHANNEL");
    }

    public String getSubChannel() {
        return metaDataText("CHITU_SUB_CHANNEL");
    }

    // A numeric meta-data value comes back as a number.
    private String metaDataText(String key) {
        // Bundle.get returns the raw object, so a value of 1001 stored as an Integer comes back as
        // "1001" rather than null.
        Object value = ChituSDK.getInstance().getMetaData().get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
