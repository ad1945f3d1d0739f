/*
 * Drives TracingMap end to end against the test backend. A newly signed-in user opens the map on
 * Tia, a contact installed on the phone, and the test posts Tia's place through as.php as though
 * her phone shared it. Phones.waitFor polls for the wait dialog to close and for the marker, whose
 * info window fields and camera zoom are then checked. The map must keep following Tia after Fetch
 * and a pause-stop-restart cycle. Stop must push StopMap1 to Tia, and test1.php must stop
 * answering with products for the pair.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J13: watch someone who shares with me on the map; Stop ends watching. */
public class WatchMapTest extends AppTest {

    static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void theMarkerShowsTheSharedPlaceUntilStop() throws Exception {
        final String tia = Phones.newNumber();
        final String me = Phones.newNumber();
        Phones.signIn(me);
        PhoneContacts.install("Tia", tia);

        // Nothing shared yet: the answer without a place still takes the wait dialog away.
        ActivityController<TracingMap> screen = start(TracingMap.class,
                new Intent().putExtra("Map", tia).putExtra("objid", "tia-id"));
        final TracingMap map = screen.get();
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 5000));
        // The Arraylist value is a JSON object whose one entry holds the user's number.
        Phones.post("as.php", "lat", "19.07", "lng", "72.87", "Users", tia, "speedString", "3.6km/h",
                "Battery", "80", "Sig", "Good", "Arraylist", "{\"Count:1\":\"" + me + "\"}");
        // Polls for the first marker, giving null while none has been added.
        Marker marker = Phones.waitFor(new Callable<Marker>() {
            @Override
            public Marker call() {
                return map.map.getMarkers().isEmpty() ? null : map.map.getMarkers().get(0);
            }
        }, 8000);
        assertEquals(19.07, marker.getPosition().latitude, 1e-9);
        assertEquals(72.87, marker.getPosition().longitude, 1e-9);
        View window = marker.getInfoWindowView();
        assertEquals("Tia", text(window, R.id.title));
        assertEquals("80 %", text(window, R.id.battery_text));
        assertEquals("3.6km/h", text(window, R.id.speed_text));
        assertEquals("Good", text(window, R.id.signal_length));
        assertFalse(text(window, R.id.time_text).isEmpty());
        // The zoom must be exactly 15, since the float tolerance is zero.
        assertEquals(15f, map.map.getCameraPosition().zoom, 0f);

        // Fetch again, and come back from a pause: the map still follows Tia.
        map.findViewById(R.id.Fetch).performClick();
        screen.pause().stop().restart().start().resume();
        map.findViewById(R.id.Fetch).performClick();
        screen.pause().resume();
        Phones.post("as.php", "lat", "19.2", "lng", "72.87", "Users", tia, "speedString", "3.6km/h",
                "Battery", "80", "Sig", "Good", "Arraylist", "{\"Count:1\":\"" + me + "\"}");
        assertTrue(Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the first marker has moved from 19.07 to the newly posted 19.2, so
                // the earlier marker alone can't pass.
                return !map.map.getMarkers().isEmpty()
                        && map.map.getMarkers().get(0).getPosition().latitude == 19.2;
            }
        }, 6000));

        map.findViewById(R.id.Stop).performClick();
        assertNotNull(Phones.pushTo(tia, "StopMap1"));
        // The wait's result is ignored; the assertion below reports the failure if the backend
        // still lists the pair.
        Phones.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !Phones.backend("test1.php?Arraylist=" + me + "&User=" + tia).has("products");
            }
        }, 5000);
        assertFalse(Phones.backend("test1.php?Arraylist=" + me + "&User=" + tia).has("products"));
    }
}
