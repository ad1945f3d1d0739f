package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** J15 and the block steps of J11 and J4: blocks are stored on the backend, fetched back, undone. */
public class BlockListTest extends AppTest {
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());

    /** The numbers in one of the backend's block tables ("block" or "blocked" lists). */
    static List<String> backendList(String kind, String number) throws Exception {
        JSONArray rows = Phones.backend(("block".equals(kind) ? "selectall.php" : "getallblocked.php")
                + "?tablename=" + kind + number).getJSONArray("products");
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            numbers.add(rows.getJSONObject(i).getString(kind));
        }
        return numbers;
    }

    static Callable<Boolean> listIs(final String kind, final String number, final List<String> expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return backendList(kind, number).equals(expected);
            }
        };
    }

    static List<String> usernames(List<DatabaseInfo> rows) {
        List<String> numbers = new ArrayList<>();
        for (DatabaseInfo row : rows) {
            numbers.add(row.getUsername());
        }
        return numbers;
    }

    @Test
    public void aBlockIsStoredOnBothSidesFetchedBackOnLoadAndUndoneByUnblock() throws Exception {
        final String bo = Phones.newNumber();
        final String cy = Phones.newNumber();
        final String me = Phones.newNumber();
        Phones.signIn(me);
        PhoneContacts.install("Bo", bo);

        Intent request = new Intent().putExtra("push", RuntimeEnvironment.getApplication()
                .getString(R.string.want_to_track_your_location)).putExtra("Number", bo).putExtra("ObjId", "bo-id");
        open(AcceptDeny.class, request).findViewById(R.id.blocked).performClick();
        assertNotNull(Phones.pushTo(bo, "block1"));
        assertTrue(Phones.waitFor(listIs("block", me, java.util.Collections.singletonList(bo)), 5000));
        assertEquals(java.util.Collections.singletonList(me), backendList("blocked", bo));

        // Cy's phone has told the backend that Cy blocked me; a fresh load fetches both lists.
        Phones.post("Blocked.php", "number", cy, "tablename", "blocked" + me);
        db.deleteBlock();
        start(Loading.class, new Intent().putExtra("key", me));
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return usernames(db.getAllblock()).contains(bo) && usernames(db.getAllblocked()).contains(cy);
            }
        }, 8000));

        Blocklist blocklist = open(Blocklist.class, new Intent());
        ListView list = (ListView) blocklist.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(blocklist).clickMenuItem(R.id.unblock);
        assertNotNull(Phones.pushTo(bo, "UnBlock1"));
        assertTrue(Phones.waitFor(listIs("block", me, new ArrayList<String>()), 5000));
        assertTrue(Phones.waitFor(listIs("blocked", bo, new ArrayList<String>()), 5000));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(usernames(db.getAllblock()).isEmpty());
    }
}
