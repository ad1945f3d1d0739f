/*
 * Checks the loading screen's sync and the first-run guidance. The load helper starts Loading with
 * a number and waits up to fifteen seconds for the activity it moves to. That is the instruction
 * screen on first run and the main activity on the next load. After loading, only contacts that
 * have server users are expected in the names and message-list tables. The installation's push
 * channels are expected to start with the signed-in number.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** J4: load and sync, then the first-run instructions once (J19), later the main tabs. */
public class LoadingTest extends AppTest {
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Returns null if nothing starts within the wait, in which case the caller's getComponent call
     * throws.
     */
    static Intent load(String number) throws Exception {
        start(Loading.class, new Intent().putExtra("key", number));
        return Phones.nextStarted(15000);
    }

    @Test
    public void contactsWhoUseTheAppAreSyncedAndTheChannelIsTheNumber() throws Exception {
        final String friend = Phones.newNumber();
        Phones.otherUser(friend);
        final String me = Phones.newNumber();
        Phones.signIn(me);
        PhoneContacts.install("Bea", friend, "Not A User", "9000000001");

        assertEquals(InstructionActivity.class.getName(), load(me).getComponent().getClassName());
        // Sync writes the names table asynchronously; the poll returns the friend's row once
        // present, or null after five seconds.
        Info bea = Phones.waitFor(new Callable<Info>() {
            @Override
            public Info call() {
                for (Info info : db.getNames()) {
                    if (info.getphoneNumber().equals(friend)) {
                        return info;
                    }
                }
                return null;
            }
        }, 5000);
        assertEquals("Bea", bea.getUsername());
        // The contact whose number has no server user must not be stored.
        assertEquals(1, db.getNames().size());
        assertEquals(friend, db.getMessageList().get(0).getPhoneNumber());
        assertNotNull(db.getMessageList().get(0).getDatetime());
        JSONArray channels = Phones.waitFor(new Callable<JSONArray>() {
            @Override
            public JSONArray call() throws Exception {
                // The installation has no object id until it is saved, so a null id keeps the poll
                // going.
                String id = ParseInstallation.getCurrentInstallation().getObjectId();
                return id == null ? null : Phones.server("installations/" + id).optJSONArray("channels");
            }
        }, 5000);
        assertEquals(me, channels.getString(0));

        // The CONTACTS tab shows the first-run overlay, three steps ending on that tab, once.
        MainActivity main = main();
        main.switchFragment(2);
        ShadowLooper.idleMainLooper();
        // Opening the CONTACTS tab records the instruction flag as the string true before the
        // overlay is read.
        assertEquals("true", new PrefManager(RuntimeEnvironment.getApplication()).getinstruction());
        Dialog overlay = ShadowDialog.getLatestDialog();
        // Switching away while the overlay is open checks that the final step still brings the
        // pager back to that tab.
        main.switchFragment(0);
        for (String step : new String[]{"Select your Contact", "Click this Button"}) {
            assertEquals(step, ((TextView) overlay.findViewById(R.id.textView)).getText().toString());
            overlay.findViewById(R.id.button4).performClick();
        }
        assertEquals("GOT IT!!", ((Button) overlay.findViewById(R.id.button4)).getText().toString());
        overlay.findViewById(R.id.button4).performClick();
        assertFalse(overlay.isShowing());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // A second load must now go straight to the main activity.
        assertEquals(MainActivity.class.getName(), load(me).getComponent().getClassName());
    }

    @Test
    public void instructionsLeadToTheMainTabs() throws Exception {
        InstructionActivity screen = open(InstructionActivity.class, new Intent());
        screen.findViewById(R.id.got_it).performClick();
        Intent next = Phones.nextStarted(0);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("Number"));
        assertTrue(screen.isFinishing());
    }
}
