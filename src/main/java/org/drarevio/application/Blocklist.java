/*
 * Shows the user's blocked contacts and unblocks the ones they tick. onCreate reads the display
 * names of the local block rows, removes duplicates into blockli, and binds them through
 * UserAdapter. Tapping a row toggles its name in remove_name and adds or removes the matching
 * numbers in remove_block. The unblock menu item then handles each selected number: it calls a
 * Parse cloud function, posts a deletion to the server through the remove task, re-adds the number
 * to the contacts table and deletes the local block row. Finally it drops the ticked names from
 * the list.
 */
package org.drarevio.application;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Blocklist extends ActionBarActivity {

    /**
     * Numbers (block-row usernames) picked for unblocking; it may hold duplicates until the menu
     * handler removes them.
     */
    ArrayList<String> remove_block;

    /**
     * Display names shown in the list, each appearing once after onCreate.
     */
    ArrayList<String> blockli;

    ListView list;

    DatabaseHandler db;

    UserAdapter usr;

    /**
     * Display names currently ticked; getView derives the checked state from it, and the unblock
     * handler removes these from blockli.
     */
    ArrayList<String> remove_name;

    ArrayAdapter<String> adapter;

    /**
     * Tag attached to Volley requests through addToRequestQueue.
     */
    String tag_json_obj = "jobj_req";

    Toolbar toolbar ;

    /**
     * Static slot that getContactName1 writes; the unblock handler reads this field instead of the
     * method's return value.
     */
    static String contactName1 = null;

    RequestQueue requestQueue;

    InputStream is;
    MenuItem item;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.userlist1);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.drawable.ch);

        remove_name=new ArrayList<>();

        usr=new UserAdapter();

        blockli=new ArrayList<>();

        remove_block=new ArrayList<>();

        db= DatabaseHandler.getInstance(getApplicationContext());

        // permitAll lifts every StrictMode thread check on the main thread, so disk or network
        // work there is no longer flagged or blocked.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

            String log ;

            List<DatabaseInfo> rows = db.getAllblock();

            for (DatabaseInfo cn : rows) {

                log = cn.getName();

                blockli.add(log);

            }

            // Keeps the first occurrence of each name; two block rows with the same name show as a
            // single list row.
            LinkedHashSet<String> hs = new LinkedHashSet<>();
            hs.addAll(blockli);
            blockli.clear();
            blockli.addAll(hs);

        list =(ListView)findViewById(R.id.list);

        list.setAdapter(usr);
        list.setTextFilterEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUserStatus(true); //update user status to online in Parse Server
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateUserStatus(false); //update user status to offline in Parse Server
    }

    private void updateUserStatus(boolean status) {

        if (ParseUser.getCurrentUser() != null) {

            ParseUser.getCurrentUser().put("online", status);

            final int secs = (int)(new Date().getTime() / 1000);
            ParseUser.getCurrentUser().getUpdatedAt().setDate(secs);

            ParseUser.getCurrentUser().saveEventually();

        } else {
            System.out.println("Drarevio");
        }

    }

    /**
     * Calls the "UnBlock1" cloud function in the background with the current user's username,
     * object id and the unblocked number; the result is not observed. A logged-in user is
     * required, since getCurrentUser() is dereferenced without a check.
     */
    protected void sendPushNotificationsUnblock(String number) {

        HashMap<String, String> obj = new HashMap<>();//Store Values  list in parse cloud
        obj.put("all", "UnBlock1");
        obj.put("number", ParseUser.getCurrentUser().getUsername());
        obj.put("objID", ParseUser.getCurrentUser().getObjectId());
        obj.put("people_number", number);
        ParseCloud.callFunctionInBackground("UnBlock1", obj); // Send push to particular value.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.blocklist, menu);

        // The unblock action is forced visible and enabled whatever the menu resource says.
        menu.findItem(R.id.unblock).setVisible(true).setEnabled(true);

        return true;
    }

    /**
     * Returns the display name of the first contact matching the number, or null when there is no
     * cursor or no row, and stores that result in contactName1 too.
     */
    public static String getContactName1(Context context,String listString) {

        contactName1 = null;
        ContentResolver cr = context.getContentResolver();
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
            if (!cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            return contactName1;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){

            case R.id.unblock:


                // The HashSet removes duplicate numbers so each is unblocked once; processing
                // order is not kept.
                HashSet<String> hs1 = new HashSet<>();
                hs1.addAll(remove_block);
                remove_block.clear();
                remove_block.addAll(hs1);
                    for (String p : remove_block) {
                        sendPushNotificationsUnblock(p);

                        new remove().execute(p);
                        // The result is read from contactName1, which this call has just set, null
                        // when no contact matches.
                        getContactName1(getApplicationContext(),p);

                        if(contactName1!=null){
                            db.addall(new Contacts(contactName1,p));

                        }
                        else{

                            db.addall(new Contacts(p,p));

                        }
                        // The local block row goes last, after the number has been re-added to the
                        // contacts table.
                        db.removeBlock(p);
                    }


                    // remove(Object) drops only the first match, which is enough because blockli
                    // holds each name once.
                    for (String z:remove_name){

                        blockli.remove(z);
                    }
                    // Both selections are emptied so the next unblock round starts fresh.
                    remove_block.clear();
                    remove_name.clear();

                usr.notifyDataSetChanged();
                break;

        }
        return true;

    }

    /**
     * Sends the same four form fields as the remove task through Volley, and shows a toast on any
     * network error.
     */
    private void removingBlock(final String sending) {

        String str = "https://backend.example/DeletedBlock.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                str, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please Check Your Internet",
                        Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("Arraylist", sending);

                // Table names are built by prefixing. For example, user "A" unblocking number "B"
                // sends tablename "blockA" and tablename1 "blockedB", with Arraylist "B" and
                // Arraylist1 "A".
                params.put("tablename", "block" +ParseUser.getCurrentUser().getUsername());

                params.put("tablename1", "blocked" +sending);

                params.put("Arraylist1", ParseUser.getCurrentUser().getUsername());

                return params;
            }

        };

        try{
            addToRequestQueue(stringRequest, tag_json_obj);
        }
        catch (Exception e){
            System.out.println(e.toString());
        }
    }

    /**
     * Created lazily with the application context on first use and reused afterwards.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }


    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag is replaced by "TAG".
        req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
        getRequestQueue().add(req);
    }


    /**
     * Posts the unblock form to the server with Apache HttpClient on a worker thread; send[0] is
     * the number. Network errors are only logged.
     */
    class remove extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... send) {


            List<NameValuePair> nameValue = new ArrayList<>();

            String number=send[0];


            nameValue.add(new BasicNameValuePair("Arraylist", number));

            nameValue.add(new BasicNameValuePair("tablename","block" + ParseUser.getCurrentUser().getUsername()));

            nameValue.add(new BasicNameValuePair("Arraylist1", ParseUser.getCurrentUser().getUsername()));

            nameValue.add(new BasicNameValuePair("tablename1", "blocked" +number));

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://backend.example/DeletedBlock.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValue));

                HttpResponse httpResponse = httpClient
                        .execute(httpPost);

                HttpEntity entity = httpResponse.getEntity();
                is = entity.getContent();
                // The response stream is closed without being read; the response body is not used.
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
     * Backs the ListView with blockli; each item's id is its position.
     */
    private class UserAdapter extends BaseAdapter {


        @Override
        public int getCount() {

            return blockli.size();
        }

        @Override
        public Object getItem(int position) {

            return blockli.get(position);
        }

        @Override
        public long getItemId(int arg0) {

            return arg0;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup arg2) {

            // A recycled row view is reused, and a new one is inflated only when none is passed
            // in.
            if (v == null)
                v = getLayoutInflater().inflate(R.layout.list_item, null);

            final CheckedTextView name = (CheckedTextView) v.findViewById(R.id.checkList);

            name.setText(blockli.get(pos));
            // Checked state and colour are recomputed from remove_name on every bind, so recycled
            // rows never carry another name's selection.
            name.setChecked(remove_name.contains(blockli.get(pos)));
            name.setBackgroundColor(name.isChecked() ? Color.rgb(255,224,130) : Color.WHITE);

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (!name.isChecked()){
                        name.setChecked(true);
                        name.setBackgroundColor(Color.rgb(255,224,130));
                        remove_name.add(blockli.get(pos));

                        String log ;

                        // A block row counts as a match when its name equals the shown text
                        // ignoring case, or its username equals it exactly. For example, a shown
                        // "sam" matches rows named "Sam" and "SAM", adding both numbers.
                        List<DatabaseInfo> rows = db.getAllblock();

                        for (DatabaseInfo cn : rows) {

                            if(cn.getName().equalsIgnoreCase(blockli.get(pos))){

                                log=cn.getUsername();

                                remove_block.add(log);

                            }

                            else if(cn.getUsername().equals(blockli.get(pos))){

                                log=cn.getUsername();

                                remove_block.add(log);
                            }

                        }
                    }

                    else {
                        name.setChecked(false);
                        name.setBackgroundColor(Color.WHITE);
                        remove_name.remove(blockli.get(pos));
                        String log ;

                        // Unticking repeats the same match rules; ArrayList.remove(Object) drops
                        // one occurrence of the number for each matching row.
                        List<DatabaseInfo> rows = db.getAllblock();


                        for (DatabaseInfo cn : rows) {

                            if(cn.getName().equalsIgnoreCase(blockli.get(pos))){

                                log=cn.getUsername();

                                remove_block.remove(log);
                            }
                            else if(cn.getUsername().equals(blockli.get(pos))){

                                log=cn.getUsername();

                                remove_block.remove(log);
                            }
                        }
                    }
                }
            });

            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }



}
