/*
 * The OAID is kept in a static field filled by init. init reads the saved "oaid_cert" and asks
 * OaidService synchronously, with "" as the cert when none has been saved yet.
 */
package com.lorsadex.mobile.thirdSDK.oaid;

import android.app.Application;

import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.lorsadex.stub.OaidService;

/**
 * Asks the device's OAID service for the OAID, with the certificate that the config gave.
 */
public class MiitHelperUtil {
    private static String oaid = "";

    public static void init(Application application) {
        String cert = SpHelperUtil.getInstance(application).get("oaid_cert", "");
        String answer = OaidService.getOaid(application, cert);
        // A null answer keeps the earlier value, so a failed later init does not erase an OAID
        // already obtained.
        if (answer != null) {
            oaid = answer;
        }
    }

    /**
     * The OAID that the service answered, "" until then.
     */
    public static String getOaid() {
        return oaid;
    }
}
