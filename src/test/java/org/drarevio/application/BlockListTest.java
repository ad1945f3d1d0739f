/*
 * Drives block and unblock through the real screens, checking each step both on the backend tables
 * and in the local DatabaseHandler. backendList reads one backend table and returns its numbers in
 * row order. listIs wraps that read as a condition for Phones.waitFor to poll. usernames turns
 * local rows into their numbers, so the two sides can be compared directly.
 */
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
    /**
     * AppTest clears the handler singleton after each test, so each test instance gets a fresh
     * handler here.
     */
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());

    /** The numbers in one of the backend's block tables ("block" or "blocked" lists). */
    static List<String> backendList(String kind, String number) throws Exception {
        // "block" tables are read through selectall.php and the others through getallblocked.php.
        // The table name is the kind followed by the number, such as "block" plus my number.
        JSONArray rows = Phones.backend(("block".equals(kind) ? "selectall.php" : "getallblocked.php")
                + "?tablename=" + kind + number).getJSONArray("products");
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // Each row holds its number in a column named after the kind.
            numbers.add(rows.getJSONObject(i).getString(kind));
        }
        return numbers;
    }

    static Callable<Boolean> listIs(final String kind, final String number, final List<String> expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // List equality compares order as well as contents, so expected must list the
                // numbers in backend row order.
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
        final String di = Phones.newNumber();
        final String me = Phones.newNumber();
        Phones.signIn(me);
        PhoneContacts.install("Bo", bo, "Di", di);

        // For Bo and Di in turn, opens AcceptDeny as for an incoming tracking request and presses
        // blocked. Each press must push "block1" to that person.
        for (String number : new String[] {bo, di}) {
            Intent request = new Intent().putExtra("push", RuntimeEnvironment.getApplication()
                    .getString(R.string.want_to_track_your_location)).putExtra("Number", number).putExtra("ObjId", "id");
            open(AcceptDeny.class, request).findViewById(R.id.blocked).performClick();
            assertNotNull(Phones.pushTo(number, "block1"));
        }
        // Bo and Di appear in the order they were blocked. Bo's "blocked" table holds my number,
        // which shows the block was stored on both sides.
        assertTrue(Phones.waitFor(listIs("block", me, java.util.Arrays.asList(bo, di)), 5000));
        assertEquals(java.util.Collections.singletonList(me), backendList("blocked", bo));

        // Cy's phone has told the backend that Cy blocked me; a fresh load fetches both lists.
        Phones.post("Blocked.php", "number", cy, "tablename", "blocked" + me);
        // Clears the local block rows, so that only the load itself can bring them back.
        db.deleteBlock();
        start(Loading.class, new Intent().putExtra("key", me));
        // The load fetches both lists: Bo and Di into the block rows, and Cy, who was posted
        // directly to the backend, into the blocked rows.
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return usernames(db.getAllblock()).containsAll(java.util.Arrays.asList(bo, di))
                        && usernames(db.getAllblocked()).contains(cy);
            }
        }, 8000));

        // Unblock one, then the other in the row view the list hands back for reuse.
        Blocklist blocklist = open(Blocklist.class, new Intent());
        ListView list = (ListView) blocklist.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's row order is not assumed, so this records which number sits in row 0.
        String first = list.getAdapter().getItem(0).equals(bo) ? bo : di;
        android.view.View row = list.getAdapter().getView(0, null, list);
        // Clicking a row selects it, and the unblock menu item then acts on the selection.
        row.performClick();
        shadowOf(blocklist).clickMenuItem(R.id.unblock);
        assertNotNull(Phones.pushTo(first, "UnBlock1"));
        assertEquals(1, list.getAdapter().getCount());
        // Passing the old row as the view to reuse checks that the adapter rebinds it to the
        // remaining number, so the second unblock targets the other person.
        list.getAdapter().getView(0, row, list).performClick();
        shadowOf(blocklist).clickMenuItem(R.id.unblock);
        assertNotNull(Phones.pushTo(first.equals(bo) ? di : bo, "UnBlock1"));
        assertTrue(Phones.waitFor(listIs("block", me, new ArrayList<String>()), 5000));
        assertTrue(Phones.waitFor(listIs("blocked", bo, new ArrayList<String>()), 5000));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(usernames(db.getAllblock()).isEmpty());
        // Counts the "UnBlock1" pushes to the first person. Exactly one means the second click, on
        // the reused row, did not unblock that person again.
        int unblocks = 0;
        for (org.json.JSONObject push : Phones.pushesTo(first)) {
            unblocks += "UnBlock1".equals(push.optString("all")) ? 1 : 0;
        }
        assertEquals(1, unblocks);
    }
}
