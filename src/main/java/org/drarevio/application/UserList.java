/*
 * Shows the signed-in user's conversation partners as a list of labels and opens the chat screen
 * for the tapped one. display reads phone numbers from the local DatabaseHandler message list and
 * drops duplicates and numbers found in either block table. It then swaps each number for its
 * address-book name when getContactName1 finds one, and hands the result to UserAdapter through
 * the shared uList1 field. The adapter's filter replaces uList1 with the matching labels, so
 * positions seen by the click listener refer to the list as currently shown. Lifecycle callbacks
 * set an online flag on the current Parse user: true on create and resume, false on pause and
 * destroy.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class UserList extends ActionBarActivity {
    /**
     * Labels shown in the list, each a contact name or a raw phone number. The adapter and the
     * click handler both index into it, and each filter result replaces it with a new list.
     */
    ArrayList<String> uList1;
    DatabaseHandler db;

    ListView list;
    Timer timer;
    UserAdapter adapter;
    String Date;
    /**
     * Shared result slot for getContactName1: each call resets it to null and then sets it to the
     * matched display name, if any. Callers read this field right after the call instead of using
     * the return value.
     */
    static String contactName1 = null;

    /**
     * Every phone number that display reads, in message-list order with duplicates kept.
     */
    ArrayList<String> ulist2;
    String Tracking;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        ulist2 = new ArrayList<String>();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent myIntent = getIntent();
        // Passed on unchanged to CombinedMessage under the key "Tracking"; it is null when the
        // launching intent carries no such extra.
        Tracking = myIntent.getStringExtra("TRACK NAME");


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uList1 = new ArrayList<String>();
        timer = new Timer();
        db = DatabaseHandler.getInstance(getApplicationContext());
        db.getAllMessage();
        // Marks the user online as soon as the screen is created; onResume repeats this each time
        // the screen returns.
        updateUserStatus(true);

        list = (ListView) findViewById(R.id.list);
        // display sets the adapter on list, so list must be found first; it also creates adapter,
        // which onStart relies on.
        display();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                view.setBackgroundColor(Color.TRANSPARENT);

                String clicked_number = null, clicked_objectId = null;


                // Each row is compared to the tapped label by name and by phone number, because a
                // label is a contact name when one was found and the raw number otherwise.
                List<MessageListInfo> rows = db.getMessageList();

                for (MessageListInfo cn : rows) {
                    if (uList1.get(pos).equals(cn.getName())) {
                        // The pattern gives the weekday name, abbreviated month, day, year,
                        // 24-hour time and an am/pm marker; the formatted string becomes the row's
                        // new timestamp.
                        DateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");
                        Date date = new Date();

                        // getView highlights rows found among db.getAllReceiver entries, and this
                        // call acts on those entries for the tapped number before the chat opens.
                        db.removeReceiver(cn.getPhoneNumber());
                        String d = dateFormat.format(date);

                        // removeMessageList is called for this number first, then addMessageList
                        // gets a new row with the tapped label, the same number, online value and
                        // objectid, and the current time.
                        db.removeMessageList(cn.getPhoneNumber());

                        db.addMessageList(new MessageListInfo(uList1.get(pos), cn.getPhoneNumber(), cn.getOnline(), d, cn.getObjectid()));
                        clicked_number = cn.getPhoneNumber();
                        clicked_objectId = cn.getObjectid();


                    } else if (uList1.get(pos).equals(cn.getPhoneNumber())) {
                        // Same update as the branch above, for a row whose number, not name,
                        // equals the label.
                        DateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");
                        Date date = new Date();
                        db.removeReceiver(cn.getPhoneNumber());
                        String d = dateFormat.format(date);
                        db.removeMessageList(cn.getPhoneNumber());
                        db.addMessageList(new MessageListInfo(uList1.get(pos), cn.getPhoneNumber(), cn.getOnline(), d, cn.getObjectid()));

                        clicked_number = cn.getPhoneNumber();
                        clicked_objectId = cn.getObjectid();


                    }

                }
                // If no row matched, Number and objId are sent as null, while the label itself
                // still goes as extraData.
                startActivity(new Intent(UserList.this, CombinedMessage.class).putExtra("extraData", uList1.get(pos)).putExtra("objId", clicked_objectId).putExtra("Tracking", Tracking).putExtra("Number", clicked_number));
            }
        });
    }


    /**
     * Builds the list of conversation partners from the local database,
     * leaving out blocked numbers and showing contact names where known.
     */
    public void display() {


        // db_list holds numbers through deduplication and block removal; db_list1 receives the
        // final labels in the same order.
        ArrayList<String> db_list = new ArrayList<String>();
        ArrayList<String> db_list1 = new ArrayList<String>();
        ArrayList<String> block = new ArrayList<String>();
        ArrayList<String> blocked = new ArrayList<String>();


        List<MessageListInfo> rows = db.getMessageList();
        for (MessageListInfo cn : rows) {

            String log = cn.getPhoneNumber();

            db_list.add(log);
            ulist2.add(cn.getPhoneNumber());
        }

        // A LinkedHashSet removes repeats but keeps first-seen order, so [555, 777, 555] becomes
        // [555, 777].
        LinkedHashSet<String> hs = new LinkedHashSet<String>();
        hs.addAll(db_list);
        db_list.clear();
        db_list.addAll(hs);

        // This table is compared by trimmed username, and the getAllblocked table below by trimmed
        // name; a number matching an entry of either is dropped.
        List<DatabaseInfo> BlockList = db.getAllblock();
        if (BlockList != null) {
            for (DatabaseInfo cn : BlockList) {

                String log = cn.getUsername().trim();

                block.add(log);
            }
            // The set only removes repeated blocked names. Order is lost, but the loop below needs
            // only membership.
            Set<String> hs1 = new HashSet<String>(block);
            hs1.addAll(block);
            block.clear();
            block.addAll(hs1);

            // After remove(k) the next number slides into index k, so k-- makes the outer loop
            // test that index again. With [A, B, C] and B blocked, k=1 removes B, k goes back to 1
            // and C is checked.
            for (int k = 0; k < db_list.size(); k++) {
                for (int j = 0; j < block.size(); j++) {
                    if (db_list.get(k).equals(block.get(j))) {
                        db_list.remove(k);
                        k--;
                        break;
                    }
                }
            }
        }

        List<DatabaseInfo> Blocked = db.getAllblocked();

        if (Blocked != null) {
            for (DatabaseInfo cn : Blocked) {

                String log = cn.getName().trim();

                blocked.add(log);
            }

            for (int k = 0; k < db_list.size(); k++) {
                for (int j = 0; j < blocked.size(); j++) {
                    if (db_list.get(k).equals(blocked.get(j))) {
                        db_list.remove(k);
                        k--;
                        break;
                    }
                }
            }
        }


        // Each number costs one contacts-provider query; a number with no contact stays as its own
        // label.
        for (String number : db_list) {
            getContactName1(getApplicationContext(), number);
            if (contactName1 != null) {
                db_list1.add(contactName1);
            } else {
                db_list1.add(number);
            }

        }


        uList1 = new ArrayList<String>();
        uList1.addAll(db_list1);


        // Each call builds a new adapter, so its orig snapshot starts null and the first filter
        // run will snapshot this uList1.
        adapter = new UserAdapter();
        list.setAdapter(adapter);
        // With text filtering on, typing while the list has focus goes through the adapter's
        // Filter.
        list.setTextFilterEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateUserStatus(false);
    }

    /**
     * Sets the current Parse user's "online" field and queues the save with saveEventually, which
     * the Parse SDK carries out when it can reach the server. Nothing happens when no user is
     * signed in.
     */
    private void updateUserStatus(boolean online) {
        if(ParseUser.getCurrentUser() != null){
            ParseUser.getCurrentUser().put("online", online);

            int millis = (int) (new Date().getTime() / 1000);
            ParseUser.getCurrentUser().getUpdatedAt().setDate(millis);
            ParseUser.getCurrentUser().saveEventually();
        }
    }


    /**
     * Reads uList1 directly rather than keeping its own copy, so counts, items and rows follow
     * whatever list the filter last published.
     */
    private class UserAdapter extends BaseAdapter implements Filterable {
        /**
         * Snapshot of the unfiltered labels, taken on the first filter run. Later runs search this
         * snapshot, so a shorter query can widen the results again.
         */
        public ArrayList<String> orig;

        @Override
        public int getCount() {
            return uList1.size();
        }

        @Override
        public Object getItem(int position) {
            return uList1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int pos, View v, ViewGroup parent) {

            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.message_item, null);
            }

            // This runs for every row drawn, and each receiver entry adds one contacts lookup.
            List<Contacts> rows = db.getAllReceiver();

            // positions of entries that have unread messages
            ArrayList<Integer> temp = new ArrayList<Integer>();

            for (Contacts cn : rows) {

                String number = cn.getperson_number();

                getContactName1(getApplicationContext(),number);

                if(contactName1!=null){

                    // indexOf yields -1 when the label isn't currently shown, for example after
                    // filtering; -1 never equals a row position, so such entries change nothing.
                    temp.add (uList1.indexOf(contactName1));
                }
                else if(contactName1 ==null)
                    temp.add(uList1.indexOf (cn.getperson_number()));

            }


            // Matched rows get a black background and all others are reset to transparent, because
            // a recycled view can arrive still colored from another position.
            if (temp.contains(pos)) {
                v.setBackgroundColor(Color.BLACK);
            } else {

                v.setBackgroundColor(Color.TRANSPARENT);

            }
            TextView name = (TextView) v.findViewById(R.id.text);
            name.setText(uList1.get(pos));
            return v;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public Filter getFilter() {
            // A new Filter is made per call, but orig lives on the adapter, so every filter shares
            // one snapshot.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults oReturn = new FilterResults();
                    ArrayList<String> results = new ArrayList<String>();
                    if (orig == null) {
                        orig = uList1;
                    }
                    // Matching is a case-insensitive substring test: the query "an" keeps "Bank"
                    // and "Plan" but not "Pub". An empty query matches every label and brings back
                    // the full list.
                    if (constraint != null) {
                        if (orig != null && orig.size() > 0) {

                            for (String g : orig) {
                                if (g.toLowerCase().contains(constraint.toString().toLowerCase()))
                                    results.add(g);
                            }

                        }
                        oReturn.values = results;
                    }
                    return oReturn;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Results replace uList1 itself, which the click handler also reads, so taps
                    // map to the filtered positions.
                    uList1 = (ArrayList<String>) results.values;
                    notifyDataSetChanged();

                }
            };
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Queries the contacts PhoneLookup filter URI, which matches by phone number, and returns the
     * first row's display name, or null when nothing matches. The same value is left in the static
     * contactName1.
     */
    public static String getContactName1(Context context, String listString) {
        contactName1 = null;
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes characters such as '+' or '#' so the number stays a single path
        // segment.
        Uri uri = Uri.withAppendedPath (PhoneLookup.CONTENT_FILTER_URI, Uri.encode(listString));
        Cursor cursor = cr.query (uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor.getCount () == 0) {


            contactName1 = null;
            cursor.close ();

        } else {


            if (cursor.moveToFirst ()) {
                contactName1 = cursor.
                        getString (cursor.getColumnIndex (PhoneLookup.DISPLAY_NAME));


            }

            if (cursor != null && !cursor.isClosed ()) {
                cursor.close ();
            }

            return contactName1;

        }

        // Reached only when the cursor has no rows.
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // adapter exists here because onCreate, which runs before onStart, calls display.
        adapter.notifyDataSetChanged();
    }

    // App in the foreground
    @Override
    protected void onResume() {
        super.onResume();
        list.requestFocus();
        updateUserStatus(true);
    }

    // App Sent to the background
    @Override
    protected void onPause() {
        super.onPause();
        updateUserStatus(false);
    }

}
