/*
 * Reads the operator names reported by the device's telephony service, returning null instead of
 * throwing when the context or service can't be reached.
 */
package com.jalrono.lib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    public static final String TAG = TelephonyUtils.class.getSimpleName();

    public static String getNetworkOperatorName(Context context) {
        try {
            // Any exception here, such as a null context or an unavailable service, is swallowed
            // and ends at the null return below.
            final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager.getNetworkOperatorName();
        } catch (final Exception e) { }

        return null;
    }

    public static String getSimOperatorName(Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager.getSimOperatorName();
        } catch (final Exception e) { }

        return null;
    }
}
