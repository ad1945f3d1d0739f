/*
 * Checks two push-driven flows on one phone that changes owners through Phones.become, which logs
 * out, wipes the local tables and logs in as the other number. In the first, Al picks Bea on the
 * widget screen and Bea accepts. Al's widget then names her, and Al's help press sends her a
 * notice that opens a map of him. In the second, a reset push is ignored when its imei equals this
 * phone's device id. Otherwise it signs the user out and leads through Reverify to Login.
 */
package org.drarevio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J16 the emergency contact and the widget; J18 re-verify after a reset. */
public class EmergencyTest extends AppTest {

    @Test
    public void theChosenContactAcceptsTheWidgetNamesThemAndHelpReachesThem() throws Exception {
        String bea = Phones.newNumber();
        ParseUser b = Phones.otherUser(bea);
        String al = Phones.newNumber();
        Phones.signIn(al);
        PhoneContacts.install("Bea", bea, "Al", al);
        // Bea is stored as a contact with her server object id so the widget screen can list her.
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication())
                .addData(new Info("Bea", b.getObjectId(), "true", bea));
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // A widget instance must exist beforehand so its remote views can be read back after the
        // acceptance.
        int widget = shadowOf(widgets).createWidget(Widget.class, R.layout.activity_widget);

        MainActivity main = main();
        RequestsTest.tab(main, 2, ContactsFragment.class);
        shadowOf(main).clickMenuItem(R.id.Widget);
        WidgetDetails details = open(WidgetDetails.class, Phones.nextStarted(0));
        ListView people = (ListView) details.findViewById(R.id.list);
        assertEquals("Bea", people.getAdapter().getItem(0));
        RequestsTest.check(people, 0);
        // Checking her row is expected to push an emergency1 request to Bea's channel.
        JSONObject ask = Phones.pushTo(bea, "emergency1");

        Phones.become(bea);
        assertEquals("Al asks to make you their emergency contact in the Drarevio app", PushKindsTest.deliver(ask));
        AcceptDeny answer = open(AcceptDeny.class, Phones.nextStarted(1000));
        assertEquals(al, answer.getIntent().getStringExtra("Number"));
        answer.findViewById(R.id.button1).performClick();
        JSONObject accepted = Phones.pushTo(al, "acceptemergency1");

        Phones.become(al);
        assertEquals("Bea Accepted your emergency request", PushKindsTest.deliver(accepted));
        // Delivering the acceptance must set the Emergency field of Al's user to Bea's number.
        assertEquals(bea, ParseUser.getCurrentUser().getString("Emergency"));
        TextView label = (TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.actiontext);
        assertEquals("Bea...", label.getText().toString());
        // The accepted notice also queues a WidgetHelp screen; its intent is kept and used below
        // to send the help request.
        Intent help = Phones.nextStarted(1000);
        assertEquals(WidgetHelp.class.getName(), help.getComponent().getClassName());
        label.performClick(); // the widget's screen names the contact, not the last notice
        WidgetHelp tapped = open(WidgetHelp.class, Phones.nextStarted(1000));
        assertEquals(bea, ((TextView) tapped.findViewById(R.id.push)).getText().toString());
        // Pressing the button on that screen is expected to push EmergencyNeeded1 to Bea with Al's
        // number in the number field.
        open(WidgetHelp.class, help).findViewById(R.id.button).performClick();
        JSONObject needed = Phones.pushTo(bea, "EmergencyNeeded1");
        assertEquals(al, needed.getString("number"));

        Phones.become(bea);
        assertEquals("Al needs your help!", PushKindsTest.deliver(needed));
        Intent map = Phones.nextStarted(1000);
        assertEquals(TracingMap.class.getName(), map.getComponent().getClassName());
        // The Map extra holds the number of the person to trace, here Al.
        assertEquals(al, map.getStringExtra("Map"));
    }

    @Test
    public void aResetForAnotherPhoneSignsOutAndLeadsBackToLogin() throws Exception {
        String me = Phones.newNumber();
        Phones.signIn(me);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("111111");
        // JSONObject.put returns the same object and replaces existing keys, so both deliveries
        // share these fields and differ only in imei.
        JSONObject reset = new JSONObject().put("all", "Reset1").put("alert", "Please verify your number again")
                .put("email", "").put("number", me).put("people_number", me).put("date", "today")
                .put("mobile", me);

        // With the imei equal to the device id set above, nothing may start within half a second
        // and the user must stay signed in.
        Phones.deliver(reset.put("imei", "111111"));
        assertNull(Phones.nextStarted(500));
        assertEquals(me, ParseUser.getCurrentUser().getUsername());

        Phones.deliver(reset.put("imei", "222222"));
        Intent reverify = Phones.nextStarted(3000);
        assertEquals(Reverify.class.getName(), reverify.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        // Starting Reverify is expected to show a dialog holding the push's alert text.
        start(Reverify.class, reverify);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please verify your number again", dialog.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), Phones.nextStarted(0).getComponent().getClassName());
    }
}
