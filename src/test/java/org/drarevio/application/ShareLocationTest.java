/*
 * Checks TraceActivity, the sharing screen, against the backend query that tells what one viewer
 * sees of a user. gpsFix gives the shadow LocationManager a last-known GPS fix before the screen
 * opens. seenBy asks the backend, and a products array in the reply means a place is being shared
 * with that viewer. The tests cover the uploaded place and the ongoing notification, stopping one
 * viewer chosen from the list, the helper being replaced and unregistered, and the screen closing
 * at once when the contacts-parse table is empty.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** J12: share my location with the people who may see it; Exit stops sharing. */
public class ShareLocationTest extends AppTest {

    /** The host's part: the phone's GPS has a fix. */
    static void gpsFix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled as well as given a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        // Location speed is in metres per second, so 2 m/s × 3.6 gives the "7.2km/h" the backend
        // later reports.
        fix.setSpeed(2);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static JSONObject seenBy(String viewer, String user) throws Exception {
        // Arraylist names the viewer and User names the sharer; the reply has products only when
        // that viewer can see that user's place.
        return Phones.backend("test1.php?Arraylist=" + viewer + "&User=" + user);
    }

    @Test
    public void theViewerSeesThePlaceUntilExit() throws Exception {
        final String viewer = Phones.newNumber();
        final String me = Phones.newNumber();
        Phones.signIn(me);
        // The viewer is the only row in the contacts-parse table, which holds the people
        // TraceActivity shares with.
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).addContactparse(new Contacts(viewer));
        gpsFix(28.61, 77.21);

        TraceActivity trace = open(TraceActivity.class,
                new Intent().putExtra("objid", "viewer-id"));
        // Allows up to 8000 ms for the first upload, then takes the place from the first product.
        JSONObject place = Phones.waitFor(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject seen = seenBy(viewer, me);
                return seen.has("products") ? seen.getJSONArray("products").getJSONObject(0) : null;
            }
        }, 8000);
        assertEquals("28.61", place.getString("Latitude"));
        assertEquals("77.21", place.getString("Longitude"));
        assertEquals("7.2km/h", place.getString("Speed"));
        // A number not in the table sees nothing.
        assertFalse(seenBy("9000000000", me).has("products"));
        NotificationManager nm = (NotificationManager) trace.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = Phones.waitFor(new Callable<Notification>() {
            @Override
            public Notification call() {
                // Notification id 0 is the one that must be ongoing.
                return shadowOf(nm).getNotification(0);
            }
        }, 3000);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        GPS helper = trace.gps; // a fix that comes after the helper was made is the one it gives
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(28.7);
        // simulateLocation hands moved to the registered listeners, and idling delivers it, so the
        // helper reports latitude 28.7.
        shadowOf((LocationManager) trace.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        ShadowLooper.idleMainLooper();
        assertEquals(28.7, helper.getGpsLatitude(), 1e-9);

        // Exit sends stoptrack1 to the viewer, and within 5000 ms the backend stops listing the
        // place.
        shadowOf(trace).clickMenuItem(R.id.Exit);
        assertNotNull(Phones.pushTo(viewer, "stoptrack1"));
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !seenBy(viewer, me).has("products");
            }
        }, 5000));
    }

    @Test
    public void stopEndsSharingWithTheSelectedViewerOnly() throws Exception {
        final String stays = Phones.newNumber();
        String leaves = Phones.newNumber();
        final String me = Phones.newNumber();
        Phones.signIn(me);
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.addContactparse(new Contacts(leaves));
        db.addContactparse(new Contacts(stays));
        gpsFix(28.61, 77.21);

        ActivityController<TraceActivity> screen = start(TraceActivity.class, new Intent().putExtra("objid", "viewer-id"));
        final TraceActivity trace = screen.get();
        ListView viewers = (ListView) trace.findViewById(R.id.list);
        // The adapter's order isn't fixed, so the row for leaves is found by comparing item 0.
        int row = viewers.getAdapter().getItem(0).equals(leaves) ? 0 : 1;
        viewers.getAdapter().getView(row, null, viewers).performClick();
        // stop acts on the row just clicked: only leaves gets stoptrack1, stays gets no push, and
        // the list and the table keep only stays.
        shadowOf(trace).clickMenuItem(R.id.stop);
        assertNotNull(Phones.pushTo(leaves, "stoptrack1"));
        assertTrue(Phones.pushesTo(stays).isEmpty());
        assertEquals(1, viewers.getAdapter().getCount());
        assertEquals(stays, db.getAllContactsParse().get(0).getperson_number());
        // Sharing with stays still reaches the backend after the stop.
        assertNotNull(Phones.waitFor(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject seen = seenBy(stays, me);
                return seen.has("products") ? seen : null;
            }
        }, 8000));

        // Each tick's location helpers replace the last ones; leaving the screen ends the sharing.
        final GPS first = trace.gps;
        // trace.gps is replaced within 3000 ms, and the old helper must no longer be a registered
        // listener.
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trace.gps != first;
            }
        }, 3000));
        LocationManager lm = (LocationManager) trace.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(first));
        // Destroying the screen unregisters the current helper, and the backend drops the place
        // within 5000 ms. The last wait then spends up to 3000 ms checking that no later upload
        // brings it back.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(trace.gps));
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !seenBy(stays, me).has("products");
            }
        }, 5000));
        assertFalse(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return seenBy(stays, me).has("products");
            }
        }, 3000));
    }

    @Test
    public void withNobodyToShareWithTheScreenClosesAndNothingIsSent() throws Exception {
        Phones.signIn(Phones.newNumber());
        gpsFix(28.61, 77.21);
        final TraceActivity trace = open(TraceActivity.class, new Intent().putExtra("objid", "viewer-id"));
        // With no one in the contacts-parse table, the screen is already finishing when open
        // returns.
        assertTrue(trace.isFinishing());
        // The callable never succeeds, so this only lets 2500 ms pass before checking that no
        // location helper was made.
        Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 2500);
        assertEquals(null, trace.gps);
    }
}
