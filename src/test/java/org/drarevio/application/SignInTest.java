/*
 * Checks VerificationLogin's one-time-code step through verify. verify opens the screen with a
 * number and country code, reads the code texted to that number, types either it or a wrong code,
 * and taps Verify. A wrong code leaves a toast and signs no one in. The right code signs the
 * number up and writes the SIM serial, login count and online flag to the server user. Logging out
 * and entering the right code again signs in as the same object.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J3: the one-time code guards sign-in; the right one signs the number up, or in again. */
public class SignInTest extends AppTest {

    /** Opens VerificationLogin for the number, types the code, taps Verify; the screen it opens. */
    static Intent verify(String number, boolean rightCode) throws Exception {
        // The messages already in the inbox are counted, so readCode takes only the code sent
        // after this screen opens.
        int seen = Phones.inbox(number).length();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VerificationLogin.class)
                .putExtra(Login.INTENT_PHONENUMBER, number).putExtra(Login.INTENT_COUNTRY_CODE, "+91");
        VerificationLogin screen = open(VerificationLogin.class, start);
        String code = Phones.readCode(number, seen);
        // The wrong code is the right one plus one, kept within six digits: 123456 becomes 123457,
        // and 999999 becomes 0.
        String typed = rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 1000000);
        ((TextView) screen.findViewById(R.id.code)).setText(typed);
        screen.findViewById(R.id.verify).performClick();
        // For a wrong code it waits only 1500 ms, since no start should come; null means none
        // came.
        return Phones.nextStarted(rightCode ? 10000 : 1500);
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneSignsUpThenSignsIn() throws Exception {
        final String number = Phones.newNumber();
        assertNull(verify(number, false));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_code),
                ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());

        Intent loading = verify(number, true);
        assertEquals(Loading.class.getName(), loading.getComponent().getClassName());
        assertEquals(number, ParseUser.getCurrentUser().getUsername());
        // PrefManager's version reads 2 after signing up.
        assertEquals(2, new PrefManager(RuntimeEnvironment.getApplication()).getVersion());
        JSONObject saved = Phones.waitFor(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject user = Phones.serverUser(number);
                return user != null && user.has("simserialnumber") ? user : null;
            }
        }, 5000);
        assertEquals(Phones.SIM, saved.getString("simserialnumber"));
        assertEquals(1, saved.getInt("login"));
        assertEquals(true, saved.getBoolean("online"));

        ParseUser.logOut();
        verify(number, true);
        assertEquals(saved.getString("objectId"), ParseUser.getCurrentUser().getObjectId());
    }
}
