/*
 * Checks the two request tabs of MainActivity. Before each test, twoPeople signs in as a fresh
 * number and stores Bea and Cy in both the to-track and get-track tables, keeping each name's
 * number in numberOf. The Receiving test confirms that two checked rows bring an "oops!" dialog,
 * that one checked row pushes tracking1 to that number only, and that remove drops the other row.
 * The Sending test confirms a toast when nothing is checked, a tracker push to every checked
 * person, and removal.
 */
package org.drarevio.application;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** J7 the Receiving tab (one person at a time) and J8 the Sending tab (any number of people). */
public class TabsTest extends AppTest {
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    final Map<String, String> numberOf = new HashMap<>();
    String me;

    @Before
    public void twoPeople() throws Exception {
        me = Phones.newNumber();
        Phones.signIn(me);
        for (String name : new String[]{"Bea", "Cy"}) {
            String number = Phones.newNumber();
            numberOf.put(name, number);
            db.addData(new Info(name, name + "-id", "true", number));
            db.addtotrack(new DatabaseInfo(number, name, name + "-id", "Monday"));
            db.addgettrack(new DatabaseInfo(number, name, name + "-id", "Monday"));
        }
    }

    /**
     * Maps a row's shown name back to its number, so the tests never assume which person sits in
     * which row.
     */
    String numberAt(ListView list, int row) {
        return numberOf.get(list.getAdapter().getItem(row));
    }

    @Test
    public void receivingAsksOnlyOnePersonAndRemovesRows() throws Exception {
        MainActivity main = main();
        ListView list = RequestsTest.tab(main, 0, ToTrack.class).getListView();
        RequestsTest.check(list, 0);
        RequestsTest.check(list, 1);
        shadowOf(main).clickMenuItem(R.id.totrack);
        assertEquals("oops!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        String first = numberAt(list, 0);
        String other = numberOf.get("Bea").equals(first) ? numberOf.get("Cy") : numberOf.get("Bea");
        RequestsTest.check(list, 0);
        shadowOf(main).clickMenuItem(R.id.totrack);
        assertEquals(me, Phones.pushTo(first, "tracking1").getString("number"));
        assertTrue(Phones.pushesTo(other).isEmpty());

        // Selects the row holding the other person, so that after remove only first is left in
        // both the table and the list.
        RequestsTest.check(list, numberAt(list, 0).equals(other) ? 0 : 1);
        shadowOf(main).clickMenuItem(R.id.remove);
        assertEquals(1, db.getAlltotrack().size());
        assertEquals(first, db.getAlltotrack().get(0).getUsername());
        assertEquals(1, list.getCount());
        assertEquals(numberOf.get("Bea").equals(first) ? "Bea" : "Cy", list.getItemAtPosition(0));
    }

    @Test
    public void sendingAsksEveryCheckedPersonAndNeedsOne() throws Exception {
        MainActivity main = main();
        ListView list = RequestsTest.tab(main, 1, GetTrack.class).getListView();
        // Pressing tracing with nothing checked must only show this toast.
        shadowOf(main).clickMenuItem(R.id.tracing);
        assertEquals("Please Select Someone From The List", ShadowToast.getTextOfLatestToast());

        RequestsTest.check(list, 0);
        RequestsTest.check(list, 1);
        shadowOf(main).clickMenuItem(R.id.tracing);
        assertEquals(me, Phones.pushTo(numberOf.get("Bea"), "tracker").getString("number"));
        assertEquals(me, Phones.pushTo(numberOf.get("Cy"), "tracker").getString("number"));

        // Removing one checked row leaves one of the two get-track entries.
        RequestsTest.check(list, 0);
        shadowOf(main).clickMenuItem(R.id.remove);
        assertEquals(1, db.getAllgettrack().size());
    }
}
