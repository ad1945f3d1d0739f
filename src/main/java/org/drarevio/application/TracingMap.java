/*
 * Shows the latest reported position of one tracked phone number on a Google map and keeps
 * refreshing it. onCreate reads the number and object id from the launching intent, saves them in
 * PrefManager, marks the Parse user online and starts a Timer whose MyTimerTask runs
 * makeJsonObjReq on the UI thread every two seconds. Each Volley response replaces the single
 * marker and its info window. onPause stops the timer, and onResume and onRestart rebuild it with
 * the number read back from preferences. Stopping, from the Stop button or onDestroy, posts a
 * delete request from stopAsync on a background thread.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TracingMap extends ActionBarActivity {
    /**
     * Names holds the tracked number. lati, longi, speed, time, battery, Signal and username are
     * overwritten by each response and read later by the info window adapter, so the window always
     * shows the most recent response.
     */
    String Names, lati, longi, speed, time, battery, Signal, username,objId;
    private ProgressDialog pd;
    /**
     * Static slot shared with getContactName1: onCreate and onResponse ignore the return value and
     * read this field right after the call.
     */
    static String contactName1 = null;
    Button button;
    /**
     * Holds "no" until the first map touch or the first drawn fix. It decides whether the next fix
     * zooms to 15 or keeps the current zoom.
     */
    String clicked;
    /**
     * Collects the text of exceptions thrown while drawing a response. Nothing in this class reads
     * it.
     */
    ArrayList<String> ch;
    /**
     * A permitAll policy, installed in onCreate, so StrictMode applies no penalty to disk or
     * network work on the main thread.
     */
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    /**
     * Looks up a phone number through PhoneLookup.CONTENT_FILTER_URI, with the number URI-encoded
     * and appended as a path segment. It returns null when the cursor is null or nothing matches.
     * Otherwise it returns the DISPLAY_NAME of the first row, so a saved number yields the
     * contact's name, which is both returned and left in contactName1.
     */
    public static
    String getContactName1(final Context context, String listString) {

        // Resetting first means a lookup with no match leaves null rather than the name from the
        // previous lookup.
        contactName1=null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(listString));
        Cursor cursor = cr.query(uri,
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
                null, null, null);
        if (cursor == null) {
            return null;
        } else {
            if (cursor.moveToFirst()) {
                contactName1 = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            // Closes the cursor before returning so the query does not keep it open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return contactName1;
        }
    }
    public SupportMapFragment fragment;
    public GoogleMap map;
    /**
     * The only marker on the map. It is replaced after each map.clear() in onResponse, and the
     * Stop button clears the map only once one exists.
     */
    Marker userMarker;
    String str = null;
    /**
     * Response stream of the delete request, set and closed inside stopAsync.
     */
    InputStream is = null;
    DatabaseHandler db;
    RequestQueue mRequestQueue1;
    /**
     * count grows by one per drawn fix. netCount counts requests since the last response with a
     * parsable "products" array and is reset to 0 there.
     */
    int count = 0,netCount=0;
    EditText autotext;
    private RequestQueue mRequestQueue;
    /**
     * Kept across responses. If a later response lacks "products", getJSONArray throws before
     * assigning, so the previous array stays and the old field values are drawn again.
     */
    JSONArray jsonArray = null;
    JSONObject no = null;
    /**
     * Set when a response has no "products" array and cleared right after its toast, so each such
     * response shows the toast once.
     */
    Boolean error = false;
    private String tag_json_obj = "jobj_req";
    PrefManager pref;
    /**
     * Null after onPause or Stop, and onResume treats null as the sign to rebuild it. A cancelled
     * Timer cannot schedule again, so each restart needs a new Timer.
     */
    Timer timer;
    /**
     * A TimerTask can be scheduled only once, so every rescheduling cancels the old task and
     * creates a new one.
     */
    MyTimerTask myTimerTask;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracing_map);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.drawable.ch);
        Intent i = getIntent();
        Names = i.getStringExtra("Map");
        objId = i.getStringExtra("objid");
        pref = new PrefManager(getApplicationContext());
        TraceActivity traceActivity = new TraceActivity();
        traceActivity.finish();
        ch = new ArrayList<String>();
        final Button stop = (Button) findViewById(R.id.Stop);
        button = (Button) findViewById(R.id.Fetch);
        // Installs the permissive policy before the first request starts below.
        StrictMode.setThreadPolicy(policy);
        fragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        map = fragment.getMap();
        clicked="no";
        // A tap or long press sets clicked to "yes", so later fixes keep the user's zoom instead
        // of snapping back to 15.
        map.setOnMapClickListener(new
        GoogleMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng)
            {
                clicked="yes";
            }
        });
        map.setOnMapLongClickListener(new
        GoogleMap.OnMapLongClickListener()
        {
            @Override
            public void onMapLongClick(LatLng latLng)
            {
                clicked="yes";
            }
        });
        db = DatabaseHandler.getInstance(getApplicationContext());
        autotext = (EditText) findViewById(R.id.autotext);
        // Non-cancellable progress dialog. It stays up until the first response or error listener
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.please_wait_));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setIndeterminate(true);
        pd.show();
        // Created here but only scheduled by the Fetch button's click handler.
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        autotext.setText(Names);
        String tr_status="open";
        // Saving the number and the "open" status lets onRestart, onResume and stopAsync recover
        // Names from preferences.
        pref.settracenumber(Names);
        pref.settracestatus(tr_status);
        updateUserStatus(true);
        // Makes one request at once, then replaces the polling task, which starts after 1 s and
        // repeats every 2 s. Cancelling the previous task first keeps repeated clicks from
        // stacking several polling tasks on the same timer.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                makeJsonObjReq();
                myTimerTask.cancel();
                myTimerTask = new MyTimerTask();
                timer.schedule(myTimerTask, 1000, 2000);
            }
        });
        // Starts polling at once without waiting for a tap.
        button.performClick();
        getContactName1(getApplicationContext(), Names);
        // Only numbers with no matching contact are stored in the four local tables. Each row uses
        // the number as both name and number, plus the object id, and "false" as the online flag
        // where one is taken.
        if (contactName1 == null) {
            // Full day name, abbreviated month, then 24-hour time followed by an AM/PM marker.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "EEEE, MMM dd, yyyy HH:mm:ss a");
            Date datee = new Date();
            String d = dateFormat.format(datee);
            String online = "false";

            db.addNumbers(new Info(Names, objId, "false", Names));
            db.addtotrack(new DatabaseInfo(Names, Names, objId, d));
            db.addMessageList(new MessageListInfo(Names, Names, online, d, objId));
            db.addData(new Info(Names, objId, "false", Names));
        }
        // Starts the server-side delete and clears the map once a marker exists. Only if the timer
        // is still running does it cancel the timer, send the StopMap1 cloud call and close the
        // activity; with a null timer the activity stays open.
        stop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new stopAsync().execute();
                if(userMarker!=null)
                {
                    map.clear();
                }
                if(timer!=null)
                {
                    timer.cancel();
                    timer = null;
                    sendPushNotificationsStopMap();
                    finish();
                }
            }
        });
    }
    /**
     * The timer is rebuilt and Names is read back from preferences. The rebound Fetch listener
     * only reschedules polling, so the one immediate request comes from the direct makeJsonObjReq
     * call. onResume, which follows, finds the timer non-null and does not schedule a second task.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        timer=new Timer();
        myTimerTask = new MyTimerTask();
        Names=pref.getTrackingNumber();
        autotext.setText(Names);
        String tr_status="open";
        pref.settracestatus(tr_status);
        updateUserStatus(true);
        makeJsonObjReq();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                myTimerTask.cancel();
                myTimerTask = new MyTimerTask();
                timer.schedule(myTimerTask, 1000, 2000);
            }
        });
        button.performClick();
    }

    /**
     * Sends the StopMap1 cloud function the current user's object id, username and the tracked
     * number. getCurrentUser is dereferenced directly, so a logged-in Parse user is required.
     */
    protected void sendPushNotificationsStopMap() {
        HashMap<String, String> obj = new HashMap<String, String>();
        obj.put("all", "StopMap1");
        obj.put("objID",ParseUser.getCurrentUser().getObjectId());
        obj.put("number",ParseUser.getCurrentUser().getUsername());
        obj.put("people_number",Names);

        ParseCloud.callFunctionInBackground("StopMap1", obj);
    }
    /**
     * Sets "online" on the current Parse user and queues the save with saveEventually, which
     * completes once the network is available. Does nothing when no user is logged in.
     */
    private void updateUserStatus(boolean online) {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().put("online", online);
            int epochSeconds = (int) (new Date().getTime() / 1000);
            ParseUser.getCurrentUser().getUpdatedAt().setDate(epochSeconds);
            ParseUser.getCurrentUser().saveEventually();
        }
    }
    /**
     * Preferences are cleared before stopAsync runs. stopAsync uses Names as it is and falls back
     * to preferences only when Names is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pref.clearing();
        new stopAsync().execute("");
        finish();
        updateUserStatus(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracing_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the message item acts, opening UserList with the number under "TRACK NAME". Returning
     * true for every id marks all items as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id)
        {
            case R.id.message:
                Intent i = new Intent(getApplicationContext(), UserList.class);
                i.putExtra("TRACK NAME", Names);
                startActivity(i);
                break;
            default:
                break;
        }
        return true;
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if(timer!=null)
        {
            timer.cancel();
        }
    }
    /**
     * Cancels and nulls the timer so no requests run while the activity is not visible. onResume
     * sees the null and restarts polling.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(timer!=null)
        {
            timer.cancel();
            timer = null;
        }
        updateUserStatus(false);
    }
    /**
     * Restarts polling only after a pause. After onCreate the timer already exists, so nothing is
     * scheduled twice. The immediate request uses the current Names, before it is refreshed from
     * preferences below.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(timer==null)
        {
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            makeJsonObjReq();
            timer.schedule(myTimerTask, 1000, 2000);

        }
        updateUserStatus(true);
        Names=pref.getTrackingNumber();
    }

    /**
     * Requests the tracked number's latest fixes and draws the last entry of the "products" array
     * as the only marker. The info window shows time, speed, battery and signal, titled with the
     * contact name when the number is saved.
     */
    private void makeJsonObjReq()
    {
            if(Names==null)
            {
                Names=pref.getTrackingNumber();
            }
            // Both the current username and the tracked number are URI-encoded into the query.
            // getCurrentUser must be non-null here.
            String url = "https://www.tracking-host.example/test1.php?Arraylist=" + Uri.encode(ParseUser.getCurrentUser().getUsername()) + "&User=" + Uri.encode(Names);
            // The toast fires only when the count is exactly 10. The tenth request since the last
            // good parse warns, and the eleventh and later ones stay silent until a parse resets
            // the count.
            netCount++;
            if(netCount==10)
            {
                Toast.makeText(getApplicationContext(),"Please Check The Internet Is Working",Toast.LENGTH_SHORT).show();
            }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        JSONObject obj;
                        if (pd.isShowing())
                        {
                            pd.dismiss();
                        }
                        try {
                            obj = response;
                            jsonArray = obj.getJSONArray("products");
                            netCount=0;
                            try {
                                // Each pass overwrites the same fields, so only the last entry
                                // survives. With an empty array nothing changes and the previous
                                // values remain.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    no = jsonArray.getJSONObject(i);
                                    username = no.getString("User");
                                    battery = no.getString("Battery");
                                    speed = no.getString("Speed");
                                    lati = no.getString("Latitude");
                                    longi = no.getString("Longitude");
                                    time = no.getString("Time");
                                    // An empty Signal is replaced by a prompt asking the other
                                    // user to update.
                                    if (no.getString("Signal").equals("")) {
                                        Signal = "Please Tell Other User To Update";
                                    } else {
                                        Signal = no.getString("Signal");
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing key stops the loop. Fields read before it keep their
                                // new values and the rest keep the old ones.
                                e.printStackTrace();
                            }

                        } catch (JSONException e1) {
                            error = true;
                        }
                        try {

                            if (error) {
                                Toast.makeText(getApplicationContext(), "No Location To Display", Toast.LENGTH_SHORT).show();
                                error = false;
                            }
                            // Converts the server's 24-hour timestamp into a month-name form with
                            // a 12-hour clock. For example, a time part of 18:05:09 becomes
                            // 6:05:09 PM. A null or unparsable time throws into the outer catch,
                            // which skips drawing.
                            if (jsonArray != null) {
                                String inputPattern = "yyyy-MM-dd HH:mm:ss";
                                String outputPattern = "dd-MMM-yyyy h:mm:ss a";
                                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                                Date date = inputFormat.parse(time);
                                str = outputFormat.format(date);
                                getContactName1(getApplicationContext(), username);
                                // Clearing first keeps a single marker on the map.
                                map.clear();
                                LatLng cityLatLon = new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
                                if (contactName1 != null)
                                    userMarker = map.addMarker(new MarkerOptions()
                                            .position(cityLatLon)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)).title(contactName1));
                                else
                                    userMarker = map.addMarker(new MarkerOptions()
                                            .position(cityLatLon)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)).title(username));
                                count++;
                                // Returning null from getInfoWindow keeps the default frame and
                                // uses getInfoContents for the inside. The fields are read when
                                // the window is drawn, not when the adapter is set.
                                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                    @Override
                                    public View getInfoWindow(Marker arg0) {
                                        return null;
                                    }

                                    @Override
                                    @SuppressLint("InflateParams")
                                    public View getInfoContents(Marker arg0) {

                                        View v = getLayoutInflater().inflate(R.layout.custom_list_view, null);
                                        TextView tvtitle = (TextView) v.findViewById(R.id.title);
                                        TextView tvTime = (TextView) v.findViewById(R.id.time_text);
                                        TextView tvSpeed = (TextView) v.findViewById(R.id.speed_text);
                                        TextView tvBattery = (TextView) v.findViewById(R.id.battery_text);
                                        TextView tvSignal = (TextView) v.findViewById(R.id.signal_length);
                                        tvBattery.setText(battery + " %");
                                        tvSpeed.setText(speed);
                                        tvTime.setText(str);
                                        tvSignal.setText(Signal);
                                        if (contactName1 != null) {
                                            tvtitle.setText(contactName1);
                                        } else {
                                            tvtitle.setText(username);
                                        }

                                        return v;
                                    }
                                });
                                // Reopens the details after each redraw, since clear() removed the
                                // previous window.
                                userMarker.showInfoWindow();
                                // The first fix zooms to 15. Later fixes keep the current zoom but
                                // recenter on the new position, so the camera follows the phone.
                                if(clicked.equals("no"))
                                {
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(cityLatLon, 15));
                                    clicked="yes";
                                }
                                else if(clicked.equals("yes"))
                                {
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(cityLatLon, map.getCameraPosition().zoom));
                                }
                            }
                        } catch (Exception ex) {
                            ch.add("ERROR IN POSt" + ex.toString());
                            ex.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            // Dismisses the dialog and warns. The timer is not touched, so polling continues.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    VolleyLog.d("TAG", "Error: " + error.getMessage());
                }
                if (pd.isShowing())
                {
                    pd.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        // Queued on the first queue under the shared tag.
        addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    // lazily creates the request queue
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    // tags the request and adds it to the queue
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
        getRequestQueue().add(req);
    }

    /**
     * Posts the form fields "Users" and "Arraylist" through the second Volley queue. The username
     * is sent as "" when nobody is logged in.
     */
    private void deletingData() {
        String url = "https://tracking-host.example/deleteMap.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please Check Your Internet", Toast.LENGTH_SHORT).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String currentNumber;
                if (ParseUser.getCurrentUser() != null) {
                    currentNumber = ParseUser.getCurrentUser().getUsername();
                } else {
                    currentNumber = "";
                }
                String Arraylist;
                if (Names.equals("")) {
                    Arraylist = Names;
                } else {
                    Arraylist = pref.getTrackingNumber();
                }
                params.put("Users", Arraylist);
                params.put("Arraylist", currentNumber);
                return params;
            }

        };
        try {
            addToRequestQueue1(stringRequest, tag_json_obj);
        } catch (Exception e1) {
        }
    }

    // lazily creates the second request queue
    public RequestQueue getRequestQueue1() {
        if (mRequestQueue1 == null) {
            mRequestQueue1 = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue1;
    }

    // tags the request and adds it to the second queue
    public <T> void addToRequestQueue1(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
        getRequestQueue1().add(req);
    }

    /**
     * Sends the same delete request with Apache HttpClient on the AsyncTask worker thread. "Users"
     * is the tracked number, read from preferences when Names is null, and "Arraylist" is the
     * username or "" when logged out.
     */
    class stopAsync extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String currentNumber;
            String Arraylist;
            if (ParseUser.getCurrentUser() != null) {
                currentNumber = ParseUser.getCurrentUser().getUsername();
            } else {
                currentNumber = "";
            }
            if (Names == null) {
                Names = pref.getTrackingNumber();
            }
            if (!(Names.equals(""))) {
                Arraylist = Names;
            } else {
                Arraylist = "";
            }
            try {

                List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
                nameValue.add(new BasicNameValuePair("Users", Arraylist));
                nameValue.add(new BasicNameValuePair("Arraylist", currentNumber));
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://tracking-host.example/deleteMap.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValue));
                // The response body is opened and closed without being read; only the request's
                // side effect matters.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                is.close();
            } catch (IOException e) {
                // I/O failures are only printed, and the activity gets no notice.
                e.printStackTrace();
            }
            return null;
        }
    }

    //makejson request is called again and again
    class MyTimerTask extends TimerTask {
        /**
         * Timer callbacks run on the timer's own thread, so the request is posted to the main
         * thread, where makeJsonObjReq can show toasts and touch the dialog.
         */
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    makeJsonObjReq();
                }
            });
        }
    }
}
