/*
 * Checks where the app's first screens route. With no signed-in user, BeginningActivity and
 * Loading open Login, both on the default network and on a connected ethernet one. With no active
 * network, the launcher opens Internet; there Try Again starts nothing while offline, and Settings
 * opens the system settings. Login's sign-up accepts only a ten-digit number and passes it on to
 * VerificationLogin.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J1 start and route, J2 no connection, and J3's first step. */
public class StartRoutingTest extends AppTest {

    @Test
    public void launcherWithNetworkAndNoUserOpensLogin() throws Exception {
        start(BeginningActivity.class, new Intent());
        assertEquals(Login.class.getName(), Phones.nextStarted(6000).getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the default network with a connected ethernet one, so the route is checked on a
        // network the test sets itself.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        start(BeginningActivity.class, new Intent());
        assertEquals(Login.class.getName(), Phones.nextStarted(6000).getComponent().getClassName());
        start(Loading.class, new Intent());
        assertEquals(Login.class.getName(), Phones.nextStarted(0).getComponent().getClassName());
    }

    @Test
    public void launcherWithoutNetworkOpensInternetWhoseTryAgainWaitsForOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(BeginningActivity.class, new Intent());
        assertEquals(Internet.class.getName(), Phones.nextStarted(6000).getComponent().getClassName());

        Internet internet = open(Internet.class, new Intent());
        ((Button) internet.findViewById(R.id.try_again)).performClick();
        // Still offline, so Try Again starts nothing.
        assertNull(Phones.nextStarted(0));
        ((Button) internet.findViewById(R.id.settings)).performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, Phones.nextStarted(0).getAction());
    }

    @Test
    public void loginTakesOnlyTenDigits() throws Exception {
        Login login = open(Login.class, new Intent());
        EditText number = (EditText) login.findViewById(R.id.number_Up);
        Button signUp = (Button) login.findViewById(R.id.signUp);

        // Five digits are refused with a toast, and nothing is started.
        number.setText("12345");
        signUp.performClick();
        assertEquals("Please Enter a Valid Number", ShadowToast.getTextOfLatestToast());
        assertNull(Phones.nextStarted(0));

        number.setText("9876543210");
        signUp.performClick();
        Intent verification = Phones.nextStarted(0);
        assertEquals(VerificationLogin.class.getName(), verification.getComponent().getClassName());
        // The ten digits are passed on unchanged under Login.INTENT_PHONENUMBER.
        assertEquals("9876543210", verification.getStringExtra(Login.INTENT_PHONENUMBER));
    }
}
