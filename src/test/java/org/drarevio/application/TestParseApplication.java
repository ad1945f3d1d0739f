package org.drarevio.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric's stand-in for the app's Application in tests: a device grants the normal
 * permissions on install, before the app starts Parse, whose offline queue needs one of them.
 */
public class TestParseApplication extends ParseApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        super.onCreate();
    }
}
