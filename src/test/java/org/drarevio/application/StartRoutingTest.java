package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J1 start and route, J2 no connection, and J3's first step. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @After
    public void tearDown() {
        ParseTestReset.reset();
    }

    /** The host's part: what the user allows, and the normal permissions a device grants on install. */
    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
    }

    /** The activity the app starts next, waiting for it up to the given time. */
    static Intent nextStarted(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return next;
    }

    @Test
    public void launcherWithNetworkAndNoUserOpensLogin() throws Exception {
        grantPermissions();
        Robolectric.buildActivity(BeginningActivity.class).setup();
        assertEquals(Login.class.getName(), nextStarted(6000).getComponent().getClassName());
    }

    @Test
    public void launcherWithoutNetworkOpensInternetWhoseTryAgainWaitsForOne() throws Exception {
        grantPermissions();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(BeginningActivity.class).setup();
        assertEquals(Internet.class.getName(), nextStarted(6000).getComponent().getClassName());

        Internet internet = Robolectric.buildActivity(Internet.class).setup().get();
        ((Button) internet.findViewById(R.id.try_again)).performClick();
        assertNull(nextStarted(0));
        ((Button) internet.findViewById(R.id.settings)).performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, nextStarted(0).getAction());
    }

    @Test
    public void loginTakesOnlyTenDigits() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText number = (EditText) login.findViewById(R.id.number_Up);
        Button signUp = (Button) login.findViewById(R.id.signUp);

        number.setText("12345");
        signUp.performClick();
        assertEquals("Please Enter a Valid Number", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(0));

        number.setText("9876543210");
        signUp.performClick();
        Intent verification = nextStarted(0);
        assertEquals(VerificationLogin.class.getName(), verification.getComponent().getClassName());
        assertEquals("9876543210", verification.getStringExtra(Login.INTENT_PHONENUMBER));
    }
}
