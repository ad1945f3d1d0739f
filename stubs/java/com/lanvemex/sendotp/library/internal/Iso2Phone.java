// Stand-in for the part of the SendOTP library that Login calls: an ISO country code to its dialing
// code, handed on to libphonenumber.
package com.lanvemex.sendotp.library.internal;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class Iso2Phone {
    /** "+91" for "IN"; null for a code libphonenumber doesn't know. */
    public static String getPhone(String iso) {
        int code = iso == null ? 0 : PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase());
        return code == 0 ? null : "+" + code;
    }
}
