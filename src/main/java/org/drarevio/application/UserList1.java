/*
 * Lists conversation partners and opens the chat screen for the tapped one, with a toolbar search
 * box that narrows the list as the user types. display builds the labels from the local message
 * list: numbers are deduplicated, blocked numbers are removed, and each number is replaced by its
 * contact name when the contacts provider has one. UserAdapter shows these labels from the shared
 * uList1 field. onQueryTextChange feeds every keystroke to the adapter's Filter, whose results
 * replace uList1, so click positions refer to the filtered list. The current Parse user's online
 * flag is set true on create and resume and false on pause and destroy.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Same list of conversation partners as UserList, with a search box in the toolbar that filters
 * the rows; a click opens CombinedMessage.
 */
public class UserList1 extends ActionBarActivity implements SearchView.OnQueryTextListener {
    /**
     * Labels currently shown. Each filter result replaces the whole list, and getCount, getView
     * and the click handler all read it.
     */
    ArrayList<String> uList1;
    Toolbar toolbar;
    /**
     * These lists are fields and display only appends to them; display runs once, from onCreate.
     */
    ArrayList<String> db_list;
    ArrayList<String> block;
    ArrayList<String> blocked;
    ArrayList<String> db_list1;
    /**
     * Phone number of the last tapped row, cleared at the start of each click. It stays null when
     * no message-list row matches the label, and then no chat is opened.
     */
    String pass_number = null;
    /**
     * Every phone number display reads, in message-list order with duplicates kept.
     */
    ArrayList<String> ulist2;
    SearchView searchView;

    DatabaseHandler db;
    ListView list;
    UserAdapter adapter;
    /**
     * Static slot written by getContactName1; display and getView read it straight after each
     * call.
     */
    static String contactName1 = null;
   @SuppressLint({"NewApi", "SimpleDateFormat"})
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist1);
       toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar ().setIcon(R.drawable.ch);
      db_list = new ArrayList<String>();
        db_list1 = new ArrayList<String>();
        block = new ArrayList<String>();
        blocked = new ArrayList<String>();
        ulist2 = new ArrayList<String>();
      list = (ListView) findViewById(R.id.list);
      // display uses db and list, so both must be set before it runs; it also creates adapter,
      // which onStart and onQueryTextChange use.
      db = DatabaseHandler.getInstance(getApplicationContext());
      db.getAllMessage();
        updateUserStatus(true);
      display();
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // A label is either a contact name or a raw number, so each row is compared both
                // ways.
                List<MessageListInfo> rows = db.getMessageList();
                pass_number = null;
                for (MessageListInfo cn : rows) {

                    // The timestamp is formatted for every row, before matching; the pattern gives
                    // weekday, abbreviated month, day, year, 24-hour time and an am/pm marker.
                    DateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");
                    Date date = new Date();

                    String d = dateFormat.format(date);
                    if (uList1.get(pos).equals(cn.getName())) {
                        // getView highlights rows found among db.getAllReceiver entries, and this
                        // call acts on those entries for the tapped number.
                        db.removeReceiver(cn.getPhoneNumber());
                        pass_number = cn.getPhoneNumber();

                        // After removeMessageList for this number, addMessageList gets a row with
                        // the tapped label as its name, the same number, online value and
                        // objectid, and the current time.
                        db.removeMessageList(cn.getPhoneNumber());

                        db.addMessageList(new MessageListInfo(uList1.get(pos), cn.getPhoneNumber(), cn.getOnline(),d,cn.getObjectid()));


                    }else if (uList1.get(pos).equals(cn.getPhoneNumber())) {
                        db.removeReceiver(cn.getPhoneNumber());
                        pass_number = cn.getPhoneNumber();

                        db.removeMessageList(cn.getPhoneNumber());

                        // This branch keeps the row's existing name instead of the label, since
                        // the label here is the number itself.
                        db.addMessageList(new MessageListInfo(cn.getName(), cn.getPhoneNumber(), cn.getOnline(),d,cn.getObjectid()));
                    }

                }
                // The chat screen gets the phone number as "Number" (and "extraData") and the row's label as "buddy".
                if (pass_number != null)
                startActivity(new Intent(UserList1.this, CombinedMessage.class).putExtra("extraData", pass_number).putExtra("buddy",uList1.get(pos)).putExtra("Number", pass_number));
            }
        });
 }
    void display()
    {

        List<MessageListInfo> rows = db.getMessageList();
        // A transparent cache color hint keeps the list from painting a solid color behind rows
        // while it scrolls.
        list.setCacheColorHint (Color.TRANSPARENT);
        for (MessageListInfo cn : rows) {

            String log = cn.getPhoneNumber();

            db_list.add(log);
            ulist2.add(cn.getPhoneNumber());
        }


        // A LinkedHashSet removes repeated numbers but keeps first-seen order, so [555, 777, 555]
        // becomes [555, 777].
        LinkedHashSet<String> hs = new LinkedHashSet<String>();
        hs.addAll(db_list);
        db_list.clear();
        db_list.addAll(hs);


        // Blocked numbers come from two tables: this one is compared by trimmed username,
        // getAllblocked below by trimmed name.
        List<DatabaseInfo> BlockList = db.getAllblock();
        if (BlockList != null) {
            for (DatabaseInfo cn : BlockList) {

                String log = cn.getUsername().trim();

                block.add(log);
            }
            // The set only removes repeated blocked names; order is lost, but the loop below needs
            // only membership.
            Set<String> hs1 = new HashSet<String>(block);
            hs1.addAll(block);
            block.clear();
            block.addAll(hs1);

            // remove(k) shifts the next number into index k, so k-- makes the outer loop test that
            // index again. With [A, B, C] and B blocked, k=1 removes B, k returns to 1 and C is
            // tested.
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

        if (Blocked != null)
        {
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


        // One contacts query per number; a number without a contact keeps the number as its label.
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


        // A fresh adapter starts with orig null, so the first search snapshots this uList1 as the
        // full list.
        adapter = new UserAdapter();
        list.setAdapter(adapter);
        list.setTextFilterEnabled(true);
   }

   @Override
    protected void onDestroy() {
        super.onDestroy();
        updateUserStatus(false);
    }


    /**
     * Sets the "online" field on the current Parse user and queues the save with saveEventually,
     * which the Parse SDK sends once it can reach the server. Nothing happens when no user is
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


    @Override
    protected void onStart() {
        super.onStart();
        // adapter is set here because onCreate calls display before onStart runs.
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks the number up through the contacts PhoneLookup filter URI and returns the first
     * match's display name, or null when there is none. It also leaves that value in contactName1
     * for callers that read the field.
     */
    public static String getContactName1(Context context, String listString) {
        contactName1 = null;
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes characters such as '+' or '#' so the number stays one path segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(listString));
        Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME },
                null, null, null);
        if (cursor.getCount() == 0) {


            contactName1 = null;
            cursor.close();

        } else {


            if (cursor.moveToFirst()) {
                contactName1 = cursor.
                        getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));


            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return contactName1;

        }

        // Reached only when the cursor came back empty.
        return null;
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


   /**
    * Holds no copy of its own: counts, items and rows come from uList1, so they follow every
    * published filter result.
    */
   private class UserAdapter extends BaseAdapter implements Filterable {
       /**
        * Unfiltered labels, captured on the first filter run. Later queries search this snapshot,
        * so deleting characters widens the results again.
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
       @SuppressLint ("InflateParams")
        @Override
        public View getView(final int pos, View v, ViewGroup parent) {


           if(v==null){
               v=getLayoutInflater ().inflate (R.layout.message_item, null);
           }
           // This runs for each row drawn and makes one contacts lookup per receiver entry.
           List<Contacts> rows = db.getAllReceiver();

            // positions of entries that have unread messages
            ArrayList<Integer> temp = new ArrayList<Integer>();

            for (Contacts cn : rows) {

                String number = cn.getperson_number();

                getContactName1(getApplicationContext(),number);

                if(contactName1!=null){

                    // indexOf gives -1 when the label isn't shown, for example after filtering; no
                    // row has position -1, so such entries have no effect.
                    temp.add (uList1.indexOf(contactName1));
                }
                else if(contactName1 ==null)
                    temp.add(uList1.indexOf (cn.getperson_number()));

            }


           // Matched rows get a cyan background (red 24, green 255, blue 255). Others are reset to
           // white, since a recycled view keeps the color it had at its last position.
           if (temp.contains(pos)) {
                v.setBackgroundColor(Color.rgb(24, 255, 255));
            } else {

                v.setBackgroundColor(Color.WHITE);

            }
            TextView name = (TextView) v.findViewById(R.id.text);

            name.setText(uList1.get(pos));
            return v;
        }


       @SuppressLint ("DefaultLocale")
        @Override
        public Filter getFilter()
       {


          // A new Filter is made per call, but all of them share the adapter's orig snapshot.
          return new Filter() {


                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults oReturn = new FilterResults();
                    ArrayList<String> results = new ArrayList<String>();
                    if (orig == null) {
                        orig = uList1;
                    }
                    // Matching is a case-insensitive substring test: "an" keeps "Bank" and "Plan"
                    // but not "Pub". The empty string sent by onQueryTextChange matches every
                    // label.
                    if (constraint != null) {
                        if (orig != null && orig.size() > 0) {

                            for (String g: orig) {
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
                    // The result list replaces uList1, which the click handler also reads, so a
                    // tapped position maps to the filtered label.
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
     * The search box is the menu item's action view. setIconified(false) shows it expanded, and
     * clearFocus keeps the keyboard from opening at start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate (R.menu.option_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(false);
        searchView.setQueryHint("Search Here");
        searchView.setOnQueryTextListener(this);
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; the list is already
        // filtered on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        android.widget.Filter filter = adapter.getFilter();
        // Clearing the box passes "" to the filter, which matches every label in orig and restores
        // the full list.
        if (TextUtils.isEmpty(newText))
        {
            filter.filter("");
        }
        else
        {
            filter.filter(newText);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {

            case R.id.search:
               // Tapping the search item only takes focus from the box; the method returns true
               // for every item.
               searchView.clearFocus();
               break;


        }
        return true;
    }

}
