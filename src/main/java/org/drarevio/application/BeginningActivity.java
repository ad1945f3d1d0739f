/*
 * Runs the launch screen and decides which screen opens next. onCreate sets up a full-screen
 * window, preferences, the database handle and a Google Play services check. On Android M and
 * above it also requests any missing runtime permissions. It then builds the background thread,
 * which waits three seconds and routes to Login, Loading or Internet based on the network and the
 * Parse session. That thread starts only once nothing is missing, either from onCreate or from
 * onRequestPermissionsResult; below M it also needs a SIM serial number. When a session is kept,
 * allAsync rebuilds the local contacts table, and the lifecycle callbacks mark the Parse user
 * online or offline.
 */
package org.drarevio.application;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class BeginningActivity extends Activity {

    /**
     * Only assigned below Android M, so on M and above it stays null; every use below sits inside
     * the same SDK test.
     */
    TelephonyManager telephonyManager;

    PrefManager pref;
    DatabaseHandler db;
    /**
     * Static, and reassigned from the application context on every onCreate.
     */
    static NotificationManager notifyMgr;

    /**
     * Built in onCreate and started at most once: every start() is guarded by getState() == NEW,
     * because a second start() on a Thread throws IllegalThreadStateException.
     */
    Thread background;

    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Permissions still not granted, as filled by checkPermission. Empty means everything is
     * granted and the background thread may start at once; below M it is never filled and so stays
     * empty.
     */
    List<String> permissions;


    /**
     * Static session handle that updateUserStatus writes through; each caller in this class
     * assigns it from ParseUser.getCurrentUser() just before the call.
     */
    public static ParseUser user;    //Store user details

    /**
     * Shared result slot written by getContactName1 and returned from it.
     */
    static String contactName1 = null;

    /**
     * Looks up a phone number through the contacts PhoneLookup filter URI and returns the display
     * name of the first matching row. It returns null when the query gives no cursor or no row.
     * For example, a number with no saved contact yields null, and allAsync then stores the number
     * as its own name.
     */
    public static String getContactName1(Context context, String listString) {

        // Reset first so a name from an earlier lookup is never returned for this number.
        contactName1 = null;
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes characters such as a leading plus sign so the whole number travels as
        // one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(listString));

        Cursor cursor = cr.query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);

        if (cursor == null) {
            return contactName1;
        } else {
            if (cursor.moveToFirst()) {
                contactName1 = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            // The cursor is closed before returning so each lookup releases its provider
            // resources.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return contactName1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // requestWindowFeature must run before setContentView below, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pref = new PrefManager(getApplicationContext());

        pref.settracestatus("close");

        db = DatabaseHandler.getInstance(getApplicationContext());

        notifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            telephonyManager = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
        }

        permissions = new ArrayList<>();

        setContentView(R.layout.activity_beginning);

        // The return value is ignored: a user-resolvable failure shows an error dialog with
        // request code 2404, but startup carries on either way.
        isGooglePlayServicesAvailable(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // checkPermission fills permissions and asks for any that are missing; the answer
            // arrives in onRequestPermissionsResult, which starts the background thread.
            checkPermission();

        }

        // Sleeps three seconds, then routes. With no active network it opens Internet. With no
        // Parse user it opens Login. With a user and stored version 2 it starts allAsync and opens
        // Loading. With any other version it logs out and opens Login with a cleared task. Any
        // exception, including an interrupted sleep, is printed and ends routing.
        background = new Thread() {
            public void run() {
                try {
                    sleep(3000);

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    if(activeNetwork !=null) {

                        if(activeNetwork.getType()==android.net.ConnectivityManager.TYPE_WIFI){

                            // The Wi-Fi path differs from the other-network path in two ways: it
                            // sets the SMS-wait flag and it marks the user online before opening
                            // Loading.
                            if (ParseUser.getCurrentUser() == null) {// start Login activity

                                Intent inty = new Intent(getApplicationContext(), Login.class);

                                // The flag is only initialised to "0" when unset, so a value
                                // already stored is kept.
                                if(pref.isWaitingForSms()==null){

                                    pref.setIsWaitingForSms("0");

                                }

                                startActivity(inty);
                                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                finish();

                            } else {
                                // Logs the server-side Version field for information only; the
                                // routing decision uses pref.getVersion().
                                Log.e("STRING", String.valueOf(ParseUser.getCurrentUser().getInt("Version")));

                                if (pref.getVersion() == 2) {

                                    user = ParseUser.getCurrentUser(); // get current Parse Object

                                    updateUserStatus(true); //update user status to online in Parse Server

                                    Intent inty = new Intent(getApplicationContext(), Loading.class);

                                    allAsync mTask1 = new allAsync();
                                    // The task is not awaited: contacts are rebuilt in the
                                    // background while Loading opens.
                                    mTask1.execute();// Rebuild the contacts table
                                    // FLAG_ACTIVITY_NEW_TASK lets this start happen from the
                                    // worker thread's non-UI context chain without an
                                    // activity-task mismatch.
                                    inty.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    if(pref.isWaitingForSms()==null){

                                        pref.setIsWaitingForSms("0");

                                    }

                                    startActivity(inty);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                } else {
                                    ParseUser.logOut();

                                    Intent intent = new Intent(getApplicationContext(), Login.class);
                                    // CLEAR_TASK together with NEW_TASK removes the existing task,
                                    // including this activity, even though no finish() call is
                                    // made here.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                }

                            }
                        }
                        else {

                            if (ParseUser.getCurrentUser() == null) {// start Login activity

                                Intent inty = new Intent(getApplicationContext(), Login.class);

                                startActivity(inty);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();

                            } else {


                                if (pref.getVersion() == 2) {

                                    allAsync mTask1 = new allAsync();
                                    mTask1.execute();// Rebuild the contacts table

                                    Intent inty = new Intent(getApplicationContext(), Loading.class);
                                    startActivity(inty);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                } else {
                                    ParseUser.logOut();

                                    Intent intent = new Intent(getApplicationContext(), Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                }
                            }
                        }
                    }
                    else{
                        // This activity is not finished here, so it stays on the back stack under
                        // the Internet screen.
                        Intent i = new Intent(getBaseContext(), Internet.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.slide_out_left);
                    }

                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        };

        // Below M there is no runtime-permission step, so permissions is empty and a present SIM
        // serial starts the thread. A null serial shows a toast and closes the screen instead.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
        if(telephonyManager.getSimSerialNumber() !=null){

            if(permissions.isEmpty() && background.getState() == Thread.State.NEW) {
                background.start();
            }

        }

        if(telephonyManager.getSimSerialNumber() == null) {

            Toast.makeText(getApplicationContext(), getString(R.string.please_insert_the_sim_), Toast.LENGTH_LONG).show();

            finish();
        }}

        // On M and above, a still-missing permission postpones the start until
        // onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(permissions.isEmpty() && background.getState() == Thread.State.NEW) {
                background.start();
            }
        }
    }

    /**
     * Sets the "online" flag on user and queues the save with saveEventually, which Parse retries
     * later when offline. With no session it only prints a line.
     */
    private void updateUserStatus(boolean status) {

        if (ParseUser.getCurrentUser() != null) {

            user.put("online", status);

            final int secs = (int)(new Date().getTime() / 1000);
            user.getUpdatedAt().setDate(secs);

            user.saveEventually();

        } else {
            System.out.println("Drarevio");
        }

    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status returns false, after
     * showing a resolution dialog when the user can fix it.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Checks five permissions and, if any are missing, asks for all of them in one system dialog
     * under PERMISSION_REQUEST_CODE. checkSelfPermission and requestPermissions exist only from
     * API 23, which is why onCreate calls this under the M check.
     */
    private  void checkPermission() {

        int result = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        int result1 = checkSelfPermission(Manifest.permission.READ_CONTACTS);
        int result2 = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int result3 = checkSelfPermission(Manifest.permission.READ_SMS);
        int result4 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Cleared so a repeated call does not append duplicates to the list.
        permissions.clear();

        if (result != PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (result1 != PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.READ_CONTACTS);
        }

        if (result2 != PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (result3 != PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.READ_SMS);
        }

        if (result4 != PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),PERMISSION_REQUEST_CODE );
        }
    }

    /**
     * A single denial closes the screen with a toast; otherwise the background thread starts if it
     * has not yet run. For example, granting READ_CONTACTS but denying READ_SMS sets permissions1
     * to "Yes" and calls finish().
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        // Text flag holding "no" until any result is PERMISSION_DENIED.
        String permissions1 = "no";
        switch(requestCode)
        {
            // Matches PERMISSION_REQUEST_CODE, the only request code this class sends.
            case 1:
                // The parameter permissions shadows the field of the same name; the loop reads the
                // arrays passed in by the system.
                for(int i = 0; i < permissions.length; i++){



                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){

                        Log.d("Permissions", "Permission Granted: " + permissions[i]);

                    }else if(grantResults[i] == PackageManager.PERMISSION_DENIED){

                        Log.d("Permissions", "Permission Denied: " + permissions[i]);

                        permissions1= "Yes";
                    }

                }

                if(permissions1.equals("Yes")){

                    Toast.makeText(getApplicationContext(), getString(R.string.please_allow_all_the_permission), Toast.LENGTH_LONG).show();
                    finish();

                }

                else{

                    if (background.getState() == Thread.State.NEW){

                        background.start();
                    }

                }

                break;

            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // System.exit(1) ends the whole app process, not just this screen.
        finish();
        System.exit(1);

        overridePendingTransition(R.anim.right_slide_out,R.anim.right_slide_in);

    }

    /**
     * The user is marked offline on pause and destroy and online on resume, so the flag follows
     * whether this screen is in the foreground.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ParseUser.getCurrentUser() != null) {
            user = ParseUser.getCurrentUser(); // get current user object
            updateUserStatus(false); //update user status to offline in Parse Server
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ParseUser.getCurrentUser() != null) {
            user = ParseUser.getCurrentUser(); // get current user object
            updateUserStatus(false); //update user status to offline in Parse Server
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ParseUser.getCurrentUser() != null) {
            user = ParseUser.getCurrentUser(); // get current user object
            updateUserStatus(true); //update user status to online in Parse Server
        }
    }

    /**
     * Rebuilds the contacts table. It takes stored phone numbers, drops duplicates and any number
     * in the block or blocked lists, then clears the table and re-adds each remaining number with
     * its contact display name.
     */
    public class allAsync extends AsyncTask<String,String,String>{


        /**
         * Candidate numbers, filtered in place by the steps below.
         */
        ArrayList<String> NamesList =new ArrayList<String>();

        /**
         * Usernames from the block table, used only for membership tests.
         */
        ArrayList<String>block=new ArrayList<String>();

        /**
         * Usernames from the blocked table, used the same way as block.
         */
        ArrayList<String>blocked=new ArrayList<String>();

        ArrayList<String> union1;



        @Override
        protected String doInBackground(String... params) {

// Reading all contacts
            List<Info> rows = db.getNames();
            String log;

            for (Info cn : rows) {

                log = cn.getphoneNumber();

                // Rows whose phone number equals their username are left out.
                if(!cn.getphoneNumber().equals(cn.getUsername())) {

                    NamesList.add(log);
                }
            }

            // A LinkedHashSet removes duplicates while keeping first-seen order; for example [A,
            // B, A] becomes [A, B].
            LinkedHashSet<String> hs = new LinkedHashSet<>();
            hs.addAll(NamesList);
            NamesList.clear();
            NamesList.addAll(hs);


            List<DatabaseInfo> BlockList=db.getAllblock();



            if(BlockList!=null) {
                for (DatabaseInfo cn : BlockList) {
                    log = cn.getUsername();
                    block.add(log);
                }

                // A plain HashSet suffices here because block is only searched, so its order does
                // not matter.
                HashSet<String> hs1 = new HashSet<>();
                hs1.addAll(block);
                block.clear();
                block.addAll(hs1);

                // After remove(k), k-- makes the loop recheck the index the next element shifted
                // into. For example, with NamesList [A, B, C] and block [A], removing A at k = 0
                // leaves [B, C], and k returns to 0 to check B.
                for (int k=0;k<NamesList.size();k++) {

                    for (int j= 0; j<block.size(); j++) {

                        if (NamesList.get(k).equals(block.get(j))) {

                            NamesList.remove(k);
                            k--;
                            break;
                        }
                    }
                }

            }



            // Same filtering as above, using the blocked table's usernames.
            List<DatabaseInfo> Blocked=db.getAllblocked();

            if(Blocked!=null) {
                for (DatabaseInfo cn : Blocked) {
                    log = cn.getUsername();
                    blocked.add(log);
                }

                HashSet<String> hs11 = new HashSet<>();
                hs11.addAll(blocked);
                blocked.clear();
                blocked.addAll(hs11);

                for (int k=0;k<NamesList.size();k++) {

                    for (int j= 0; j<blocked.size(); j++) {

                        if (NamesList.get(k).equals(blocked.get(j))) {

                            NamesList.remove(k);
                            k--;
                            break;

                        }
                    }
                }

            }

            union1=new ArrayList<>();
            union1.addAll(NamesList);

            // The table is emptied before any row is re-added, so it ends holding exactly union1.
            db.deleteAll();

            for (String z:union1) {

                // One contacts-provider query per number; a number with no contact is stored with
                // itself as the name.
                String name1=getContactName1(getApplicationContext(),z);

                if (name1!=null){
                    db.addall(new Contacts(name1,z));

                }
                else{

                    db.addall(new Contacts(z,z));

                }

            }

            return null;
        }

        /**
         * The remaining callbacks only delegate to AsyncTask.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }
    }
}
