/*
 * Periodically sends this device's position, speed, battery level and signal label to a server on
 * behalf of a list of contact numbers read from the local database, while showing those contacts
 * in a checkable list. onCreate loads the numbers, drops duplicates and resolves display names,
 * then schedules MyTimerTask every two seconds. Each tick runs updateLocation on the UI thread; it
 * picks a GPS or network fix, fills the shared LATITUDE, LONGITUDE, Speed, Battery and setSignal
 * fields and calls registerUser to post them. mysql and displayList are kept index-aligned, remove
 * holds the numbers ticked in the list, and a null static timer means tracking has stopped. The
 * menu stops tracking for some or all numbers, sending a StopTrack1 cloud call per number and a
 * delete request for the user.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceActivity extends ActionBarActivity {

    boolean isRunning;
    ListView list;
    UserAdapter adp;
    Toolbar toolbar;
    String objectId, destroy;
    String log, Battery, Speed, setSignal, LATITUDE, LONGITUDE;
    /**
     * Number of position posts since the last successful response; registerUser warns once when it
     * reaches 10.
     */
    int netCount = 0;
    InputStream is = null;
    /**
     * Freshness window of 60000 ms used when checking whether a provider's fix is recent.
     */
    long expiremilis = 60000;
    /**
     * locCheck is set when any location provider is enabled; getlocation makes sure the first
     * single-shot location request is made only once.
     */
    Boolean locCheck = false, getlocation = false;
    boolean checkTime = false, error = false;
    /**
     * Starts at 2 so that only the first timer tick posts the ongoing notification; updateLocation
     * then sets it to 1.
     */
    int open = 2;
    /**
     * Failed-fix counter; when it reaches 10, updateLocation requests a new single-shot fix and
     * resets it to 0.
     */
    Integer count = 0;
    /**
     * Parallel lists: displayList.get(i) is the label shown for the number at mysql.get(i), and
     * the row click handler relies on that alignment.
     */
    public ArrayList<String> mysql, displayList;
    /**
     * Result slot written by getContactName1; it is reset to null on each call, and callers read
     * this field instead of the return value.
     */
    static String contactName1 = null;
    DatabaseHandler db;
    Netwrk ntwrk;
    GPS gps;
    /**
     * Last fix delivered by the single-shot provider; it is written asynchronously, so it may be
     * null or old when read.
     */
    Location singleUpdate;
    PrefManager pref;
    /**
     * Percentage thresholds used by getSignalLevelString; a level must be strictly above a
     * threshold to get the higher label.
     */
    private static final int WEAK_LEVEL = 0;
    private static final int MODERATE_LEVEL = 25;
    private static final int GOOD_LEVEL = 50;
    private static final int EXCELLENT_LEVEL = 75;
    /**
     * Numbers ticked in the list for stopping; it is kept free of duplicates in insertion order.
     */
    ArrayList<String> remove;
    /**
     * Static, so a null value is the stop signal checked by every queued timer tick.
     */
    private static Timer timer;
    MyTimerTask myTimerTask;
    /**
     * Notification id 0 is used for the ongoing tracking notice, both when it is posted and when
     * it is cancelled.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Style codes passed to CreateNotification; only BIG_TEXT_STYLE builds real content.
     */
    private static final int NORMAL = 0;
    private static final int BIG_TEXT_STYLE = 1;
    /**
     * Identity sent as the "Users" parameter: the Parse username when a user is logged in,
     * otherwise the number stored in preferences.
     */
    String user;
    /**
     * requestQueue carries position posts and is cancelled by tag on stop; requestQueue1 carries
     * deletingData's request.
     */
    RequestQueue requestQueue, requestQueue1;
    private String tag_json_obj = "jobj_req";

    /**
     * Turns each ASU signal report into a Weak/Moderate/Good/Excellent label stored in setSignal
     * for the next post.
     */
    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthChanged(int asu) {
            setSignalLevel(asu);
            super.onSignalStrengthChanged(asu);
        }
    };

    /**
     * Looks the number up through the contacts PhoneLookup filter and takes DISPLAY_NAME from the
     * first matching row; it returns null when there is no match or the query returns no cursor.
     */
    public static String getContactName1(Context context, String listString) {
        contactName1 = null;
        ContentResolver cr = context.getContentResolver();
        // The number is URI-encoded before it is appended, so characters such as + or # stay in
        // the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(listString));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName1 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactName1;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist1);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.drawable.ch);
        isRunning = true;
        all = new ArrayList<>();
        db = DatabaseHandler.getInstance(getApplicationContext());
        // Replaces the main thread's StrictMode policy with one that permits all operations, so
        // disk and network work on this thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        destroy = "des";
        Intent i = getIntent();
        // objectId comes from the "objid" extra and is stored in every database row written for a
        // number without a contact name.
        objectId = i.getStringExtra("objid");
        remove = new ArrayList<>();
        pref = new PrefManager(getApplicationContext());
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // to the receiver straight away.
        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Either marks location as available and checks connectivity, or shows the go-to-settings
        // dialog.
        CheckEnableGPS();
        updateUserStatus(true);
        mysql = new ArrayList<>();
        displayList = new ArrayList<>();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each stored contact contributes its number; names are resolved further down.
        List<Contacts> contactss = this.db.getAllContactsParse();
        if (contactss != null) {
            for (Contacts cn : contactss) {
                log = cn.getperson_number();
                mysql.add(log);
            }
        }

        adp = new UserAdapter();
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adp);

        timer = new Timer();
        myTimerTask = new MyTimerTask();

        LinkedHashSet<String> hs;

        // Drop duplicate numbers while keeping their order
        hs = new LinkedHashSet<>();
        hs.addAll(mysql);
        mysql.clear();
        mysql.addAll(hs);

        // With no numbers to track, the notice is cancelled and the timer stopped before the
        // activity closes, so no tick runs.
        if (mysql.size() == 0) {
            if (mNotificationManager.getActiveNotifications() != null) {
                mNotificationManager.cancel(0);
            }

            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            finish();
            return;
        }
        // A number with a contact name is shown by that name; an unknown number is shown raw and
        // gets four database records stamped with the current formatted time.
        for (String name : mysql) {
            getContactName1(getApplicationContext(), name);
            if (contactName1 != null) {
                displayList.add(contactName1);

            } else {
                displayList.add(name);
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");
                Date datee = new Date();
                String d = dateFormat.format(datee);
                String online = "false";

                this.db.addgettrack(new DatabaseInfo(name, name, objectId, d));
                this.db.addNumbers(new Info(name, objectId, "false", name));
                this.db.addMessageList(new MessageListInfo(name, name, "false", d, objectId));
                this.db.addData(new Info(name, objectId, online, name));

            }
        }

        if (timer != null && mysql != null) {
            // The first tick runs after 100 ms and then one runs every 2000 ms.
            timer.schedule(myTimerTask, 100, 2000);
        } else {
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, 100, 2000);
        }
    }

    /**
     * Rebuilds displayList from mysql after numbers are removed, clears the tick selection and
     * redraws the list; unknown numbers get their database records written again, as in onCreate.
     */
    void refresh() {
        remove.clear();
        displayList.clear();
        for (String name : mysql) {
            getContactName1(getApplicationContext(), name);
            if (contactName1 != null) {
                displayList.add(contactName1);

            } else {
                displayList.add(name);
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");
                Date datee = new Date();
                String d = dateFormat.format(datee);
                String online = "false";

                this.db.addgettrack(new DatabaseInfo(name, name, objectId, d));
                this.db.addNumbers(new Info(name, objectId, "false", name));
                this.db.addMessageList(new MessageListInfo(name, name, "false", d, objectId));
                this.db.addData(new Info(name, objectId, online, name));

            }
        }
        adp.notifyDataSetChanged();
    }

    /**
     * Asks for one fix; the callback stores it in singleUpdate later, so the caller does not get
     * the location back from this call.
     */
    public void requestSingleLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        singleUpdate = location.Loctn;
                    }
                }
        );
    }

    /**
     * Uses the single-shot fix only if it is under 3000 ms old and has a nonzero longitude; for
     * example, a fix stamped 2500 ms ago is posted, one stamped 4000 ms ago shows a toast. Callers
     * make sure singleUpdate is not null.
     */
    void checkUpdate() {
        if ((singleUpdate.getTime() > System.currentTimeMillis() - 3000) && (singleUpdate.getLongitude() != 0)) {
            LATITUDE = String.valueOf(singleUpdate.getLatitude());
            LONGITUDE = String.valueOf(singleUpdate.getLongitude());
            double speed = convertSpeed(singleUpdate.getSpeed());
            String speedString = "" + roundDecimal(speed, 2);
            String unitString = measurementUnitString(measurement_index);
            Speed = speedString + unitString;
            if (ParseUser.getCurrentUser() != null) {
                user = "" + ParseUser.getCurrentUser().getUsername();
            } else {
                user = pref.getcurrentnumber();
            }
            registerUser();
        } else {
            Toast.makeText(getApplicationContext(), "Please Come To An Open Area", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Timer callbacks run on the timer's own thread, so the work is passed to the UI thread, where
     * the toasts and listeners are created.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The stop paths set timer to null, so a tick that was already queued cancels
                    // this task instead of posting again.
                    if (timer == null) {
                        cancel();
                        return;
                    }

                    updateLocation();
                }
            });
        }
    }

    /**
     * One tracking tick: it posts the notice on the first tick, requests single-shot fixes when
     * needed, refreshes the signal and battery values, rebuilds the GPS and network listeners and
     * then picks which fix to post.
     */
    void updateLocation() {
        // open is 2 only before the first tick finishes, so the notice is posted once.
        if (open == 2 && mysql.size() != 0) {
            checkTime = true;
            new CreateNotification(BIG_TEXT_STYLE).execute();
        }

        // The one initial single-shot request, made only when a provider was found enabled at
        // start.
        if (!getlocation && locCheck) {
            requestSingleLocation(getApplicationContext());
            getlocation = true;
        }

        // After ten failed fixes, a new single-shot request is made and counting starts again.
        if (count == 10) {
            requestSingleLocation(getApplicationContext());
            count = 0;
        }
        startSignalLevelListener();
        open = 1;
        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Battery holds the last level value the battery receiver stored.
        String st = "" + level;
        Battery = st;
        // The previous tick's listeners are removed before new GPS and Netwrk objects are built,
        // so each tick replaces them instead of piling them up.
        stopLocationUpdates();
        gps = new GPS(this);
        ntwrk = new Netwrk(this);
        // Status 0 is treated as unavailable; this branch runs only when both providers report a
        // nonzero status.
        if (!((gps.getStatus() == 0) || (ntwrk.getStatus() == 0))) {
            // bestTime picks the newer timestamp and bestAccuracy the smaller accuracy value; the
            // branches below choose the provider that owns each one.
            float bestTimee = bestTime(gps.getGpsTime(), ntwrk.getNetworkTime());
            float bestAccuracy = bestAccuracy(gps.getGpsAccuracy(), ntwrk.getNetworkAccuracy());
            if ((bestTimee == gps.getGpsTime()) && (bestAccuracy == gps.getGpsAccuracy())) {
                if (checkTime) {
                    if (gps.getGpsTime() > (System.currentTimeMillis() - expiremilis)) {
                        showDetailsGps();
                    } else {
                        showDetailsGps();
                    }
                    checkTime = false;
                } else {
                    showDetailsGps();
                }
            } else if ((bestTimee == ntwrk.getNetworkTime()) && (bestAccuracy == ntwrk.getNetworkAccuracy())) {
                if (checkTime) {
                    if (ntwrk.getNetworkAccuracy() > (System.currentTimeMillis() - expiremilis)) {
                        showDetailsNetwork();
                    } else {
                        showDetailsNetwork();
                    }
                    checkTime = false;
                } else {
                    showDetailsNetwork();
                }
            } else if ((bestTimee == ntwrk.getNetworkTime()) && (bestAccuracy == gps.getGpsAccuracy())) {
                if (checkTime) {
                    if (gps.getGpsTime() > (System.currentTimeMillis() - expiremilis)) {
                        showDetailsGps();
                    } else {
                        showDetailsGps();
                    }
                    checkTime = false;
                } else {
                    showDetailsGps();
                }
            } else if ((bestTimee == gps.getGpsTime()) && (bestAccuracy == ntwrk.getNetworkAccuracy())) {
                if (checkTime) {
                    if (ntwrk.getNetworkAccuracy() > (System.currentTimeMillis() - expiremilis)) {
                        showDetailsNetwork();
                    } else {
                        showDetailsNetwork();
                    }
                    checkTime = false;
                } else {
                    showDetailsNetwork();
                }
            }
        } else if (gps.getStatus() == 1) {
            if (gps.getStatus() != 0) {
                if (checkTime) {
                    if (gps.getGpsTime() > (System.currentTimeMillis() - expiremilis)) {
                        showDetailsGps();
                    } else if (gps.getGpsAccuracy() <= 100) {
                        showDetailsGps();
                    } else {
                        count++;
                        Toast.makeText(getApplicationContext(), "Please Come In An Open Area", Toast.LENGTH_SHORT).show();
                    }
                } else if (gps.getGpsAccuracy() <= 100) {
                    showDetailsGps();
                } else {
                    count++;
                    Toast.makeText(getApplicationContext(), "Please Come In An Open Area", Toast.LENGTH_SHORT).show();
                }

            }

        } else if (ntwrk.getStatus() == 1) {
            if (checkTime) {
                if (ntwrk.getNetworkTime() > (System.currentTimeMillis() - expiremilis)) {
                    showDetailsNetwork();
                } else if (ntwrk.getNetworkAccuracy() <= 100) {
                    showDetailsNetwork();
                } else {
                    count++;
                    Toast.makeText(getApplicationContext(), "Please Come In An Open Area", Toast.LENGTH_SHORT).show();
                }
            } else if (ntwrk.getNetworkAccuracy() <= 100) {
                showDetailsNetwork();
            } else {
                count++;
                Toast.makeText(getApplicationContext(), "Please Come In An Open Area", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Please Check The GPS Is Enabled Or Come To An Open Area", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Returns the larger of the two timestamps as a float, or time1 on a tie.
     */
    float bestTime(long time1, long time2) {
        float time;
        if (time1 > time2) {
            time = time1;
        } else if (time2 > time1) {
            time = time2;
        } else {
            time = time1;
        }
        return time;
    }

    /**
     * Returns the smaller accuracy value, preferring the GPS value on a tie.
     */
    float bestAccuracy(float accuracyGps, float accuracyNetwrk) {
        float acuracy;
        if (accuracyGps > accuracyNetwrk) {
            acuracy = accuracyNetwrk;
        } else if (accuracyNetwrk > accuracyGps) {
            acuracy = accuracyGps;
        } else {
            acuracy = accuracyGps;
        }
        return acuracy;
    }

    /**
     * A zero longitude is treated as no GPS fix; in that case the failure is counted and the
     * single-shot fix is tried as a fallback.
     */
    void showDetailsGps() {
        if (gps.getGpsLongitude() != 0) {
            LATITUDE = String.valueOf(gps.getGpsLatitude());
            LONGITUDE = String.valueOf(gps.getGpsLongitude());
            double speed = convertSpeed(gps.getGpsSpeed());
            String speedString = "" + roundDecimal(speed, 2);
            String unitString = measurementUnitString(measurement_index);
            Speed = speedString + unitString;
            if (ParseUser.getCurrentUser() != null) {
                user = ParseUser.getCurrentUser().getUsername();
            } else {
                user = pref.getcurrentnumber();
            }
            registerUser();
        } else {
            count++;
            if (singleUpdate != null) {
                checkUpdate();
            } else {
                Toast.makeText(getApplicationContext(), "Please Come In An Open Area", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A zero latitude is treated as no network fix. The network path always reports a speed of "0"
     * followed by the unit.
     */
    void showDetailsNetwork() {
        if (ntwrk.getNetworkLatitude() != 0) {
            LATITUDE = String.valueOf(ntwrk.getNetworkLatitude());
            LONGITUDE = String.valueOf(ntwrk.getNetworkLongitude());
            if (ParseUser.getCurrentUser() != null) {
                user = ParseUser.getCurrentUser().getUsername();
            } else {
                user = pref.getcurrentnumber();
            }
            String speedString = "" + "0";
            String unitString = measurementUnitString(measurement_index);
            Speed = speedString + unitString;
            registerUser();
        } else {
            count++;
            if (singleUpdate != null) {
                checkUpdate();
            } else {
                Toast.makeText(getApplicationContext(), "Please Come In An Open Area", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets "online" on the Parse user; saveEventually queues the save so it can go through once
     * connectivity allows. It does nothing when no user is logged in.
     */
    private void updateUserStatus(boolean online) {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().put("online", online);
            int duration = (int) (new Date().getTime() / 1000);
            ParseUser.getCurrentUser().getUpdatedAt().setDate(duration);
            ParseUser.getCurrentUser().saveEventually();
        }
    }

    private void startSignalLevelListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int events = PhoneStateListener.LISTEN_SIGNAL_STRENGTH;
        tm.listen(phoneListener, events);
    }

    /**
     * Example: asu 20 gives 20/31*100 = 64.5, truncated to 64, which is above 50 but not above 75,
     * so the label is "Good".
     */
    private void setSignalLevel(int level) {
        // ASU values run from 0 to 31
        int progressInt = (int) ((float) (level) / 31.0 * 100.0);
        String signalLevelString = getSignalLevelString(progressInt);
        setSignal = signalLevelString;
    }

    /**
     * Levels of 0 or below stay "Weak", and an exact threshold gets the lower label: 25 is "Weak"
     * and 26 is "Moderate".
     */
    private String getSignalLevelString(int level) {
        String signalLevelString = "Weak";
        if (level > EXCELLENT_LEVEL) {
            signalLevelString = "Excellent";
        } else if (level > GOOD_LEVEL) {
            signalLevelString = "Good";
        } else if (level > MODERATE_LEVEL) {
            signalLevelString = "Moderate";
        } else if (level > WEAK_LEVEL) {
            signalLevelString = "Weak";
        }
        return signalLevelString;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUserStatus(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        updateUserStatus(false);

    }

    ArrayList<String> all;
    int level;
    /**
     * Stores the raw "level" extra of each battery broadcast, or 0 if it is absent.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            level = intent.getIntExtra("level", 0);
        }
    };

    /**
     * LOCATION_PROVIDERS_ALLOWED lists the enabled providers; an empty value means none are
     * enabled, so the settings dialog is shown instead.
     */
    private void CheckEnableGPS() {
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!provider.equals("")) {
            locCheck = true;
            internetCheck();
        } else {
            dialog();
        }

    }

    /**
     * Only the case with no active network has an effect: a dialog offering to open the SMS app or
     * MainActivity.
     */
    void internetCheck() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

            }
        } else {
            ViewDialog alert = new ViewDialog();
            alert.showDialog(this, getString(R.string.do_you_want_to_send_message_to_dear_one_s_));
        }
    }

    /**
     * For a speed in metres per second, multiplying by 3600 gives metres per hour; the Constants
     * multiplier for the current unit index then scales that value.
     */
    private double convertSpeed(double speed) {
        return (3600.0 * speed) * Constants.UNIT_MULTIPLIERS[measurement_index];
    }

    /**
     * Index 0 is km/h and 1 is mi/h; any other index gives an empty unit.
     */
    private String measurementUnitString(int unitIndex) {
        String string = "";
        switch (unitIndex) {
            case 0:
                string = "km/h";
                break;
            case 1:
                string = "mi/h";
                break;
        }
        return string;
    }

    /**
     * The double's exact binary value is rounded half-up at the given scale; for example, 36.126
     * with 2 places becomes 36.13.
     */
    private double roundDecimal(double value, final int decimalPlace) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        value = bd.doubleValue();
        return value;
    }

    /**
     * Builds the tracking notice; tapping it reopens this activity with its parent stack, and
     * FLAG_UPDATE_CURRENT reuses the pending intent with request code 0.
     */
    private Notification setBigTextStyleNotification() {

        CharSequence bigText = getString(R.string.you_are_being_tracked_);
        int icon = R.drawable.ch;

        // Bitmap
        Bitmap largeIcon = BitmapFactory.decodeResource(
                this.getApplicationContext().getResources(),
                R.drawable.ch);

        // Intent
        Intent resultIntent = new Intent(this, TraceActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(TraceActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(bigText)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setColor(this.getApplicationContext().getResources().getColor(R.color.statusyellow));
        return builder.build();
    }

    /**
     * Builds and posts the tracking notice in the background, using the style code chosen by the
     * caller.
     */
    public class CreateNotification extends AsyncTask<Void, Void, Void> {

        int style = NORMAL;

        public CreateNotification(int style) {
            this.style = style;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Notification noti = new Notification();
            // Any style other than BIG_TEXT_STYLE leaves an empty Notification.
            switch (style) {
                case BIG_TEXT_STYLE:
                    noti = setBigTextStyleNotification();
                    break;
                default:
                    break;
            }
            noti.defaults |= Notification.DEFAULT_LIGHTS;
            noti.defaults |= Notification.DEFAULT_VIBRATE;
            noti.defaults |= Notification.DEFAULT_SOUND;
            // Assigning flags replaces the flags the builder set; the notice stays ongoing and
            // alerts only once, until cancel(0) is called on a stop path.
            noti.flags = Notification.FLAG_ONGOING_EVENT;
            noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            mNotificationManager.notify(0, noti);
            return null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    /**
     * The Exit, message and stop items are handled here; Exit and a stop that leaves no rows both
     * shut tracking down completely.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Full shutdown: it stops ticks and pending posts, deletes the user's server data, clears
        // the local contacts, notifies each tracked number through StopTrack1, removes the notice
        // and receiver, then closes the activity.
        if (id == R.id.Exit) {
            open = 1;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (requestQueue != null) {
                requestQueue.cancelAll(tag_json_obj);
            }
            new stopAsync().execute();
            this.db.deleteContactsparse();
            for (String rmv : mysql) {
                sendPushNotificationsStopMap(rmv);
            }
            mysql.clear();
            mNotificationManager.cancel(0);
            if (mBatInfoReceiver != null) {
                unregisterReceiver(mBatInfoReceiver);
            }
            finish();
        }
        if (id == R.id.message) {
            Intent i = new Intent(getApplicationContext(), UserList1.class);
            startActivity(i);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
        // Stop acts only on the ticked numbers; with nothing ticked it just shows a toast.
        if (id == R.id.stop) {
            if (remove.size() != 0) {

                // When only one row is shown, stopping it is handled like Exit, but StopTrack1 is
                // sent only for the ticked numbers.
                if (adp.getCount() == 1) {
                    if (requestQueue != null) {
                        requestQueue.cancelAll(tag_json_obj);
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    new stopAsync().execute();
                    this.db.deleteContactsparse();
                    for (String rmv : remove) {
                        sendPushNotificationsStopMap(rmv);
                        this.db.deleteContactsparseone(rmv);
                    }
                    mysql.clear();
                    mNotificationManager.cancel(0);
                    unregisterReceiver(mBatInfoReceiver);
                    finish();
                } else {
                    // Partial stop: it also posts the delete request, notifies and deletes each
                    // ticked number, removes those numbers from mysql and rebuilds the list.
                    new stopAsync().execute();
                    for (String rmv : remove) {
                        sendPushNotificationsStopMap(rmv);
                        this.db.deleteContactsparseone(rmv);
                    }

                    // Example: with mysql [A, B, C] and remove [B], B is removed at k = 1, k drops
                    // back to 0 and the loop increment returns it to 1, so C is checked.
                    for (int k = 0; k < mysql.size(); k++) {
                        for (int j = 0; j < remove.size(); j++) {
                            if (mysql.get(k).equals(remove.get(j))) {
                                mysql.remove(k);
                                // Re-check the entry that moved into slot k
                                k--;
                                break;
                            }
                        }
                    }
                    refresh();

                }
            } else {
                Toast.makeText(getApplicationContext(), " Please Select the person to Stop", Toast.LENGTH_LONG).show();
            }
            // Once the list is empty after a stop, the same full shutdown as Exit runs.
            if (adp.getCount() == 0) {

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                if (requestQueue != null) {
                    requestQueue.cancelAll(tag_json_obj);
                }
                new stopAsync().execute();
                this.db.deleteContactsparse();
                mysql.clear();
                mNotificationManager.cancel(0);
                unregisterReceiver(mBatInfoReceiver);
                finish();
            }
        }
        return super.onOptionsItemSelected(null);
    }


    /**
     * Tears down everything the activity started: the battery receiver, the timer, the location
     * and phone listeners; it also posts the delete request and marks the user offline.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The Exit and stop paths may already have unregistered the receiver; unregistering again
        // throws IllegalArgumentException, which is caught here.
        try {
            if (mBatInfoReceiver != null) {
                unregisterReceiver(this.mBatInfoReceiver);
            }
        } catch (IllegalArgumentException e) {
            mBatInfoReceiver = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopLocationUpdates();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        new stopAsync().execute();
        updateUserStatus(false);
    }

    /**
     * gps is null until the first tick; ntwrk is assigned together with gps, so it is set whenever
     * gps is.
     */
    private void stopLocationUpdates() {
        if (gps != null) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(gps);
            locationManager.removeUpdates(ntwrk);
        }
    }

    /**
     * Calls the StopTrack1 cloud function with the current user's object id, username and the
     * stopped number without waiting for a result; it needs a logged-in Parse user.
     */
    protected void sendPushNotificationsStopMap(String number) {
        final HashMap<String, String> obj = new HashMap<String, String>();
        obj.put("all", "stoptrack1");
        obj.put("objID", ParseUser.getCurrentUser().getObjectId());
        obj.put("number", ParseUser.getCurrentUser().getUsername());
        obj.put("people_number", number);
        ParseCloud.callFunctionInBackground("StopTrack1", obj);
    }

    /**
     * Offers the system location settings when no provider is enabled.
     */
    void dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.choosesettings);
        dialog.setTitle("Go To Settings");
        TextView tv = (TextView) dialog.findViewById(R.id.push);
        tv.setText(getString(R.string.enable_location_provider_go_to_settings_menu_));
        Button dialogButton = (Button) dialog.findViewById(R.id.button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    private int measurement_index = 0;


    /**
     * Posts the current position fields on requestQueue under tag_json_obj, so the stop paths can
     * cancel pending posts.
     */
    private void registerUser() {
        String url = "https://tracker-server.example/as.php";
        netCount++;
        // The check is for equality, so ten posts without any response show one toast; later posts
        // stay silent until a response resets the count.
        if (netCount == 10) {
            Toast.makeText(getApplicationContext(), "Please Check The Internet Is Working", Toast.LENGTH_SHORT).show();
        }
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        netCount = 0;
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please Check Your Internet", Toast.LENGTH_SHORT).show();
            }
        })

        {

            // Volley calls this when it builds the request body, so the field values at that
            // moment are sent, not those present when the request was queued.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("lat", LATITUDE);
                params.put("lng", LONGITUDE);
                params.put("Users", user);
                params.put("speedString", Speed);
                params.put("Battery", Battery);
                params.put("lat",LATITUDE);
                // Before the first signal report arrives, "Weak" is sent.
                if (setSignal == null) {
                    params.put("Sig", "Weak");
                } else {
                    params.put("Sig", setSignal);
                }
                params.put("lat", LATITUDE);
                LinkedHashSet<String> hs;
                hs = new LinkedHashSet<String>();
                hs.addAll(mysql);
                mysql.clear();
                mysql.addAll(hs);
                // Numbers are sent as a JSON object keyed "Count:1", "Count:2" and so on, in mysql
                // order after the duplicates are dropped.
                JSONObject JSONcontacts = new JSONObject();
                for (int i1 = 0; i1 < mysql.size(); i1++) {
                    try {
                        JSONcontacts.put("Count:" + String.valueOf(i1 + 1), mysql.get(i1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                params.put("Arraylist", String.valueOf(JSONcontacts));
                return params;
            }
        };
        try {
            addToRequestQueue(stringRequest, tag_json_obj);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * The queue is created on first use and then reused.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty tag falls back to "TAG".
        req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
        getRequestQueue().add(req);
    }


    /**
     * Posts the current Parse username, or an empty string when no user is logged in, to the
     * delete endpoint on the second queue.
     */
    private void deletingData() {
        String url = "https://tracker-server.example/delete.php";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please Check Your Internet", Toast.LENGTH_SHORT).show();
            }

        })

        {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String currentNumber = "";
                if (ParseUser.getCurrentUser() != null) {
                    currentNumber = ParseUser.getCurrentUser().getUsername();
                }

                params.put("Users", currentNumber);
                return params;
            }
        };
        try {
            addToRequestQueue1(stringRequest, tag_json_obj);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public RequestQueue getRequestQueue1() {
        if (requestQueue1 == null) {
            requestQueue1 = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue1;
    }

    public <T> void addToRequestQueue1(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
        getRequestQueue1().add(req);
    }

    /**
     * Sends the same delete request as deletingData through Apache HttpClient on a background
     * thread; the response stream is opened and closed without being read.
     */
    class stopAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String currentNumber = "";
            if (ParseUser.getCurrentUser() != null) {
                currentNumber = ParseUser.getCurrentUser().getUsername();
            }
            try {
                List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
                nameValue.add(new BasicNameValuePair("Users", currentNumber));
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://tracker-server.example/delete.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValue));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                is = entity.getContent();
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Non-cancelable dialog shown when there is no network; each of its two buttons opens another
     * screen and dismisses it.
     */
    public class ViewDialog {

        public void showDialog(Activity activity, String msg) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout);
            TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
            text.setText(msg);
            Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A VIEW intent with the "sms:" URI opens the messaging app.
                    Intent sendIntent = new Intent("android.intent.action.VIEW");
                    sendIntent.setData(Uri.parse("sms:"));
                    startActivity(sendIntent);
                    startActivity(sendIntent);
                    dialog.dismiss();
                }
            });

            // The second button opens MainActivity with a "Number" extra.
            Button dialogButton1 = (Button) dialog.findViewById(R.id.btn_dialog1);
            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intn = new Intent(getApplicationContext(), MainActivity.class);
                    intn.putExtra("Number", "86");
                    startActivity(intn);
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /**
     * Shows displayList and turns row taps into membership of remove, using mysql at the same
     * position, so the two lists must stay aligned.
     */
    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item, null);
            }
            final CheckedTextView name = (CheckedTextView) convertView.findViewById(R.id.checkList);
            name.setText(displayList.get(pos));
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (displayList.size() != 0) {
                        // Ticking a row adds its number, highlights the row and drops any
                        // duplicate while keeping order; unticking removes the first occurrence
                        // and clears the highlight.
                        if (!name.isChecked()) {
                            remove.add(mysql.get(pos));
                            name.setChecked(true);
                            v.setBackgroundColor(Color.rgb(255, 224, 130));
                            LinkedHashSet<String> hs_number;
                            hs_number = new LinkedHashSet<>();
                            hs_number.addAll(remove);
                            remove.clear();
                            remove.addAll(hs_number);
                        } else {
                            remove.remove(mysql.get(pos));
                            LinkedHashSet<String> hs_number;
                            hs_number = new LinkedHashSet<>();
                            hs_number.addAll(remove);
                            name.setChecked(false);
                            v.setBackgroundColor(Color.TRANSPARENT);
                            remove.clear();
                            remove.addAll(hs_number);
                        }


                    }
                }
            });
            return convertView;
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }


}
