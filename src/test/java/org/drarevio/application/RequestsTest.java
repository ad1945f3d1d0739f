/*
 * Drives the contacts tab and the AcceptDeny screen to check track, be-tracked, emergency and
 * block requests end to end. In the first test, Phones.become switches the signed-in user so one
 * process plays both phones. On the sender's side, each dialog button is checked by the push it
 * sends (read back with Phones.pushTo) and by the local table it writes. On the receiver's side,
 * that same push goes through PushKindsTest.deliver, and the test follows the screens it opens.
 * tab and check are helpers that SearchTest also uses.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** J6 contacts tab, J10 the push that carries a request, J11 answering it: across two phones. */
public class RequestsTest extends AppTest {
    /**
     * In the two-phone test, rows written while acting as either side are read through this one
     * handle after become.
     */
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());

    static <T extends Fragment> T tab(MainActivity main, int index, Class<T> type) {
        // switchFragment only queues the change; idling the main looper commits it, so the
        // fragment manager lists the new fragment. The method returns the first fragment of the
        // asked type, or fails the test.
        main.switchFragment(index);
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    static void check(ListView list, int position) {
        // Builds the row's view from the adapter and clicks it as the list would, so the
        // fragment's checking code runs. In these lists a second click on a row unchecks it, and
        // later steps rely on that.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aTrackRequestGoesToTheContactWhoAcceptsAndTheAnswerComesBack() throws Exception {
        String bea = Phones.newNumber();
        ParseUser b = Phones.otherUser(bea);
        String al = Phones.newNumber();
        ParseUser a = Phones.signIn(al);
        // Bea exists on the backend as another user while Al is signed in. She is also stored
        // locally with her object id, which is what the contacts tab lists.
        PhoneContacts.install("Bea", bea, "Al", al);
        db.addData(new Info("Bea", b.getObjectId(), "true", bea));

        MainActivity main = main();
        ContactsFragment contacts = tab(main, 2, ContactsFragment.class);
        check(contacts.getListView(), 0);
        // With Bea's row checked, the add menu opens the choose dialog. Its button1 sends a
        // tracking1 request from Al to Bea and records Bea in the to-track table.
        shadowOf(main).clickMenuItem(R.id.add);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        JSONObject ask = Phones.pushTo(bea, "tracking1");
        assertEquals(al, ask.getString("number"));
        assertEquals(bea, db.getAlltotrack().get(0).getUsername());

        // Now acting as Bea: the same push object is delivered locally, and its notification must
        // open AcceptDeny.
        Phones.become(bea);
        assertEquals("Al wants to track your location", PushKindsTest.deliver(ask));
        Intent shown = Phones.nextStarted(3000);
        assertEquals(AcceptDeny.class.getName(), shown.getComponent().getClassName());
        AcceptDeny answer = open(AcceptDeny.class, shown);
        assertEquals("Al wants to track your location", ((TextView) answer.findViewById(R.id.push)).getText().toString());
        // Accept answers Al with accepttrack1. As the one being tracked, Bea's phone starts
        // TraceActivity with Al's object id.
        answer.findViewById(R.id.button1).performClick();
        JSONObject accepted = Phones.pushTo(al, "accepttrack1");
        Intent sharing = Phones.nextStarted(1000);
        assertEquals(TraceActivity.class.getName(), sharing.getComponent().getClassName());
        assertEquals(a.getObjectId(), sharing.getStringExtra("objid"));
        assertEquals(al, db.getAllContactsParse().get(0).getperson_number());

        // Back as Al, the acceptance opens TracingMap on Bea, keyed by her number and object id.
        Phones.become(al);
        assertEquals("Bea accepted your request", PushKindsTest.deliver(accepted));
        Intent watching = Phones.nextStarted(3000);
        assertEquals(TracingMap.class.getName(), watching.getComponent().getClassName());
        assertEquals(bea, watching.getStringExtra("Map"));
        assertEquals(b.getObjectId(), watching.getStringExtra("objid"));
    }

    @Test
    public void theChooseDialogTracksOnlyOneAsksManyToBeTrackedAndBlocks() throws Exception {
        String bea = Phones.newNumber();
        String cy = Phones.newNumber();
        String al = Phones.newNumber();
        Phones.signIn(al);
        PhoneContacts.install("Bea", bea, "Cy", cy);
        db.addData(new Info("Bea", "bea-id", "true", bea));
        db.addData(new Info("Cy", "cy-id", "true", cy));
        MainActivity main = main();
        ListView list = tab(main, 2, ContactsFragment.class).getListView();
        // Both Bea and Cy are ticked, and only one person can be tracked at a time, so button1
        // only shows a toast and writes nothing.
        check(list, 0);
        check(list, 1);

        shadowOf(main).clickMenuItem(R.id.add);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("You Can Only Track One Person at One Time", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAlltotrack().isEmpty());

        check(list, 1); // Cy off: Bea alone is asked
        shadowOf(main).clickMenuItem(R.id.add);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // With only Bea ticked, the same button sends tracking1 to her.
        assertEquals(al, Phones.pushTo(bea, "tracking1").getString("number"));
        assertEquals(bea, db.getAlltotrack().get(0).getUsername());

        // With both rows ticked, button2 sends a tracker push to each and adds each to the
        // get-track table, which gives two rows; unlike button1, it takes more than one person.
        check(list, 0);
        check(list, 1);
        shadowOf(main).clickMenuItem(R.id.add);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals(al, Phones.pushTo(bea, "tracker").getString("number"));
        assertEquals(al, Phones.pushTo(cy, "tracker").getString("number"));
        assertEquals(2, db.getAllgettrack().size());

        // With Cy ticked, the block button sends block1 to Cy. The server block list for Al
        // becomes exactly Cy, and Cy lands in the local block table.
        check(list, 1);
        shadowOf(main).clickMenuItem(R.id.add);
        ShadowDialog.getLatestDialog().findViewById(R.id.blocked).performClick();
        assertEquals(al, Phones.pushTo(cy, "block1").getString("number"));
        assertTrue(Phones.waitFor(BlockListTest.listIs("block", al, java.util.Collections.singletonList(cy)), 5000));
        assertEquals(cy, db.getAllblock().get(0).getUsername());

        // A fresh MainActivity rebuilds the tab from the tables, and the blocked contact is no
        // longer listed.
        ContactsFragment rebuilt = tab(main(), 2, ContactsFragment.class);
        assertEquals(1, rebuilt.getListView().getCount()); // Cy has left the tab
        // Tapping the empty view starts a share chooser whose wrapped intent carries the invite
        // text.
        rebuilt.getView().findViewById(R.id.empty).performClick();
        Intent share = Phones.nextStarted(0);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Let's track our loved ones"));
    }

    /** AcceptDeny for a request of that text from Al: its sentence, and what Accept sends. */
    static AcceptDeny answer(String text, String from) {
        // The extras mirror what a request notification carries: the sentence under push, the
        // sender under Number and the object id under ObjId.
        Intent shown = new Intent().putExtra("push", text).putExtra("Number", from).putExtra("ObjId", "al-id");
        return open(AcceptDeny.class, shown);
    }

    @Test
    public void eachKindOfRequestReadsAsItsSentenceAndIsAnsweredInKind() throws Exception {
        String al = Phones.newNumber();
        String bea = Phones.newNumber();
        Phones.signIn(bea);
        PhoneContacts.install("Al", al);
        Context app = RuntimeEnvironment.getApplication();

        // Only the resource sentence is passed, and the screen puts the contact's name in front of
        // it.
        AcceptDeny allows = answer(app.getString(R.string.allows_you_to_track), al);
        assertEquals("Al Allows you to track their location",
                ((TextView) allows.findViewById(R.id.push)).getText().toString());
        // Accepting an allows request answers acceptmap1 and opens TracingMap on Al.
        allows.findViewById(R.id.button1).performClick();
        assertEquals(bea, Phones.pushTo(al, "acceptmap1").getString("number"));
        Intent map = Phones.nextStarted(1000);
        assertEquals(TracingMap.class.getName(), map.getComponent().getClassName());
        assertEquals(al, map.getStringExtra("Map"));

        // Here the sender's name is already part of the text, and the screen shows a reworded
        // sentence rather than the raw one. Accept answers with acceptemergency1.
        AcceptDeny emergency = answer("Al " + app.getString(
                R.string.I_want_to_make_you_my_emergency_contact_in_the_Drarevio_app), al);
        assertEquals("Al asks to make you their emergency contact in the Drarevio app",
                ((TextView) emergency.findViewById(R.id.push)).getText().toString());
        emergency.findViewById(R.id.button1).performClick();
        assertEquals(bea, Phones.pushTo(al, "acceptemergency1").getString("number"));

        // Deny answers denied1 to this request.
        answer(app.getString(R.string.want_to_track_your_location), al).findViewById(R.id.button2).performClick();
        assertEquals(bea, Phones.pushTo(al, "denied1").getString("number"));
        // After three answers to Al there is a single chat-list row for him, so answering adds a
        // sender only once.
        assertEquals(1, db.getMessageList().size()); // Al is in the chat list once, from the first answer
        assertEquals(al, db.getMessageList().get(0).getPhoneNumber());
    }
}
