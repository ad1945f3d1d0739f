/*
 * Drives the chat screens of one phone against the running Parse server: the conversations list,
 * sending a line, a reply arriving by push, and the map inside a tracked person's chat. Setup
 * signs up Bea's number and leaves it signed out. It then signs this phone in as a fresh number,
 * installs the phone contacts, and seeds message-list rows for Bea and Cy, with Cy also put in the
 * block table. Server writes and pushes land asynchronously, so the tests poll with
 * Phones.waitFor.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

/** J14: the conversations list, sending a text, a reply received, and the map of a tracked person. */
public class ChatTest extends AppTest {
    /**
     * Handle on the app's local tables, used to seed rows before a screen opens and to check what
     * the screen stored.
     */
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    String me;
    String bea;

    @Before
    public void people() throws Exception {
        // Bea is signed up first because Phones.signIn leaves the phone signed in; otherUser logs
        // her out so the later signIn leaves this phone as the new number.
        bea = Phones.newNumber();
        Phones.otherUser(bea);
        me = Phones.newNumber();
        Phones.signIn(me);
        String cy = Phones.newNumber();
        PhoneContacts.install("Bea", bea, "Cy", cy);
        db.addMessageList(new MessageListInfo("Bea", bea, "true", "Monday", "bea-id"));
        db.addMessageList(new MessageListInfo("Cy", cy, "true", "Monday", "cy-id"));
        db.addblock(new DatabaseInfo(cy, "Cy", "cy-id", "Monday"));
        db.createDynamicDatabase("A" + bea); // as the load does for a contact who uses the app
    }

    @Test
    public void aTextIsStoredSavedAndPushedAndTheReplyIsListed() throws Exception {
        db.addReceiver(new Contacts(bea));
        String dan = Phones.newNumber(); // wrote before the phone's contacts named him
        db.addMessageList(new MessageListInfo(dan, dan, "true", "Monday", "dan-id"));
        PhoneContacts.NAME_BY_NUMBER.put(dan, "Dan");
        UserList1 chats = open(UserList1.class, new Intent());
        ListView list = (ListView) chats.findViewById(R.id.list);
        // Three message-list rows exist (Bea, Cy, Dan) and two are expected; Cy's number is the
        // one also placed in the block table during setup.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Color.rgb(24, 255, 255), ((ColorDrawable) row.getBackground()).getColor());
        // Opening a conversation is expected to empty the receiver table seeded above.
        list.performItemClick(row, 0, 0);
        Intent open = Phones.nextStarted(0);
        assertEquals(CombinedMessage.class.getName(), open.getComponent().getClassName());
        assertTrue(db.getAllReceiver().isEmpty());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // no stored row is "Dan"
        assertNull(Phones.nextStarted(0));

        CombinedMessage chat = open(CombinedMessage.class, open);
        ((EditText) chat.findViewById(R.id.txt)).setText("See you at six");
        chat.findViewById(R.id.btnSend).performClick();
        ListView shown = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals(chat.getString(R.string.sending_),
                ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.lbl3)).getText().toString());
        assertEquals("See you at six", db.getMessageData("A" + bea).get(0).getMessage());
        // Sending must both push a message1 notice to Bea's channel carrying this phone's number
        // and save a Chat object on the server.
        assertEquals(me, Phones.pushTo(bea, "message1").getString("number"));
        JSONObject saved = Phones.waitFor(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // The where clause is JSON and must be URL-encoded; optJSONObject gives null while
                // no Chat row exists, which keeps waitFor polling for up to five seconds.
                String where = URLEncoder.encode("{\"receiver\":\"" + bea + "\"}", "UTF-8");
                return Phones.server("classes/Chat?where=" + where).getJSONArray("results").optJSONObject(0);
            }
        }, 5000);
        assertEquals("See you at six", saved.getString("message"));
        assertEquals(me, saved.getString("sender"));

        Thread.sleep(1000); // the reply comes a second later: the chat lists lines by their time
        // The number field carries Bea's number, as the outgoing push carried the sender's.
        Phones.deliver(new JSONObject().put("all", "message1").put("Mess", "OK").put("number", bea)
                .put("objID", "bea-id").put("people_number", me));
        final ListView lines = (ListView) chat.findViewById(R.id.list);
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs the main looper a second ahead so posted list updates run before
                // the count is read.
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                return lines.getAdapter().getCount() == 2;
            }
        }, 5000));
        Conversation reply = (Conversation) lines.getAdapter().getItem(1);
        assertEquals("OK", reply.getMsg());
        assertFalse(reply.isSent());
        View sent = lines.getAdapter().getView(0, null, lines);
        // Receiving the reply is expected to turn the sent line's label from sending to delivered.
        assertEquals(chat.getString(R.string.delivered), ((TextView) sent.findViewById(R.id.lbl3)).getText().toString());
    }

    @Test
    public void theChatOfATrackedPersonShowsTheirPlace() throws Exception {
        // Bea's position is posted to the backend with this phone's number in the Arraylist field;
        // the chat's map is later expected to show a marker at this latitude.
        Phones.post("as.php", "lat", "12.97", "lng", "77.59", "Users", bea, "speedString", "0km/h",
                "Battery", "55", "Sig", "Good", "Arraylist", "{\"Count:1\":\"" + me + "\"}");
        UserList people = open(UserList.class, new Intent().putExtra("TRACK NAME", bea));
        ListView list = (ListView) people.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final CombinedMessage chat = open(CombinedMessage.class, Phones.nextStarted(0));
        // The map fills asynchronously, so this waits up to eight seconds for a first marker; null
        // keeps the poll going.
        Marker marker = Phones.waitFor(new Callable<Marker>() {
            @Override
            public Marker call() {
                List<Marker> markers = chat.map.getMarkers();
                return markers.isEmpty() ? null : markers.get(0);
            }
        }, 8000);
        assertEquals(12.97, marker.getPosition().latitude, 1e-9);
        // The title is the contact name installed for the number, not the number itself.
        assertEquals("Bea", marker.getTitle());
        assertEquals(ParseUser.getCurrentUser().getUsername(), me);
    }
}
