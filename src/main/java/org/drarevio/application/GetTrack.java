/*
 * Shows the distinct names stored in the local get-track table as a list, lets the user pick
 * people, and sends each picked number a tracking request through a Parse Cloud function. Names
 * read from DatabaseHandler fill db_name, which backs the list adapter. Tapping a row maps its
 * name back to stored phone numbers, which are collected in gettrack_elements and mirrored in the
 * search table. onStart replays clicks for numbers saved in the search table so they reappear as
 * checked rows. The tracing and remove menu actions use gettrack_elements and then rebuild the
 * list through refresh().
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.ParseCloud;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GetTrack extends ListFragment {
    /**
     * Rebuilt on each refresh and wraps db_name, so its rows follow that list.
     */
    ArrayAdapter<String> adapter;
    /**
     * Phone numbers of the rows currently checked; onListItemClick adds and removes them, and the
     * tracing and remove menu actions use them.
     */
    public ArrayList<String> gettrack_elements;
    /**
     * Shared by every call of getContactName1 and overwritten by each lookup, with null when
     * nothing matches.
     */
    static String contactName1 = null;
    List<DatabaseInfo> rows;
    DatabaseHandler db;
    String search;
    int search_position;
    /**
     * List positions to check again in onStart, one for each number in the search table.
     */
    ArrayList<Integer> search_pos;
    /**
     * Distinct names shown in the list, in the order their rows were first read.
     */
    public ArrayList<String> db_name;
    List<Contacts> searched;
    String listString = null;
    ImageView mImageView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    // Refresh the content after the swipeRefresh
    protected SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (adapter != null) {
                adapter.clear();
            }
            mSwipeRefreshLayout.setRefreshing(true);
            List<DatabaseInfo> rows = db.getAllgettrack();
            for (DatabaseInfo cn : rows) {
                String log = cn.getName();
                db_name.add(log);
            }
            // Copying through a LinkedHashSet drops repeated names but keeps first-seen order,
            // e.g. Ann, Bob, Ann becomes Ann, Bob.
            LinkedHashSet<String> hs = new LinkedHashSet<String>();
            hs.addAll(db_name);
            db_name.clear();
            db_name.addAll(hs);
            // With no names the placeholder image is shown and no new adapter is set.
            if (db_name.size() <= 0) {

                if (mImageView.getVisibility() != View.VISIBLE) {
                    mImageView.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                if (mImageView.getVisibility() == View.VISIBLE) {
                    mImageView.setVisibility(View.INVISIBLE);
                }
                adapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.list_item, db_name);
                mSwipeRefreshLayout.setRefreshing(false);
                // Selections collected for the previous list are discarded once the list is
                // rebuilt.
                gettrack_elements.clear();
                setListAdapter(adapter);
            }
        }
    };

    // Get the Contact Name from the Contact list acutal number
    public static String getContactName1(Context context, String number) {
        String s = null;
        contactName1 = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return s;
        }

        if (cursor.moveToFirst()) {
            contactName1 = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        s = contactName1;
        return s;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // An empty list or a position outside it only rebuilds the list; a -1 position replayed
        // from onStart also ends up here.
        if (db_name.size() == 0 || db_name.size() < position || position < 0) {
            refresh();
        } else {

            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "EEEE, MMM dd, yyyy HH:mm:ss a");
            Date date = new Date();
            // Read after the ListView has applied this click, so checked.get(position) is the
            // row's new state.
            SparseBooleanArray checked = l.getCheckedItemPositions();
            String d = dateFormat.format(date);
            List<Info> rows = db.getNames();
            for (Info counter : rows) {
                String n = counter.getUsername();
                if (n.equalsIgnoreCase(db_name.get(position))) {
                    // Checking a row collects the number, records it in the search table, and
                    // replaces its get-track row with one stamped with the current time d by
                    // removing the old row first.
                    if (checked.get(position)) {
                        gettrack_elements.add(counter.getphoneNumber());
                        db.addSearchGetTrack(new Contacts(counter.getphoneNumber()));
                        db.removeGetTrack(counter.getphoneNumber());
                        db.addgettrack(new DatabaseInfo(counter.getphoneNumber(), db_name.get(position), counter.getObjectId(), d));
                    } else {
                        gettrack_elements.remove(counter.getphoneNumber());
                        db.removeSearchGetTrack(counter.getphoneNumber());

                    }
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recents, container,
                false);


        // Required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        search_pos = new ArrayList<Integer>();
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mImageView = (ImageView) rootView.findViewById(R.id.imageView);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        // Must be set before the refresh listener or refresh() can run, since both read from it.
        db = DatabaseHandler.getInstance(getActivity());
        gettrack_elements = new ArrayList<String>();
        gettrack_elements = new ArrayList<String>();
        db_name = new ArrayList<String>();
        // The initial load uses the same read, de-duplicate and show-or-placeholder steps as
        // refresh().
        rows = db.getAllgettrack();
        for (DatabaseInfo cn : rows) {
            String log = cn.getName();
            db_name.add(log);
        }
        LinkedHashSet<String> hs = new LinkedHashSet<String>();
        hs.addAll(db_name);
        db_name.clear();
        db_name.addAll(hs);
        if (db_name.size() <= 0) {

            mImageView.setVisibility(View.VISIBLE);
        } else {
            if (mImageView.getVisibility() == View.VISIBLE) {
                mImageView.setVisibility(View.INVISIBLE);
            }
            adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.list_item, db_name);
            setListAdapter(adapter);
        }

        return rootView;
    }

    // Refresh the content after any action perfromed
    public void refresh() {

        if (adapter != null) {
            adapter.clear();
        }
        List<DatabaseInfo> rows = db.getAllgettrack();
        for (DatabaseInfo cn : rows) {
            String log = cn.getName();
            db_name.add(log);
        }
        LinkedHashSet<String> hs = new LinkedHashSet<String>();
        hs.addAll(db_name);
        db_name.clear();
        db_name.addAll(hs);
        if (db_name.size() <= 0) {

            if (mImageView.getVisibility() != View.VISIBLE) {
                mImageView.setVisibility(View.VISIBLE);
            }

        } else {
            if (mImageView.getVisibility() == View.VISIBLE) {
                mImageView.setVisibility(View.INVISIBLE);
            }
            adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.list_item, db_name);
            gettrack_elements.clear();
            setListAdapter(adapter);

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starting with no checked rows means each replayed click checks its row instead of
        // toggling it off.
        getListView().clearChoices();

        search_pos.clear();
        searched = db.getSearchgettrack();
        if (searched.size() != 0) {
            for (Contacts cn : searched) {
                search = cn.getperson_number();
                // A number without a contact name is listed as itself; -1 when it is not listed.
                String name = getContactName1(getActivity(), search);
                search_position = db_name.indexOf(name != null ? name : search);
                search_pos.add(search_position);

            }
        }
        // Iterates a snapshot because search_pos shrinks inside the loop. For [2, 5, 2] the value
        // 2 sits at indexes 0 and 2, so remove(int) drops index 2, leaving [2, 5].
        Object st[] = search_pos.toArray();

        for (Object s : st) {
            if (search_pos.indexOf(s) != search_pos.lastIndexOf(s)) {
                search_pos.remove(search_pos.lastIndexOf(s));
            }
        }
        for (int l = 0; l < search_pos.size(); l++) {
            // A null view is passed; only the position is used by onListItemClick.
            getListView().performItemClick(null, search_pos.get(l), 0);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.tracing).setVisible(true).setEnabled(true);
        menu.findItem(R.id.add).setVisible(false).setEnabled(false);
        menu.findItem(R.id.totrack).setVisible(false).setEnabled(false);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.block).setVisible(false).setEnabled(false);
        menu.findItem(R.id.invite).setVisible(false).setEnabled(false);
        menu.findItem(R.id.message).setVisible(false).setEnabled(false);
        menu.findItem(R.id.logout).setVisible(false).setEnabled(false);
        menu.findItem(R.id.Delete).setVisible(false).setEnabled(false);
        menu.findItem(R.id.Widget).setVisible(false).setEnabled(false);

    }

    /**
     * Calls the Cloud function GetTrack1 for the given number. The number key carries the current
     * user's username, people_number carries the target number and objID carries the user's object
     * id. It runs in the background with no callback, so its result is not observed. It expects a
     * signed-in user.
     */
    protected void sendPushNotificationsgetTracked(String number) {
        HashMap<String, String> obj = new HashMap<String, String>();
        String names = ParseUser.getCurrentUser().getUsername();
        obj.put("all", "tracker");
        obj.put("objID", ParseUser.getCurrentUser().getObjectId());
        obj.put("number", names);
        obj.put("people_number", number);
        ParseCloud.callFunctionInBackground("GetTrack1", obj);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.tracing:
                // Sends one request for each distinct selected number and removes that number from
                // the search table, then clears the checks and rebuilds the list.
                if (getListView().getCheckedItemCount() != 0) {
                    LinkedHashSet<String> hs = new LinkedHashSet<String>(gettrack_elements);
                    hs.addAll(gettrack_elements);
                    gettrack_elements.clear();
                    gettrack_elements.addAll(hs);
                    for (String trackers : gettrack_elements) {
                        db.removeSearchGetTrack(trackers);
                        sendPushNotificationsgetTracked(trackers);
                    }
                    Toast.makeText(getActivity(), "Request sent", Toast.LENGTH_SHORT).show();
                    getListView().clearChoices();
                    refresh();
                } else if (getListView().getCheckedItemCount() == 0) {
                    Toast.makeText(getActivity(),
                            "Please Select Someone From The List",
                            Toast.LENGTH_SHORT).show();
                }
                // Runs in both branches, so the selection is emptied even when nothing was sent.
                gettrack_elements.clear();
                break;
            case R.id.search:

                // Opens SearchGetTrack and finishes the host activity only when there are names to
                // search.
                if (db_name.size() != 0) {
                    Intent i = new Intent(getActivity(), SearchGetTrack.class);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), " Empty List ",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.remove: {
                // Deletes the get-track row of each distinct selected number, then rebuilds the
                // list; the search-table records are left as they are.
                LinkedHashSet<String> hs = new LinkedHashSet<String>();
                hs.addAll(gettrack_elements);
                gettrack_elements.clear();
                gettrack_elements.addAll(hs);
                for (String p : gettrack_elements) {
                    db.removeGetTrack(p);
                }
                refresh();

                break;
            }
        }

        return true;
    }
}
