/*
 * Shows the names stored by getAlltotrack as a checkable list and sends a tracking request for one
 * checked person through a Parse Cloud function. onCreateView loads and deduplicates the names
 * into db_name, acts on the hosting MainActivity's Number extra, and binds an ArrayAdapter over
 * db_name or shows mImageView when there are none. Checking a row records its phone number in
 * totrack_elements and in the search-to-track table; onStart replays that table as clicks to
 * restore the checks, for example after SearchToTrack returns. The swipe listener and refreshing()
 * reload db_name the same way, and the totrack and remove menu items consume totrack_elements.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

public class ToTrack extends ListFragment
{

	ArrayAdapter<String> adapter;

	/**
	 * Phone numbers of checked rows, added and removed by onListItemClick; the totrack and remove
	 * menu actions read it and then clear it.
	 */
	public ArrayList<String> totrack_elements;

	public ArrayList<String> parse;

	/**
	 * Names shown in the list and also the ArrayAdapter's backing list, so adapter.clear() empties
	 * it too; an index here equals a list position.
	 */
	public ArrayList<String> db_name;

	DatabaseHandler db;

	List<DatabaseInfo> rows;

	List<Contacts> searched;

	String search;

	/**
	 * Shared by every call of getContactName1, which resets it to null before each lookup, so it
	 * holds only the latest result.
	 */
	static String contactName1 = null;

	/**
	 * List positions rebuilt in onStart from the stored search selection.
	 */
	ArrayList<Integer> search_pos;

	int search_position;
	
	ImageView mImageView;

	/**
	 * Looks up the contact display name for a phone number through the PhoneLookup filter URI and
	 * reads only the first matching row, returning null when the cursor is null or empty. The
	 * number is URI-encoded before being appended, and the cursor is closed in finally even if
	 * reading throws.
	 */
	public static String getContactName1(final Context context, final String listString)
	{
		contactName1 = null;

		Cursor cursor = null;

		ContentResolver cr = context.getContentResolver();

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(listString));

		cursor = cr.query(uri, new String[]
		{
			ContactsContract.PhoneLookup.DISPLAY_NAME
		}, null, null, null);

		try
		{
			if (cursor != null)
			{
				if (cursor.moveToFirst())
					contactName1 = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
		} finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return contactName1;
	}

	String listString = null;
	SwipeRefreshLayout mSwipeRefreshLayout;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.recents, container, false);

		this.setHasOptionsMenu(true);

		this.mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

		this.mImageView = (ImageView) rootView.findViewById(R.id.imageView);
		
		this.mSwipeRefreshLayout.setOnRefreshListener(this.mRefreshListener);

		this.db = DatabaseHandler.getInstance(this.getActivity());

		this.search_pos = new ArrayList<Integer>();

		this.parse = new ArrayList<String>();

		this.totrack_elements = new ArrayList<String>();

		this.db_name = new ArrayList<String>();

		this.rows = this.db.getAlltotrack();

		for (DatabaseInfo cn : this.rows)
		{
			String log = cn.getName();
			this.db_name.add(log);
		}

		// The hosting activity's intent must carry a Number extra, since getStringExtra returns
		// null without one and equals would then throw. "1" and "2" switch fragment, clear one
		// search table and rewrite the extra to "4", so a later onCreateView on the same intent
		// clears all three; any other value, such as "85", leaves the tables for onStart.
		if (this.getActivity().getIntent().getStringExtra("Number").equals("1"))
		{
			final String shift;

			((MainActivity) this.getActivity()).switchFragment(1);

			this.db.deleteSearchContacts();

			this.getActivity().getIntent().removeExtra("Number");

			shift = "4";

			this.getActivity().getIntent().putExtra("Number", shift);
		} else if (this.getActivity().getIntent().getStringExtra("Number").equals("2"))
		{
			final String shift;

			((MainActivity) this.getActivity()).switchFragment(2);

			this.db.deleteSearchGetTrack();

			this.getActivity().getIntent().removeExtra("Number");

			shift = "4";

			this.getActivity().getIntent().putExtra("Number", shift);
		} else if (this.getActivity().getIntent().getStringExtra("Number").equals("4"))
		{
			this.db.deleteSearchContacts();
			this.db.deleteSearchGetTrack();
			this.db.deleteSearchToTrack();

		}

		// Drop duplicate names while keeping their order
		LinkedHashSet<String> hs = new LinkedHashSet<String>();

		hs.addAll(this.db_name);

		this.db_name.clear();

		this.db_name.addAll(hs);

		// An empty list shows the placeholder image and sets no adapter, so adapter stays null
		// until a reload finds names.
		if (this.db_name.size() <= 0)
		{
			this.mImageView.setVisibility(View.VISIBLE);

			System.out.println("HERERERERERERERRERERE");
		} else
		{
			if (this.mImageView.getVisibility() == View.VISIBLE)
				this.mImageView.setVisibility(View.INVISIBLE);

			this.adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.list_item, this.db_name);
			this.setListAdapter(this.adapter);
		}

		return rootView;
	}

	protected SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			// Clearing the adapter also empties db_name; when no adapter exists yet, db_name keeps
			// its names and the LinkedHashSet below absorbs the re-added copies.
			if (ToTrack.this.adapter != null)
				ToTrack.this.adapter.clear();

			ToTrack.this.mSwipeRefreshLayout.setRefreshing(true);

			List<DatabaseInfo> rows = ToTrack.this.db.getAlltotrack();

			if (rows != null)
			{
				for (final DatabaseInfo cn : rows)
				{
					String log;

					log = cn.getName();
					ToTrack.this.db_name.add(log);
				}
			}

			LinkedHashSet<String> hs = new LinkedHashSet<String>();

			hs.addAll(ToTrack.this.db_name);

			ToTrack.this.db_name.clear();

			ToTrack.this.db_name.addAll(hs);

			if (ToTrack.this.db_name.size() <= 0)
			{
				if (ToTrack.this.mImageView.getVisibility() != View.VISIBLE)
					ToTrack.this.mImageView.setVisibility(View.VISIBLE);

				ToTrack.this.mSwipeRefreshLayout.setRefreshing(false);

			} else
			{
				if (ToTrack.this.mImageView.getVisibility() == View.VISIBLE)
					ToTrack.this.mImageView.setVisibility(View.INVISIBLE);

				ToTrack.this.adapter = new ArrayAdapter<String>(ToTrack.this.getActivity(), R.layout.list_item,
						ToTrack.this.db_name);
				// Collected numbers are dropped whenever a swipe rebuilds the list.
				ToTrack.this.totrack_elements.clear();

				ToTrack.this.mSwipeRefreshLayout.setRefreshing(false);

				ToTrack.this.setListAdapter(ToTrack.this.adapter);
			}

		}
	};

	/**
	 * Reload used after menu actions and rejected clicks; unlike the swipe listener it keeps
	 * totrack_elements and only stops the spinner when names were found.
	 */
	void refreshing()
	{
		if (this.adapter != null)
			this.adapter.clear();

		List<DatabaseInfo> rows = this.db.getAlltotrack();

		for (final DatabaseInfo cn : rows)
		{
			String log;

			log = cn.getName();
			this.db_name.add(log);
		}

		LinkedHashSet<String> hs = new LinkedHashSet<String>();

		hs.addAll(this.db_name);

		this.db_name.clear();

		this.db_name.addAll(hs);

		if (this.db_name.size() <= 0)
		{
			this.mImageView.setVisibility(View.VISIBLE);

			System.out.println("HERERERERERERERRERERE");
		} else
		{
			if (this.mImageView.getVisibility() == View.VISIBLE)
				this.mImageView.setVisibility(View.INVISIBLE);

			this.adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.list_item, this.db_name);
			this.setListAdapter(this.adapter);
			this.mSwipeRefreshLayout.setRefreshing(false);
		}

	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// While this fragment is active, only the totrack and search items are shown; every other
		// item listed here is hidden and disabled.
		menu.findItem(R.id.add).setVisible(false).setEnabled(false);

		menu.findItem(R.id.totrack).setVisible(true).setEnabled(true);

		menu.findItem(R.id.block).setVisible(false).setEnabled(false);

		menu.findItem(R.id.tracing).setVisible(false).setEnabled(false);

		menu.findItem(R.id.search).setVisible(true).setEnabled(true);

		menu.findItem(R.id.invite).setVisible(false).setEnabled(false);

		menu.findItem(R.id.message).setVisible(false).setEnabled(false);

		menu.findItem(R.id.logout).setVisible(false).setEnabled(false);

		menu.findItem(R.id.Delete).setVisible(false).setEnabled(false);

		menu.findItem(R.id.Widget).setVisible(false).setEnabled(false);

	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Cleared first because each restore below is a performItemClick, which in a
		// multiple-choice list toggles a row, so a row already checked would end up unchecked.
		this.getListView().clearChoices();

		this.search_pos.clear();

		// Restore the checked rows from the stored search selection
		this.searched = this.db.getSearchtotrack();

		if (this.searched.size() != 0)
		{
			for (final Contacts cn : this.searched)
			{
				this.search = cn.getperson_number();

				// Stored entries are phone numbers; each becomes the contact name shown in the
				// list, falling back to the raw number, and indexOf gives -1 when neither is
				// listed.
				String name = getContactName1(this.getActivity(), this.search);
				this.search_position = this.db_name.indexOf(name != null ? name : this.search);

				this.search_pos.add(this.search_position);
			}
		}

		// Iterates a snapshot because entries are removed in the loop; each duplicate loses its
		// last copy, so [2, 5, 2, 2] becomes [2, 5, 2] and then [2, 5].
		Object[] st = this.search_pos.toArray();

		for (final Object s : st)
		{
			if (this.search_pos.indexOf(s) != this.search_pos.lastIndexOf(s))
			{
				// remove(int) removes by index here because lastIndexOf returns an int.
				this.search_pos.remove(this.search_pos.lastIndexOf(s));
			}
		}
		for (int l = 0; l < this.search_pos.size(); l++)
		{
			// Each replayed click also runs onListItemClick, which saves the row to the totrack
			// and search tables again with the current time.
			this.getListView().performItemClick(null, this.search_pos.get(l), 0);
		}

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id)
	{

		super.onListItemClick(l, v, position, id);

		// Rejects an empty list or a negative position; a rejected click reloads the list through
		// refreshing().
		if (this.db_name.size() != 0 && this.db_name.size() >= position && position >= 0)
		{

			System.out.println("GOING HERER");

			// Timestamp stored with the row as formatted text, taken once per click.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");

			final Date date = new Date();

			SparseBooleanArray checked = l.getCheckedItemPositions();

			final String d = dateFormat.format(date);

			List<Info> rows = this.db.getNames();

			for (Info cn : rows)
			{
				if (cn.getUsername().equals(this.db_name.get(position)))
				{
					// The checked state is read after this click. A newly checked row has its
					// totrack entry replaced with a fresh timestamp and is added to the search
					// table that onStart replays. An unchecked row leaves the in-memory selection
					// and the search table but keeps its totrack row.
					if (checked.get(position))
					{
						this.totrack_elements.add(cn.getphoneNumber());

						this.db.removeToTrack(cn.getphoneNumber());

						this.db.addtotrack(new DatabaseInfo(cn.getphoneNumber(), this.db_name.get(position), cn
								.getObjectId(), d));

						this.db.addSearchToTrack(new Contacts(cn.getphoneNumber()));
					} else
					{
						this.totrack_elements.remove(cn.getphoneNumber());

						this.db.removeSearchToTrack(cn.getphoneNumber());
					}
				}
			}
		} else
		{
			System.out.println("NOT GOING HERER");
			this.refreshing();
		}

	}

	/**
	 * Calls the Parse Cloud function "ToTrack1" with the current user's object ID and username and
	 * the target number; it runs in the background and its result is not observed.
	 */
	protected void sendPushNotificationsTrack(final String number)
	{
		HashMap<String, String> obj = new HashMap<String, String>();

		final String names = ParseUser.getCurrentUser().getUsername();

		obj.put("all", "tracking1");

		obj.put("objID", ParseUser.getCurrentUser().getObjectId());

		obj.put("number", names);

		obj.put("people_number", number);

		ParseCloud.callFunctionInBackground("ToTrack1", obj);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		int id = item.getItemId();

		switch (id)
		{
		case R.id.search:

			// An empty list shows a toast instead; otherwise SearchToTrack opens and the hosting
			// activity finishes, to be restarted by SearchToTrack with Number "85".
			if (this.db_name.size() != 0)
			{
				Intent i = new Intent(this.getActivity(), SearchToTrack.class);

				this.startActivity(i);

				this.getActivity().finish();

			} else
				Toast.makeText(this.getActivity(), " Empty List ", Toast.LENGTH_SHORT).show();

			break;

		case R.id.totrack:

			// Requests go out only when exactly one row is checked; both branches wipe the stored
			// search selection, so the next onStart restores nothing.
			if (this.getListView().getCheckedItemCount() == 1)
			{
				for (final String trackers : this.totrack_elements)
				{
					// Each sent number is also dropped from the SearchGetTrack table.
					this.db.removeSearchGetTrack(trackers);

					this.sendPushNotificationsTrack(trackers);

				}

				Toast.makeText(this.getActivity(), "Request sent" , Toast.LENGTH_SHORT).show();

				this.db.deleteSearchToTrack();
			} else
			{
				AlertDialog alertDialog1 = new AlertDialog.Builder(this.getActivity()).create();
				alertDialog1.setTitle("oops!");
				alertDialog1.setMessage("Sorry! You can only track one person at one time ");

				this.db.deleteSearchToTrack();
				alertDialog1.show();
			}

			// Selection state is reset and the list reloaded whether or not a request was sent.
			this.totrack_elements.clear();

			this.getListView().clearChoices();

			this.refreshing();

			break;

		case R.id.remove:

			// Duplicates go first, so each number is removed from the totrack table once before
			// refreshing() reloads the list from that table.
			LinkedHashSet<String> hs2 = new LinkedHashSet<String>();

			hs2.addAll(this.totrack_elements);

			this.totrack_elements.clear();

			this.totrack_elements.addAll(hs2);

			for (final String p : this.totrack_elements)
			{
				this.db.removeToTrack(p);
			}

			this.totrack_elements.clear();

			this.refreshing();

			break;

		default:
			break;
		}

		// Every item, handled or not, is reported as consumed.
		return true;
	}

}
