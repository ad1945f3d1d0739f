package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** J4: load and sync, then the first-run instructions once (J19), later the main tabs. */
public class LoadingTest extends AppTest {
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());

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
        assertEquals(1, db.getNames().size());
        assertEquals(friend, db.getMessageList().get(0).getPhoneNumber());
        JSONArray channels = Phones.waitFor(new Callable<JSONArray>() {
            @Override
            public JSONArray call() throws Exception {
                String id = ParseInstallation.getCurrentInstallation().getObjectId();
                return id == null ? null : Phones.server("installations/" + id).optJSONArray("channels");
            }
        }, 5000);
        assertEquals(me, channels.getString(0));

        // The CONTACTS tab shows the first-run overlay and marks the instructions as seen.
        open(MainActivity.class, new Intent().putExtra("Number", "4"))
                .switchFragment(2);
        ShadowLooper.idleMainLooper();
        assertEquals("true", new PrefManager(RuntimeEnvironment.getApplication()).getinstruction());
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
