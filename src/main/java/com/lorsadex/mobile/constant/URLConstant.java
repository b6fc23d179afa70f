/*
 * BASE_URL is a mutable static so a saved host can replace it, while STANDBY_URL is final.
 */
package com.lorsadex.mobile.constant;

/**
 * The platform server's hosts. A standby host saved as "base_url" replaces BASE_URL at launch.
 */
public class URLConstant {
    public static String BASE_URL = "http://127.0.0.1:18080/";
    public static final String STANDBY_URL = "http://127.0.0.1:18081/";
}
