/*
 * Checks the three search screens over the same two contacts. Typing narrows the list, picking a
 * row starts MainActivity, and the matching tab shows that person checked and no one else. pick
 * runs this path for one screen and tab. The test first seeds every table those screens read, then
 * repeats the contacts search for a number with no phone-contact name.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** J9: each search list filters as one types, and a pick comes back checked on its own tab. */
public class SearchTest extends AppTest {
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());

    /** Types "cy" into the search, picks the one row left; the tab index and fragment it returns to. */
    <A extends Activity & SearchView.OnQueryTextListener> void pick(Class<A> search, Intent extras,
            int tab, Class<? extends ListFragment> fragment) throws Exception {
        A screen = open(search, extras);
        // The listener is called directly, as a typed query would call it; idling lets the
        // filtered result reach the adapter before the rows are counted.
        screen.onQueryTextChange("cy");
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cy", list.getAdapter().getItem(0));
        // Picking a row starts MainActivity, and that intent is reopened to see which row the tab
        // checks.
        RequestsTest.check(list, 0);

        Intent back = Phones.nextStarted(0);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, back);
        ListView rows = RequestsTest.tab(main, tab, fragment).getListView();
        // The tab's row order isn't fixed. If item 1 is Cy, index 1 is used; otherwise Cy is taken
        // to be at 0, which the next assertion checks.
        int cy = Arrays.asList("Bea", "Cy").indexOf(rows.getAdapter().getItem(1)) == 1 ? 1 : 0;
        assertEquals("Cy", rows.getAdapter().getItem(cy));
        assertTrue(rows.isItemChecked(cy));
        // Exactly one row is checked, so the pick did not also check Bea.
        assertEquals(1, rows.getCheckedItemCount());
    }

    @Test
    public void receivingSendingAndContactsSearchesCheckThePick() throws Exception {
        Phones.signIn(Phones.newNumber());
        String bea = Phones.newNumber();
        String cy = Phones.newNumber();
        PhoneContacts.install("Bea", bea, "Cy", cy);
        // Each person goes into every table a search reads, with the name plus "-id" as object id
        // and Monday as day; Bea gets Bea-id.
        for (String[] person : new String[][]{{"Bea", bea}, {"Cy", cy}}) {
            db.addData(new Info(person[0], person[0] + "-id", "true", person[1]));
            db.addtotrack(new DatabaseInfo(person[1], person[0], person[0] + "-id", "Monday"));
            db.addgettrack(new DatabaseInfo(person[1], person[0], person[0] + "-id", "Monday"));
            db.addall(new Contacts(person[0], person[1]));
        }
        pick(SearchToTrack.class, new Intent(), 0, ToTrack.class);
        pick(SearchGetTrack.class, new Intent(), 1, GetTrack.class);
        // The contacts search also takes the names to search under Union.
        pick(SearchContacts.class, new Intent().putStringArrayListExtra("Union",
                new ArrayList<>(Arrays.asList("Bea", "Cy"))), 2, ContactsFragment.class);

        // Someone the phone's contacts don't name is listed, searched and picked by number.
        String dan = Phones.newNumber();
        // Dan's name is his number, as for a contact the phone doesn't know.
        db.addData(new Info(dan, "dan-id", "true", dan));
        db.addall(new Contacts(dan, dan));
        SearchContacts screen = open(SearchContacts.class, new Intent().putStringArrayListExtra("Union",
                new ArrayList<>(Arrays.asList("Bea", "Cy", dan))));
        screen.onQueryTextChange(dan);
        ShadowLooper.idleMainLooper();
        RequestsTest.check((ListView) screen.findViewById(R.id.list), 0);
        ListView rows = RequestsTest.tab(open(MainActivity.class, Phones.nextStarted(0)), 2, ContactsFragment.class)
                .getListView();
        int at = 0;
        // Dan's row is found by a scan with no bound; if he is not listed, the adapter call fails
        // the test.
        while (!dan.equals(rows.getAdapter().getItem(at))) {
            at++;
        }
        assertTrue(rows.isItemChecked(at));
    }
}
