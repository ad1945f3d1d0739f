/*
 * Checks the main activity for a freshly signed-in user with one stored contact. It covers the
 * three tabs, the server's online flag following pause and resume, and sign-out when the SIM
 * serial differs from the one given at sign-up. It also covers logout and account deletion. Each
 * sign-out path must end on Login with no current Parse user and an empty names table.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** J5 main tabs, online flag and SIM check; J17 log out and delete account. */
public class MainScreenTest extends AppTest {
    final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    String me;

    @Before
    public void signIn() throws Exception {
        me = Phones.newNumber();
        Phones.signIn(me);
        // One stored contact gives the wipe checks something to remove; the tab test expects it
        // kept.
        db.addData(new Info("Bea", "bea-id", "true", "9000000002"));
    }

    /**
     * Null when the server has no such user, else its online flag; Boolean.FALSE.equals on null is
     * false, so a missing user keeps the pause poll waiting.
     */
    Boolean onlineOnServer() throws Exception {
        JSONObject user = Phones.serverUser(me);
        return user == null ? null : user.getBoolean("online");
    }

    @Test
    public void threeTabsAndOnlineFollowsTheForeground() throws Exception {
        // The Number extra "4" matches the one the instruction screen passes on its way here.
        ActivityController<MainActivity> main = start(MainActivity.class, new Intent().putExtra("Number", "4"));
        TabLayout tabs = (TabLayout) main.get().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Receiving", tabs.getTabAt(0).getText());
        assertEquals("Sending", tabs.getTabAt(1).getText());
        assertEquals("CONTACTS", tabs.getTabAt(2).getText());

        // Pausing must set online to false on the server, allowed up to ten seconds.
        main.pause();
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Boolean.FALSE.equals(onlineOnServer());
            }
        }, 10000));
        main.resume();
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return onlineOnServer();
            }
        }, 5000));
        assertEquals(1, db.getNames().size());
    }

    @Test
    public void anotherSimLogsOutAndWipesTheTables() throws Exception {
        // Differs from Phones.SIM, the serial stored on the user at sign-up.
        Phones.setSim("89910000000000000999");
        main();
        Intent next = Phones.nextStarted(5000);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        assertEquals(0, db.getNames().size());
    }

    @Test
    public void logoutClearsTheSessionAndTables() throws Exception {
        MainActivity main = main();
        main.switchFragment(2);
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.logout);
        assertEquals(Login.class.getName(), Phones.nextStarted(2000).getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        assertEquals(0, db.getNames().size());
        // Phones.signIn set the stored version to 2, so 0 shows that logout reset it.
        assertEquals(0, new PrefManager(main).getVersion());
    }

    @Test
    public void deleteAccountRemovesTheUserAndEndsSignedOutAtLogin() throws Exception {
        MainActivity main = main();
        main.switchFragment(2);
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.Delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming must delete the server user; serverUser returns null once the users query
        // finds no match.
        confirm.findViewById(R.id.btn_dialog).performClick();
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Phones.serverUser(me) == null;
            }
        }, 5000));
        assertEquals(Login.class.getName(), Phones.nextStarted(5000).getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        assertEquals(0, db.getNames().size());
    }
}
