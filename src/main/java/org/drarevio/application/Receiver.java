/*
 * Turns Parse push payloads into local state changes, activity launches and notifications.
 * onPushReceive reads the JSON in the "com.parse.Data" extra, walks its keys and picks a branch by
 * comparing each value with known type strings; most branches act only when "people_number"
 * matches the logged-in Parse username. Those branches write peer tables and lists through
 * DatabaseHandler, start an activity, and post a notification through one of the static builders,
 * each of which opens a different activity with its own extras. getContactName1 resolves a sender
 * number to an address-book name and leaves it in the shared contactName1 field, which each branch
 * reads right after the call. The block and unblock branches also post the number to the server
 * from background tasks, and picture pushes download their image off the main thread before the
 * notification is shown.
 */
package org.drarevio.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push message from parse.com and generates a notification according to specific json data received!
 */

public class Receiver extends ParsePushBroadcastReceiver {
    /**
     * Log tag, used only when the payload cannot be parsed as JSON or a field it expects is
     * missing.
     */
    private static final String TAG = "Receiver";
    /**
     * Shared by every builder and by the picture task; most builders look it up again from their
     * own context, but the four-argument generateNotificationunblock uses the value onPushReceive
     * stored at its start.
     */
    static NotificationManager notifyMgr = null;
    /**
     * App name from resources, read again on each push and used as the title of most
     * notifications.
     */
    String app;
    /**
     * Singleton handler fetched on each push; each branch that touches it ends with db.closed(),
     * whether or not the push was meant for this user.
     */
    DatabaseHandler db;
    /**
     * contactName1 is written by getContactName1 as a side effect and read straight after that
     * call; ime holds the device id or its fallback in the Reset1 branch; noti is the notification
     * text built by the current branch.
     */
    String contactName1 = null, ime, noti;
    /**
     * Stream slot written by both posting tasks; each closes it as soon as it has it, without
     * reading the body.
     */
    InputStream is = null;
    /**
     * Created again on each push from the application context; the emergency branch stores the
     * accepted emergency contact here.
     */
    PrefManager pref;
    /**
     * Looked up only in the Reset1 branch, to read the device id.
     */
    TelephonyManager telephonyManager;
    /**
     * Two Volley queues, each created lazily on first use: requestQueue serves addToRequestQueue
     * and requestQueue1 serves addToRequestQueue1.
     */
    RequestQueue requestQueue;
    RequestQueue requestQueue1;
    /**
     * Tag set on every Volley request queued by this class; the queue helpers fall back to "TAG"
     * if it is empty.
     */
    String tag_json_obj = "jobj_req";


    /**
     * Shows a notification that opens Loading with no extras, so tapping it only brings the app
     * forward. The title is passed in by the caller and is not the app name.
     */
    private static void generateNotificationstoptrack(Context context, String title, String message,
                                                      String number) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        // Keeping the low 28 bits of the clock gives an id from 0 to 0x0FFFFFFF, so the int is
        // never negative; e.g. millis 0x18F3A2B4C5D gives 0xA2B4C5D. The same value is both the
        // notification id and the PendingIntent request code, so pushes in different milliseconds
        // neither replace each other's notification nor overwrite each other's extras under
        // FLAG_UPDATE_CURRENT. Two pushes in the same millisecond share an id, and the later one
        // replaces the earlier. The value wraps every 2^28 ms, about 74.6 hours.
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, Loading.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent that already has this
        // request code; because the code comes from the clock, it almost always creates a new one.
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // PRIORITY_MAX with DEFAULT_ALL asks for a heads-up alert with sound, vibration and
        // lights, and auto-cancel removes the notification once it is tapped.
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Notification for an accepted emergency request; tapping it opens WidgetHelp with the message
     * under "Alert" and the title under "title".
     */
    private static void generateNotificationAcceptEmergency(Context context, String title, String message, String Number, String objid) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // CLEAR_TOP with SINGLE_TOP means that if WidgetHelp is already on top of its task, it
        // receives the new intent instead of being stacked again.
        Intent notificationIntent = new Intent(context, WidgetHelp.class);
        notificationIntent.putExtra("Alert", message);
        notificationIntent.putExtra("title", title);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);

        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Notification for an incoming tracking request. It opens AcceptDeny with "push", "title",
     * "Number" and "ObjId", the same keys the tracker branches put on the intent they start
     * directly, so AcceptDeny gets the same data either way.
     */
    private static void generateNotificationAccpt(Context context, String title, String message, String number, String objId) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, AcceptDeny.class);
        notificationIntent.putExtra("push", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("Number", number);
        notificationIntent.putExtra("ObjId", objId);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Notification that opens TracingMap. The sender number goes under "Map" and the object id
     * under "objid"; both keys are lower or mixed case exactly as TracingMap must read them.
     */
    private static void generateNotificationMap(Context context, String title, String message, String Number, String objId) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, TracingMap.class);
        notificationIntent.putExtra("Alert", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("Map", Number);

        notificationIntent.putExtra("objid", objId);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Notification that opens TraceActivity. The sender number is sent under the key "name", not
     * "Number", and the object id under "objid".
     */
    private static void generateNotificationTrack(Context context, String title, String message, String Number, String objId) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, TraceActivity.class);
        notificationIntent.putExtra("Alert", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("objid", objId);
        notificationIntent.putExtra("name", Number);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Notification for a block event; it opens Loading with the message, title and object id under
     * "Alert", "title" and "objId".
     */
    private static void generateNotificationdenied(Context context, String title, String message, String objId) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, Loading.class);
        notificationIntent.putExtra("Alert", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("objId", objId);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Same target and extras as the block notification; UnBlock1 and StopMap1 use this overload.
     * It relies on notifyMgr already being set, which onPushReceive does before any branch runs.
     */
    private static void generateNotificationunblock(Context context, String title, String message, String objId) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, Loading.class);
        notificationIntent.putExtra("Alert", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("objId", objId);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Overload with no extras and its own notifyMgr lookup; only the denied1 branch calls it,
     * because that push carries no object id.
     */
    private static void generateNotificationunblock(Context context, String title, String message) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, Loading.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Notification for a new chat message. It opens UserList1 with the message, title, object id
     * and sender number, so the list can open on that conversation.
     */
    private static void generateNotificationMessage(Context context, String title, String message, String Number, String objId) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, UserList1.class);
        notificationIntent.putExtra("Alert", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("objId", objId);
        notificationIntent.putExtra("Number", Number);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Notification for an emergency-contact request. It opens AcceptDeny with "push", "title" and
     * "Number", but with no "ObjId", unlike the tracking request.
     */
    private static void generateNotificationEmergency(Context context, String title, String message, String Number) {
        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, AcceptDeny.class);
        notificationIntent.putExtra("push", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("Number", Number);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Notification for an update push. Tapping it opens the app's own store listing, and
     * BigTextStyle lets long release text expand in the shade.
     */
    private static void generateNotificationUpdates(Context context, String title, String message) {

        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        // A market: URI with the package id opens the store listing for this app; NEW_TASK is
        // added because the activity is launched from outside any task of the app.
        notificationIntent.setData(Uri.parse("market://details?id=" + "org.drarevio.application"));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Flags 0 means that a PendingIntent with a matching request code and intent is reused as
        // it is; the clock-based code keeps each one distinct.
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId, notificationIntent, 0);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Title and text are set both in the big style and on the builder, so the collapsed and
        // expanded views show the same content.
        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.setBigContentTitle(title);
        notiStyle.bigText(message);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setStyle(notiStyle).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(R.drawable.ch).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);

        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Parameters come in the order (message, title), the reverse of the other builders; callers
     * pass the joined-contact text first and the title second. Tapping opens BeginningActivity.
     */
    private static void generateNotificationNewContact(Context context, String message, String title) {

        int icon = R.drawable.ch;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, BeginningActivity.class);
        notificationIntent.putExtra("Alert", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(icon).setLargeIcon(bm).setContentTitle(title).setContentText(message).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());

    }

    /**
     * Runs for every push Parse delivers. It rebuilds per-push state, then dispatches on payload
     * values; a JSONException from any missing field is caught once at the end and stops the whole
     * payload, including keys not yet visited.
     */
    @Override
    protected void onPushReceive(Context context, Intent intent) {

        // These fields are set again on every push, so nothing from an earlier push is carried
        // over except contactName1, and getContactName1 resets that before each lookup.
        app = context.getResources().getString(R.string.app_name);
        db = DatabaseHandler.getInstance(context.getApplicationContext());
        pref = new PrefManager(context.getApplicationContext());
        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Parse puts the custom JSON payload under the "com.parse.Data" extra; the dispatch
            // below works only on this object.
            JSONObject json = new JSONObject(intent.getExtras().getString(
                    "com.parse.Data"));
            // Dispatch goes by value, not by key, so any key whose string value equals a type name
            // triggers that branch; a payload with two such values would run two branches in key
            // order.
            Iterator<String> itr = json.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                String value = null;
                // getString turns non-string values into their text form, so numbers and arrays
                // can be compared here too; only exact, case-sensitive matches pick a branch.
                value = json.getString(key);
                // With no logged-in Parse user, every value is skipped and the push has no effect.
                if (ParseUser.getCurrentUser() != null) {

                    // Incoming tracking request. The text starts with the sender's contact name
                    // when the address book has one, and otherwise with the raw number.
                    if (value.equals("tracker")) {
                        String objid = json.getString("objID");
                        String text = context.getString(R.string.allows_you_to_track);
                        String Number = json.getString("number");
                        Intent pushIntent = new Intent(context,
                                AcceptDeny.class);
                        String peopleNumber = json.getString("people_number");
                        getContactName1(context, Number);
                        if (contactName1 != null) {
                            noti = contactName1 + " " + text;
                        } else {
                            noti = Number + " " + text;
                        }


                        pushIntent.putExtra("push", text);
                        pushIntent.putExtra("Number", Number);
                        pushIntent.putExtra("ObjId", objid);
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Acts only when the push is addressed to this user. It makes sure a
                        // per-peer table named "A" plus the number exists, e.g. "A5551234567",
                        // then both posts a notification and opens AcceptDeny at once.
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            db.createDynamicDatabase("A" + Number);
                            generateNotificationAccpt(context, app,
                                    noti, Number, objid);

                            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK,
                            // which is set on pushIntent above.
                            context.getApplicationContext().startActivity(pushIntent);

                        }
                        db.closed();
                    } else if (value.equals("tracking1")) {
                        String objid = json.getString("objID");
                        String text = context.getString(R.string.want_to_track_your_location);
                        String Number = json.getString("number");
                        Intent pushIntent = new Intent(context,
                                AcceptDeny.class);

                        getContactName1(context, Number);
                        if (contactName1 != null) {
                            noti = contactName1 + " " + text;
                        } else {
                            noti = Number + " " + text;

                        }
                        String peopleNumber = json.getString("people_number");
                        // Example: ["5551112222","5553334444"] becomes "5551112222","5553334444",
                        // which is longer than 12 and has a comma, so it is split into two numbers
                        // with their quotes removed. A single quoted ten-character entry is
                        // exactly 12 characters long and takes the else branch as one number. A
                        // string longer than 12 with no comma adds nothing, and only the raw
                        // equality test below can then match.
                        String ne = json.getString("people_number").replaceAll("\\[", "").replaceAll("\\]", "");
                        ArrayList<String> peopleNumbers;

                        peopleNumbers = new ArrayList<>();
                        if (ne.length() > 12) {
                            if (ne.contains(",")) {

                                String[] separated = ne.split(",");

                                for (int i = 0; i < separated.length; i++) {
                                    peopleNumbers.add(separated[i].trim().replace("\"", "").trim());
                                }
                            }
                        } else {
                            peopleNumbers.add(ne.trim().replace("\"", ""));
                        }

                        pushIntent.putExtra("push", text);
                        pushIntent.putExtra("Number", Number);
                        pushIntent.putExtra("ObjId", objid);
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The user matches if the username is in the parsed list or equals the raw
                        // people_number text, which covers payloads that send a plain number
                        // instead of an array.
                        if (peopleNumbers.contains(ParseUser.getCurrentUser().getUsername()) || peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            db.createDynamicDatabase("A" + Number);
                            generateNotificationAccpt(context, app, noti, Number, objid);
                            context.getApplicationContext().startActivity(pushIntent);

                        }

                        db.closed();
                    } else if (value.equals("accepttrack1")) {
                        String Number = json.getString("number");
                        String objid = json.getString("objID");
                        String text = context.getString(R.string.accept);
                        getContactName1(context, Number);
                        if (contactName1 != null) {
                            noti = contactName1 + " " + text;
                        } else {
                            noti = Number + " " + text;

                        }
                        String peopleNumber = json.getString("people_number");
                        Intent pushIntent = new Intent(context,
                                TracingMap.class);
                        // Separate address-book query that matches any phone row whose data1
                        // contains the number as a substring. It takes the first row's display
                        // name, or the number when no row matches.
                        String selection = "data1 like ?";
                        String[] selectionArgs = new String[]{"%" + Number + "%"};
                        Cursor c = null;
                        String ret = "";
                        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                        c = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                projection, selection, selectionArgs, null);
                        if (c.moveToFirst()) {
                            ret = c.getString(0);
                        } else {
                            ret = Number;
                        }

                        c.close();
                        String s1 = ret + " " + text;

                        pushIntent.putExtra("Map", Number);
                        pushIntent.putExtra("objid", objid);
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Only the addressed user gets the peer table, the map notification and
                        // the immediate TracingMap launch.
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            db.createDynamicDatabase("A" + Number);
                            generateNotificationMap(context, app,
                                    noti, Number, objid);

                            context.getApplicationContext().startActivity(pushIntent);
                        }
                        db.closed();
                    } else if (value.equals("acceptmap1")) {
                        Intent pushIntent = new Intent(context,
                                TraceActivity.class);
                        String objid = json.getString("objID");
                        String text = context.getString(R.string.accept);
                        String Number = json.getString("number");
                        getContactName1(context, Number);

                        if (contactName1 != null) {

                            noti = contactName1 + " " + text;
                        } else {

                            noti = Number + " " + text;

                        }
                        String peopleNumber = json.getString("people_number");
                        // TraceActivity started directly gets only "objid"; the notification's
                        // intent also carries the message, title and number.
                        pushIntent.putExtra("objid", objid);
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            db.createDynamicDatabase("A" + Number);
                            db.addContactparse(new Contacts(Number));
                            generateNotificationTrack(context, app,
                                    noti, Number, objid);

                            context.getApplicationContext().startActivity(pushIntent);
                        }
                        db.closed();
                    } else if (value.equals("message1")) {
                        String text = context.getString(R.string.message1);
                        String message = json.getString("Mess");
                        String peopleNumber = json.getString("people_number");
                        String Number = json.getString("number");
                        String objid = json.getString("objID");

                        getContactName1(context, Number);
                        if (contactName1 != null) {
                            noti = text + " " + contactName1;

                        } else {
                            noti = text + " " + Number;
                        }
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            // Records the sender as a receiver, then replaces the sender's
                            // message-list entry (remove, then add) so there is one row per
                            // sender, stamped with the display-format time.
                            db.addReceiver(new Contacts(Number));
                            SimpleDateFormat isoFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");
                            Date date = new Date();
                            String d = isoFormat.format(date);
                            db.removeMessageList(Number);
                            if (contactName1 != null) {
                                db.addMessageList(new MessageListInfo(contactName1, Number, "true", d, objid));
                            } else if (contactName1 == null) {
                                db.addMessageList(new MessageListInfo(Number, Number, "true", d, objid));
                                db.addData(new Info(Number, objid, "true", Number));
                                db.addNumbers(new Info(Number, objid, "true", Number));
                            }
                            // The message row uses a sortable yyyy-MM-dd HH:mm:ss stamp, unlike
                            // the display format used for the list entry above.
                            SimpleDateFormat isoFormatt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date datee = new Date();
                            String dd = isoFormatt.format(datee);
                            db.createDynamicDatabase("A" + Number);
                            // The message goes into the sender's own "A" plus number table, with
                            // the sender number as from and the current username as to.
                            db.addMessageData(new MessageData(message, Number, ParseUser.getCurrentUser().getUsername(), dd), "A" + Number);
                            generateNotificationMessage(context, app,
                                    noti, Number, objid);
                        }
                        db.closed();
                    } else if (value.equals("block1")) {
                        String text = context.getString(R.string.blocknoti);
                        String Number = json.getString("number");
                        String objid = json.getString("objID");
                        getContactName1(context, Number);
                        if (contactName1 != null) {

                            noti = contactName1 + " " + text;
                        } else {

                            noti = Number + " " + text;

                        }
                        String peopleNumber = json.getString("people_number");
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {


                            new onaddingblocked().execute(Number);
                            db.createDynamicDatabase("A" + Number);
                            generateNotificationdenied(context, app,
                                    noti, objid);
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "EEEE, MMM dd, yyyy HH:mm:ss a");
                            Date date = new Date();
                            String d = dateFormat.format(date);
                            // Walks every message-list row and keeps the object id and name of the
                            // last row whose number matches, ignoring case. Both stay null if the
                            // sender has no conversation.
                            List<MessageListInfo> rows = db.getMessageList();

                            String objectId1 = null;
                            String Name = null;
                            for (MessageListInfo cn : rows) {
                                if (cn.getPhoneNumber().equalsIgnoreCase(Number)) {
                                    objectId1 = cn.getObjectid();
                                    Name = cn.getName();

                                }
                            }
                            // After the blocked entry is saved, the sender is removed from the
                            // all-contacts, get-track and to-track tables, in that order.
                            db.addblocked(new DatabaseInfo(Number, Name, objectId1, d));
                            db.removeall(Number);
                            db.removeGetTrack(Number);
                            db.removeToTrack(Number);
                        }
                        db.closed();
                    } else if (value.equals("stoptrack1")) {
                        String text = context.getString(R.string.stopTrace);
                        String Number = json.getString("number");
                        getContactName1(context, Number);
                        if (contactName1 != null) {

                            noti = contactName1 + " " + text;
                        } else {

                            noti = Number + " " + text;
                        }
                        String peopleNumber = json.getString("people_number");

                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            generateNotificationstoptrack(context, "Drarevio",
                                    noti, Number);
                        }
                        db.closed();
                    } else if (value.equals("UnBlock1")) {
                        String text = context.getString(R.string.UnBlock);
                        String Number = json.getString("number");
                        String objId = json.getString("objID");
                        getContactName1(context, Number);
                        if (contactName1 != null) {

                            noti = contactName1 + " " + text;
                        } else {

                            noti = Number + " " + text;

                        }
                        String peopleNumber = json.getString("people_number");
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {

                            generateNotificationunblock(context, app,
                                    noti, objId);

                            db.removeBlocked(Number);
                            new remove().execute(Number);
                            // contactName1 is null here when the number is not in the address
                            // book, so the contact is stored without a name.
                            db.addall(new Contacts(contactName1, Number));
                        }
                        db.closed();
                    } else if (value.equals("denied1")) {
                        String text = context.getString(R.string.deny);
                        String Number = json.getString("number");
                        getContactName1(context, Number);
                        if (contactName1 != null) {

                            noti = contactName1 + " " + text;
                        } else {

                            noti = Number + " " + text;

                        }
                        String peopleNumber = json.getString("people_number");
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {

                            generateNotificationunblock(context, app,
                                    noti);
                        }
                        db.closed();
                    } else if (value.equals("StopMap1")) {
                        String text = context.getString(R.string.stopTrack);
                        String Number = json.getString("number");
                        String objId = json.getString("objID");
                        getContactName1(context, Number);
                        if (contactName1 != null) {

                            noti = contactName1 + " " + text;
                        } else {

                            noti = Number + " " + text;

                        }
                        String peopleNumber = json.getString("people_number");
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            db.createDynamicDatabase("A" + Number);
                            generateNotificationunblock(context, app,
                                    noti, objId);
                        }
                        db.closed();
                    } else if (value.equals("ImagePicture")) {
                        String text = json.getString("message");
                        String imageUrl = json.getString("url");
                        String appName = json.getString("appName");
                        Date alsoNow = Calendar.getInstance().getTime();
                        // Per-installation counter of picture pushes with its last time. When
                        // absent it is set to 0; otherwise the stored value plus one is saved,
                        // e.g. 4 becomes 5. saveEventually queues the save until the device is
                        // online.
                        if (!Objects.equals(ParseInstallation.getCurrentInstallation().get("ITextN"), null)) {
                            int n = Integer.parseInt(ParseInstallation.getCurrentInstallation().
                                    get("ITextN").toString());
                            int count = n + 1;
                            ParseInstallation.getCurrentInstallation().put("itdate", alsoNow);
                            ParseInstallation.getCurrentInstallation().put("ITextN", count);
                            ParseInstallation.getCurrentInstallation().saveEventually();
                        } else {
                            ParseInstallation.getCurrentInstallation().put("itdate", alsoNow);
                            ParseInstallation.getCurrentInstallation().put("ITextN", 0);
                            ParseInstallation.getCurrentInstallation().saveEventually();
                        }
                        // The image is downloaded on a background thread; the notification is
                        // posted when that finishes, after this method has returned.
                        new generatePictureStyleNotification(context, appName, text, imageUrl).execute();
                        db.closed();
                    } else if (value.equals("BigText")) {
                        String text = json.getString("message");
                        Date alsoNow = Calendar.getInstance().getTime();
                        String appName = json.getString("appName");
                        if (!Objects.equals(ParseInstallation.getCurrentInstallation().get("TextN"), null)) {
                            int n = Integer.parseInt(ParseInstallation.getCurrentInstallation().
                                    get("TextN").toString());
                            int count = n + 1;
                            ParseInstallation.getCurrentInstallation().put("tdate", alsoNow);
                            ParseInstallation.getCurrentInstallation().put("TextN", count);
                            ParseInstallation.getCurrentInstallation().saveEventually();
                        } else {
                            ParseInstallation.getCurrentInstallation().put("tdate", alsoNow);
                            ParseInstallation.getCurrentInstallation().put("TextN", 0);
                            ParseInstallation.getCurrentInstallation().saveEventually();
                        }
                        setBigTextStyleNotification(context, appName, text);
                        db.closed();
                    } else if (value.equals("Update")) {
                        String appName = json.getString("appName");
                        String message = json.getString("message");
                        Date alsoNow = Calendar.getInstance().getTime();
                        if (!Objects.equals(ParseInstallation.getCurrentInstallation().get("UpdateN"), null)) {
                            int n = Integer.parseInt(ParseInstallation.getCurrentInstallation().
                                    get("UpdateN").toString());
                            int count = n + 1;
                            ParseInstallation.getCurrentInstallation().put("udate", alsoNow);
                            ParseInstallation.getCurrentInstallation().put("UpdateN", count);
                            ParseInstallation.getCurrentInstallation().saveEventually();
                        } else {
                            ParseInstallation.getCurrentInstallation().put("udate", alsoNow);
                            ParseInstallation.getCurrentInstallation().put("UpdateN", 0);
                            ParseInstallation.getCurrentInstallation().saveEventually();
                        }
                        db.closed();
                        generateNotificationUpdates(context, appName, message);
                    } else if (value.equals("acceptemergency1")) {


                        String Number = json.getString("number");
                        String objid = json.getString("objID");
                        String text = "Accepted your emergency request";
                        String peopleNumber = json.getString("people_number");
                        Intent pushIntent = new Intent(context,
                                WidgetHelp.class);

                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            db.createDynamicDatabase("A" + Number);
                            pref.setemergencynumber(Number);
                            context.startActivity(pushIntent);
                            pref.setemergencyobjectId(objid);
                            ParseUser.getCurrentUser().put("Emergency", Number);
                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                }
                            });
                            getContactName1(context, Number);
                            if (contactName1 != null) {

                                noti = contactName1 + " " + text;
                                String sub = null;
                                // The widget label is the first six characters plus "...", e.g.
                                // "Alexandra" gives "Alexan..." and "Ann" gives "Ann...".
                                if (contactName1.length() > 6) {
                                    sub = contactName1.substring(0, 6);

                                } else {
                                    sub = contactName1;

                                }


                                updateWidgetPictureAndButtonListener(context, sub + "...");
                            } else {

                                noti = Number + " " + text;
                                // Needs a Number of at least six characters; a shorter one makes
                                // substring throw StringIndexOutOfBoundsException, which the
                                // JSONException handler does not catch.
                                String sub = Number.substring(0, 6);
                                updateWidgetPictureAndButtonListener(context, sub + "...");

                            }

                            generateNotificationAcceptEmergency(context, app,
                                    noti, Number, objid);

                        }
                        db.closed();
                    } else if (value.equals("emergency1")) {

                        String Number = json.getString("number");
                        getContactName1(context, Number);
                        if (contactName1 != null) {
                            noti = contactName1 + " " + context.getResources().getString(R.string.I_want_to_make_you_my_emergency_contact_in_the_Drarevio_app);

                        } else {
                            noti = Number + " " + context.getResources().getString(R.string.I_want_to_make_you_my_emergency_contact_in_the_Drarevio_app);

                        }


                        String peopleNumber = json.getString("people_number");
                        Intent pushIntent = new Intent(context,
                                AcceptDeny.class);
                        pushIntent.putExtra("Number", Number);
                        pushIntent.putExtra("push", noti);
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            db.createDynamicDatabase("A" + Number);
                            generateNotificationEmergency(context, app,
                                    noti, Number);
                            context.getApplicationContext().startActivity(pushIntent);
                        }

                        db.closed();
                    } else if (value.equals("EmergencyNeeded1")) {


                        String Number = json.getString("number");
                        String objId = json.getString("objID");
                        getContactName1(context, Number);
                        if (contactName1 != null) {
                            noti = contactName1 + " " + context.getResources().getString(R.string.help_needed);

                        } else {
                            noti = Number + " " + context.getResources().getString(R.string.help_needed);

                        }
                        String peopleNumber = json.getString("people_number");
                        Intent pushIntent = new Intent(context,
                                TracingMap.class);
                        pushIntent.putExtra("Map", Number);
                        pushIntent.putExtra("push", noti);
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername())) {
                            db.createDynamicDatabase("A" + Number);
                            generateNotificationMap(context, app,
                                    noti, Number, objId);

                            context.getApplicationContext().startActivity(pushIntent);

                        }
                        db.closed();
                    } else if (value.equals("Reset1")) {


                        String imei = json.getString("imei");
                        String alert = json.getString("alert");
                        String email = json.getString("email");
                        String number = json.getString("number");

                        telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);

                        String peopleNumber = json.getString("people_number");

                        String date = json.getString("date");

                        String mobile = json.getString("mobile");
                        // getDeviceId needs the phone-state permission. When it returns null a
                        // fixed fallback id is used and a toast asks the user to check the
                        // permission.
                        if (telephonyManager.getDeviceId() != null) {
                            ime = telephonyManager.getDeviceId();


                        } else {
                            ime = "283928";
                            Toast toast = Toast.makeText(context, "IMEI Is Invalid Or Please Check th Permission Is Granted ", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        if (ParseUser.getCurrentUser() != null) {
                            if (peopleNumber.equals(ParseUser.getCurrentUser().getUsername()) && !imei.equals(ime)) {

                                ParseUser.getCurrentUser();
                                // Reverify starts only after the logout callback reports success;
                                // on failure nothing more happens.
                                ParseUser.logOutInBackground(new LogOutCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Intent pushIntent = new Intent(context,
                                                    Reverify.class);
                                            pushIntent.putExtra("imei", imei);
                                            pushIntent.putExtra(context.getString(R.string.message), alert);
                                            pushIntent.putExtra("mobile", mobile);
                                            pushIntent.putExtra("date", date);
                                            pushIntent.putExtra("number", number);
                                            pushIntent.putExtra("email", email);
                                            pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            context.getApplicationContext()
                                                    .startActivity(pushIntent);
                                        }
                                    }
                                });
                            }
                            db.closed();
                        }
                    } else if (value.equals("ContactNotify")) {
                        String contact = json.getString("contact");
                        ArrayList<String> number = new ArrayList<String>();
                        String loginNumber = ParseUser.getCurrentUser().getUsername();

                        if (!loginNumber.equals(contact)) {
                            // Collects every stored contact number; if the joined number is
                            // already stored, a notification is posted with the address-book name
                            // or, failing that, the number.
                            List<Contacts> rows = db.getAllContacts();
                            for (Contacts cn : rows) {
                                String log = cn.getperson_number();
                                number.add(log);
                            }


                            if (number.contains(contact)) {
                                String name;
                                if (getContactName1(context, contact) == null) {
                                    name = contact;
                                } else {
                                    name = getContactName1(context, contact);
                                }
                                String message = name + " Has Joined Drarevio";
                                generateNotificationNewContact(context, message, "Drarevio");
                            } else {

                                // Otherwise the whole address book is scanned; checkAllContacts
                                // also stores the contact when it finds a match, and only then is
                                // a notification posted.
                                if (checkAllContacts(context, contact)) {
                                    String name = getContactName1(context, contact);
                                    if (name == null || name.equals("")) {
                                        name = contact;
                                    }
                                    String message = name + " Has Joined Drarevio";
                                    generateNotificationNewContact(context, message, "Drarevio");

                                }
                            }

                        }

                    }


                }

            }
        } catch (JSONException e) {
            // Reached when the payload is not valid JSON or a branch asks for a field that is
            // missing; no notification is shown for the rest of the payload.
            Log.d(TAG, "JSONException: " + e.getMessage());
        }

    }

    /**
     * Looks for the number in the phone's address book, comparing by last ten digits, and stores
     * the first match as a contact. Returns false for an empty or missing cursor or when nothing
     * matches.
     */
    Boolean checkAllContacts(Context mContext, String contact) {
        Boolean isPresent = false;

        Cursor phones;
        ArrayList<String> number = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();
        String lastName = "a", lastNumber = "a";
        // A null projection returns all phone columns; sorting by display name ascending sets the
        // order in which matches are found.
        phones = mContext
                .getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        null,
                        null,
                        ContactsContract.Contacts.DISPLAY_NAME
                                + " ASC");

        if (phones == null || phones.getCount() == 0) {
            if (phones != null) phones.close();
        } else {
            while (phones.moveToNext()) {
                String contact_name, contact_number;
                contact_number = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


                contact_name = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String num = contact_number;
                // Keeps only digits and then at most the last ten, e.g. "+1 (555) 123-4567"
                // becomes "15551234567" and then "5551234567". Shorter numbers are kept whole, so
                // contact must already be in this ten-digit form to match.
                String output = num.replaceAll("[^0-9]", "");
                String lastTenDigits;

                // keep only the last ten digits of the number
                if (output.length() == 10) {
                    lastTenDigits = output;
                } else {
                    if (output.length() >= 10) {
                        lastTenDigits = output.substring(output.length() - 10);
                    } else {
                        lastTenDigits = output;
                    }
                }
                if (!lastTenDigits.equals(lastNumber) && !contact_name.equals(lastName)) {
                    lastName = contact_name;
                    lastNumber = lastTenDigits;
                } else if (!lastTenDigits.equals(lastNumber) && contact_name.equals(lastName)) {
                    lastName = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    lastNumber = lastTenDigits;
                }

                // The name and number lists get one entry per phone row, so the same index in both
                // refers to the same row.
                name.add(contact_name);
                number.add(lastTenDigits);
            }

            // indexOf returns the first row with this number; its name from the parallel list is
            // stored with the number through addContact.
            if (number.contains(contact)) {
                isPresent = true;
                int position = number.indexOf(contact);
                db.addContact(new Contacts(name.get(position), contact));
            }
            phones.close();
        }


        return isPresent;
    }

    /**
     * Expandable text notification for broadcasts. Tapping it opens BeginningActivity; id and
     * request code come from the clock as in the other builders.
     */
    void setBigTextStyleNotification(Context context, String title, String Bigtext) {


        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ch);
        final int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, BeginningActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, iUniqueId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.setBigContentTitle(title);
        notiStyle.bigText(Bigtext);
        builder.setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setStyle(notiStyle).setColor(context.getResources().getColor(R.color.statusyellow)).setSmallIcon(R.drawable.ch).setLargeIcon(bm).setContentTitle(title).setContentText(Bigtext).setAutoCancel(true).setContentIntent(intent)
                .setAutoCancel(true);


        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(iUniqueId, builder.build());
    }

    /**
     * Resolves a phone number to a display name through PhoneLookup, which matches numbers in the
     * way the contacts provider defines. The result is returned and also left in contactName1,
     * which callers read directly.
     */
    public String getContactName1(Context context, final String listString) {
        // Reset first so that a name found for an earlier number cannot be read for this one.
        contactName1 = null;
        ContentResolver cr = context.getContentResolver();

        // The number is URI-encoded before it is appended, so characters such as '+' or '#' do not
        // break the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(listString));

        Cursor cursor = cr.query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // A null cursor and no matching row both give null. A matching row whose name is null
        // gives the number itself.
        if (cursor == null) {
            return null;
        } else {
            if (cursor.moveToFirst()) {
                contactName1 = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                if (contactName1 == null) {
                    contactName1 = listString;
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactName1;
    }

    /**
     * Puts the given text into the widget layout's action text and pushes that RemoteViews to
     * every widget instance through Widget.pushWidgetUpdate.
     */
    private void updateWidgetPictureAndButtonListener(Context Mcontext, String name) {
        RemoteViews remoteViews = new RemoteViews(Mcontext.getPackageName(), R.layout.activity_widget);
        remoteViews.setTextViewText(R.id.actiontext, name);
        Widget.pushWidgetUpdate(Mcontext.getApplicationContext(), remoteViews);
    }


    /**
     * Downloads the picture for an image broadcast off the main thread, then posts a big-picture
     * notification on the main thread. The notification id is taken from the clock when the task
     * is created.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title, message, imageUrl;
        int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl) {
            super();
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        /**
         * The execute arguments are not read; the URL comes from the constructor. Any malformed
         * URL or I/O failure is logged and gives null.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            InputStream in;
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                // decodeStream also gives null when the bytes are not an image, so onPostExecute
                // must accept a null bitmap.
                return BitmapFactory.decodeStream(in);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread once the download ends, whether or not it succeeded; the
         * downloaded bitmap becomes the expanded picture and the app icon stays the large icon.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Intent intent = new Intent(this.mContext, BeginningActivity.class);
            // Request code 100 is the same for every picture notification, and FLAG_ONE_SHOT lets
            // the PendingIntent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_ONE_SHOT);

            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ch);
            /* Expandable big picture style notification */
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.
                    setContentIntent(pendingIntent).
                    setContentTitle(title).
                    setPriority(Notification.PRIORITY_MAX).
                    setDefaults(Notification.DEFAULT_ALL).
                    setContentText(message).
                    setColor(mContext.getResources().
                            getColor(R.color.statusyellow)).
                    setSmallIcon(R.drawable.ch).
                    setLargeIcon(bm).
                    setStyle(new android.support.v4.app.NotificationCompat.BigPictureStyle().
                            setSummaryText(message).
                            bigPicture(result)).
                    build();

            notifyMgr = (NotificationManager)
                    mContext.
                            getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.notify(iUniqueId, builder.build());
        }
    }

    /**
     * Posts a number to the server's blocked-list endpoint with Volley through the first queue.
     * The server table name is "blocked" plus the username, e.g. "blocked5551112222". Listeners
     * ignore both success and failure.
     */
    private void onAddingBlocked(Context c, final String s) {

        String url = "https://backend.example/Blocked.php";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Volley calls getParams when it sends the request, so the current user is read at
            // that moment, not when the request is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String number = s;
                params.put("number", number);

                params.put("tablename", "blocked" + ParseUser.getCurrentUser().getUsername());

                return params;
            }
        };
        try {
            addToRequestQueue(stringRequest, tag_json_obj, c);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Created on first use from the application context, so the queue does not hold a reference to
     * the receiver's context.
     */
    public RequestQueue getRequestQueue(Context cnx) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(cnx.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Tags the request so it can be cancelled by tag later; a null or empty tag becomes "TAG".
     */
    public <T> void addToRequestQueue(Request<T> req, String tag, Context cx) {
        req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
        getRequestQueue(cx).add(req);
    }
    /**
     * Background form POST that deletes the number from this user's server blocked table.
     * params[0] must be the number; UnBlock1 passes it through execute.
     */
    class remove extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String number;
                ArrayList<NameValuePair> nameValue = new ArrayList<NameValuePair>();
                String s = params[0];
                number = s;
                nameValue.add(new BasicNameValuePair("number", number));
                nameValue.add(new BasicNameValuePair("tablename", "blocked" + ParseUser.getCurrentUser().getUsername()));
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/DeletedBlocked.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValue));

                // The response body is opened and closed without being read, so only transport
                // errors are seen; they are logged and the task returns null.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                is = entity.getContent();
                is.close();
                Log.e("log_tag", "connection success ");
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocol", "Log_Tag");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Log_Tag", "IOException");
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Volley version of the delete request. It sends the same number and table fields to the
     * delete endpoint, using the second queue.
     */
    private void removingBlock(Context cx, final String sending) {


        String url = "https://backend.example/DeletedBlocked.php";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String number = sending;
                params.put("number", number);

                params.put("tablename", "blocked" + ParseUser.getCurrentUser().getUsername());

                return params;
            }
        };
        try {
            addToRequestQueue1(stringRequest, tag_json_obj, cx);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Same lazy creation as getRequestQueue, but with its own queue field.
     */
    public RequestQueue getRequestQueue1(Context cnx) {
        if (requestQueue1 == null) {
            requestQueue1 = Volley.newRequestQueue(cnx.getApplicationContext());
        }
        return requestQueue1;
    }

    /**
     * Same tag fallback as addToRequestQueue; requests go to the second queue.
     */
    public <T> void addToRequestQueue1(Request<T> req, String tag, Context cx) {
        req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
        getRequestQueue1(cx).add(req);
    }

    /**
     * Background form POST that adds the number to this user's server blocked table. block1 starts
     * it with the sender number as params[0].
     */
    class onaddingblocked extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String number;
                ArrayList<NameValuePair> nameValue = new ArrayList<NameValuePair>();
                String s = params[0];
                number = s;
                nameValue.add(new BasicNameValuePair("number", number));
                nameValue.add(new BasicNameValuePair("tablename", "blocked" + ParseUser.getCurrentUser().getUsername()));
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/Blocked.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValue));

                // As in the delete task, the response is only opened and closed; failures are
                // logged and the task returns null.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                is = entity.getContent();
                is.close();
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocol", "Log_Tag");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Log_Tag", "IOException");
                e.printStackTrace();
            }
            return null;
        }

    }
}
