/*
 * Checks, with one signed-in number and a phone contact named Al, how each kind of push payload
 * becomes a notification, a started screen and changes to the local tables. Tests build payloads
 * with push and hand them to deliver. deliver snapshots the notifications already posted, delivers
 * the push, and waits for a new notification so it can return that notification's text. started
 * then reports which activity the push opened. Every test relies on signedIn having run first, so
 * me and al are set.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** J10: each kind of push the Receiver handles, for the user it names. */
public class PushKindsTest extends AppTest {
    /**
     * Read back after each push to see the rows its handling wrote.
     */
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    String me;
    String al;

    /**
     * Runs before each test. me is the signed-in number that every push addresses through
     * people_number. al is installed as the phone contact named Al, which is why notification
     * texts start with "Al" rather than a number.
     */
    @Before
    public void signedIn() throws Exception {
        me = Phones.newNumber();
        al = Phones.newNumber();
        Phones.signIn(me);
        PhoneContacts.install("Al", al);
    }

    /** A push of that kind from Al to me, with more fields as name, value pairs. */
    JSONObject push(String kind, String... more) throws Exception {
        // The base fields are the kind under "all", the sender's number and object id, and the
        // recipient under people_number. The loop then adds the extras in pairs: push("message1",
        // "Mess", "hello") adds Mess=hello. An odd number of extras throws at more[i + 1].
        JSONObject data = new JSONObject().put("all", kind).put("number", al).put("objID", "al-id")
                .put("people_number", me);
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        return data;
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification posted so far, so within a test the list grows with
        // each push.
        return shadowOf(nm).getAllNotifications();
    }

    /** Delivers the push; the text of the notification it posted. */
    static String deliver(final JSONObject push) throws Exception {
        // The snapshot is taken before delivery so the callable can pick out the one notification
        // this push added; without it, an earlier notification's text could be returned.
        final List<Notification> before = notifications();
        Phones.deliver(push);
        return Phones.waitFor(new Callable<String>() {
            @Override
            public String call() {
                for (Notification posted : notifications()) {
                    if (!before.contains(posted)) {
                        // The first notification not in the snapshot is the new one, and its
                        // EXTRA_TEXT is what callers assert. Returning null below means nothing
                        // new has been posted yet.
                        return String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                }
                return null;
            }
        }, 5000);
    }

    static String started() throws Exception {
        // Waits up to 500 ms for the next activity start. null means the push opened no screen,
        // which is how the tests show that a notice only notifies.
        Intent next = Phones.nextStarted(500);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void answersAndNoticesTellWhoAndOpenTheirScreen() throws Exception {
        // A tracker push from a known contact reads with the contact's name and opens AcceptDeny.
        assertEquals("Al Allows you to track their location", deliver(push("tracker")));
        assertEquals(AcceptDeny.class.getName(), started());
        // bo is not among the phone's contacts, so the text of his notification starts with the
        // raw number.
        String bo = Phones.newNumber();
        assertEquals(bo + " Allows you to track their location", deliver(push("tracker").put("number", bo)));
        // Takes the start that Bo's push queued, so it is not counted by later started() calls.
        started();
        for (Notification posted : notifications()) { // Al's notice still opens Al's request
            // Texts starting with "Al" belong to Al's push, and any other to Bo's. Each
            // notification's content intent must carry its own sender under Number, so Bo's push
            // must not change what Al's notice opens.
            String from = String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Al") ? al : bo;
            assertEquals(from, shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("Number"));
        }

        assertEquals("Al accepted your request", deliver(push("acceptmap1")));
        assertEquals(TraceActivity.class.getName(), started());
        // An acceptmap1 push records the sender in the table that getAllContactsParse reads.
        assertEquals(al, db.getAllContactsParse().get(0).getperson_number());

        assertEquals("Al denied your request", deliver(push("denied1")));
        assertEquals("Al stopped sharing their location", deliver(push("stoptrack1")));
        assertEquals("Al stopped tracking you", deliver(push("StopMap1")));
        // One check after the three notices: none of denied1, stoptrack1 or StopMap1 queued a
        // screen.
        assertNull(started());

        // people_number names another user, so this push must post nothing. The count stays at the
        // six posted above: two tracker, accepted, denied, stopped sharing and stopped tracking.
        JSONObject toSomeoneElse = push("denied1").put("people_number", Phones.newNumber());
        Phones.deliver(toSomeoneElse);
        assertEquals(6, notifications().size());
    }

    @Test
    public void messagesAndBlocksChangeTheTables() throws Exception {
        // message1 carries its text under Mess. It lands in the chat keyed by "A" plus the
        // sender's number, in the chat list and in the receiver table.
        assertEquals("New message from Al", deliver(push("message1", "Mess", "hello")));
        List<MessageData> chat = db.getMessageData("A" + al);
        assertEquals("hello", chat.get(0).getMessage());
        assertEquals(al, chat.get(0).getSender());
        assertEquals(al, db.getMessageList().get(0).getPhoneNumber());
        assertEquals(al, db.getAllReceiver().get(0).getperson_number());

        // Al is put in the all-contacts table first, so the block push has a row to move out of
        // it.
        db.addall(new Contacts("Al", al));
        assertEquals("Al has blocked you", deliver(push("block1")));
        assertEquals(al, db.getAllblocked().get(0).getUsername());
        assertTrue(db.getAll().isEmpty());
        // The server-side blocked list for me must be exactly Al; waitFor allows up to 5000 ms for
        // that to hold.
        assertTrue(Phones.waitFor(BlockListTest.listIs("blocked", me, java.util.Collections.singletonList(al)), 5000));

        // UnBlock1 undoes block1: the blocked table empties, Al is back in the all-contacts table,
        // and the server list becomes empty.
        assertEquals("Al has unblocked you", deliver(push("UnBlock1")));
        assertTrue(db.getAllblocked().isEmpty());
        assertEquals(al, db.getAll().get(0).getperson_number());
        assertTrue(Phones.waitFor(BlockListTest.listIs("blocked", me, new java.util.ArrayList<String>()), 5000));
    }

    @Test
    public void theOwnersBroadcastsAreShownAndCounted() throws Exception {
        // A broadcast carries appName but no sender or people_number, and its notification text is
        // the message field.
        JSONObject news = new JSONObject().put("all", "BigText").put("message", "New maps").put("appName", "Drarevio");
        assertEquals("New maps", deliver(news));
        // TextN reads 0 after the first BigText and 1 after the second, so the stored count is one
        // less than the number of BigText broadcasts shown.
        assertEquals(0, ParseInstallation.getCurrentInstallation().getInt("TextN"));
        deliver(news);
        assertEquals(1, ParseInstallation.getCurrentInstallation().getInt("TextN"));

        assertEquals("Version 3", deliver(new JSONObject().put("all", "Update").put("message", "Version 3")
                .put("appName", "Drarevio")));
        assertEquals("A picture", deliver(new JSONObject().put("all", "ImagePicture").put("message", "A picture")
                .put("appName", "Drarevio").put("url", "http://backend.example/none.png")));
        // One Update and one ImagePicture each leave their counter at 0, just as TextN stood after
        // its first broadcast.
        assertEquals(0, ParseInstallation.getCurrentInstallation().getInt("UpdateN"));
        assertEquals(0, ParseInstallation.getCurrentInstallation().getInt("ITextN"));

        // ContactNotify needs the number in the contacts table, and its text uses the phone
        // contact's name.
        db.addContact(new Contacts(al));
        assertEquals("Al Has Joined Drarevio", deliver(new JSONObject().put("all", "ContactNotify").put("contact", al)));
    }
}
