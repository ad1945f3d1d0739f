/*
 * Wraps one private SharedPreferences file with a get and set method per key. Every write goes
 * through apply, so the value is visible to later reads at once and reaches disk later.
 * clearSession and clearing each remove a group of related keys together. Some keys, such as the
 * emergency number and its object id, are only written here and never read back in this class.
 */
package org.drarevio.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the sign-in state, the first-run flag, the emergency contact and the
 * person being traced.
 */
public class PrefManager {
    private static final String PREF_NAME = "drarevio";
    private static final String KEY_VERSION = "version";
    private static final String KEY_WAITING_FOR_SMS = "isWaitingForSms";
    private static final String KEY_IS_REFFER_CODE = "isRefferCode";
    private static final String KEY_REFFER_CODE = "refferCode";
    private static final String KEY_CURRENT_NUMBER = "currentNumber";
    private static final String KEY_INSTRUCTION = "instruction";
    private static final String KEY_EMERGENCY_NUMBER = "emergencyNumber";
    private static final String KEY_EMERGENCY_OBJECT_ID = "emergencyObjectId";
    private static final String KEY_TRACE_NUMBER = "traceNumber";
    private static final String KEY_TRACE_STATUS = "traceStatus";

    /**
     * Every PrefManager reads and writes the same file, so instances made from different contexts
     * see each other's values.
     */
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply returns before the disk write finishes. A process killed just after the call can lose
     * the value.
     */
    private void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /** Forgets the sign-in: version, waiting-for-SMS flag and refer code. */
    public void clearSession() {
        // Keeps the current number, the instruction flag, the emergency contact and the trace
        // keys. getVersion reads 0 after this call.
        pref.edit().remove(KEY_VERSION).remove(KEY_WAITING_FOR_SMS).remove(KEY_IS_REFFER_CODE)
                .remove(KEY_REFFER_CODE).apply();
    }

    /** Forgets the person being traced. */
    public void clearing() {
        pref.edit().remove(KEY_TRACE_NUMBER).remove(KEY_TRACE_STATUS).apply();
    }

    public int getVersion() {
        // 0 when the key was never set or was cleared. VerificationLogin stores 2 after a sign-in.
        return pref.getInt(KEY_VERSION, 0);
    }

    public void setVersion(int version) {
        // The version is stored as an int and the refer-code flag as a boolean, while the other
        // keys are strings. Reading a key as the wrong type throws ClassCastException.
        pref.edit().putInt(KEY_VERSION, version).apply();
    }

    public String getcurrentnumber() {
        return pref.getString(KEY_CURRENT_NUMBER, null);
    }

    public void setcurrentnumber(String number) {
        put(KEY_CURRENT_NUMBER, number);
    }

    /** "true" once the first-run instructions were shown, else "false". */
    public String getinstruction() {
        // Returns the text "false" by default, not a boolean, so callers must compare strings with
        // equals.
        return pref.getString(KEY_INSTRUCTION, "false");
    }

    public void setinstruction(String shown) {
        put(KEY_INSTRUCTION, shown);
    }

    /** null until set. */
    public String isWaitingForSms() {
        return pref.getString(KEY_WAITING_FOR_SMS, null);
    }

    public void setIsWaitingForSms(String waiting) {
        put(KEY_WAITING_FOR_SMS, waiting);
    }

    public void isRefferCode(boolean given) {
        // Written under a different key from setRefferCode, and stored as a boolean rather than a
        // string.
        pref.edit().putBoolean(KEY_IS_REFFER_CODE, given).apply();
    }

    public void setRefferCode(String code) {
        put(KEY_REFFER_CODE, code);
    }

    public void setemergencynumber(String number) {
        put(KEY_EMERGENCY_NUMBER, number);
    }

    public void setemergencyobjectId(String objectId) {
        put(KEY_EMERGENCY_OBJECT_ID, objectId);
    }

    public void settracenumber(String numbers) {
        put(KEY_TRACE_NUMBER, numbers);
    }

    /**
     * Reads the key written by settracenumber. Returns null before it is set and after clearing.
     */
    public String getTrackingNumber() {
        return pref.getString(KEY_TRACE_NUMBER, null);
    }

    public void settracestatus(String status) {
        put(KEY_TRACE_STATUS, status);
    }
}
