// Stand-in for the part of the SendOTP library that Login calls: the phone's country.
package com.lanvemex.sendotp.library;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class PhoneNumberUtils {
    /** The SIM's country, else the network's, else the locale's, as an upper-case ISO code. */
    public static String getDefaultCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = tm == null ? null : tm.getNetworkCountryIso();
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }
}
