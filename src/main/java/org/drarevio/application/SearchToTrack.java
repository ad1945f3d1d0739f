/*
 * Search screen over the names returned by getAlltotrack, used to pick one that ToTrack will show
 * as checked. onCreate fills uList1 with those names minus duplicates, and UserAdapter draws
 * directly from that field. Query changes run one Filter created in onCreate, whose results
 * replace uList1. A tap finds the tapped name among getNames usernames, records the matching phone
 * number with addSearchToTrack and returns to MainActivity with Number "85"; ToTrack's onStart
 * reads that table back to check the row.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SearchToTrack extends AppCompatActivity implements
		android.support.v7.widget.SearchView.OnQueryTextListener
{

	UserAdapter adapter;

	/**
	 * What the ListView shows; filtering replaces this reference, and tap positions are resolved
	 * against it.
	 */
	ArrayList<String> uList1;

	ListView list;

	/**
	 * One Filter kept for the activity's lifetime; its state lives in the adapter's orig field.
	 */
	Filter filter;

	Toolbar toolbar;

	SearchView searchView;

	DatabaseHandler db;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.userlist1);

		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);

		this.setSupportActionBar(this.toolbar);

		this.uList1 = new ArrayList<String>();

		this.db = DatabaseHandler.getInstance(this.getApplicationContext());

		List<DatabaseInfo> rows = this.db.getAlltotrack();

		for (DatabaseInfo cn : rows)
		{
			String log = cn.getName();
			this.uList1.add(log);
		}

		// Drop duplicate names while keeping their order
		LinkedHashSet<String> hs = new LinkedHashSet<String>();

		hs.addAll(this.uList1);

		this.uList1.clear();

		// Names [Cal, Ann, Cal] become [Cal, Ann].
		this.uList1.addAll(hs);

		this.list = (ListView) this.findViewById(R.id.list);

		this.list.setAdapter(new UserAdapter());

		this.list.setTextFilterEnabled(true);

		this.adapter = (UserAdapter) this.list.getAdapter();
		// Set here in onCreate, before onCreateOptionsMenu attaches the query listener that uses
		// it.
		this.filter = this.adapter.getFilter();

		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int pos,
					final long arg3)
			{

				List<Info> names = SearchToTrack.this.db.getNames();

				for (Info cn : names)
				{
					// pos refers to the current filtered list, so after typing "an", row 0 is the
					// first matching name, not the first stored one.
					if (cn.getUsername().equals(SearchToTrack.this.uList1.get(pos)))
					{
						SearchToTrack.this.db.addSearchToTrack(new Contacts(cn.getphoneNumber()));

						Intent i = new Intent(SearchToTrack.this.getApplicationContext(),
								MainActivity.class);

						final String shift;

						// "85" matches none of the "1", "2" or "4" branches in
						// ToTrack.onCreateView, so the search-to-track row just written stays, and
						// ToTrack.onStart uses it to re-check the chosen name.
						shift = "85";

						i.putExtra("Number", shift);

						SearchToTrack.this.startActivity(i);

						SearchToTrack.this.finish();

						SearchToTrack.this.overridePendingTransition(R.anim.right_slide_in,
								R.anim.right_slide_out);

					} else
						System.out.println("Drarevio");
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.search, menu);
		MenuItem searchMenuItem = menu.findItem(R.id.search);
		// Opening the action view shows the search field ready for typing without a tap on the
		// icon.
		searchMenuItem.expandActionView();

		SearchManager searchManager = (SearchManager) this
				.getSystemService(this.SEARCH_SERVICE);

		this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();

		this.searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
		this.searchView.setIconified(false);
		this.searchView.setQueryHint("Search Here");
		this.searchView.setOnQueryTextListener(this);

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(final String query)
	{
		// False hands submit back to the SearchView; results already follow each keystroke.
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String newText)
	{
		// Null or empty text is sent as "", which every name contains, so clearing the query
		// brings back the full list.
		if (TextUtils.isEmpty(newText))
		{
			this.filter.filter("");

		} else
		{
			this.filter.filter(newText);
		}
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// MainActivity is relaunched with "85" here too, so ToTrack keeps whatever search
		// selection is already stored.
		super.onBackPressed();

		Intent i = new Intent(this.getApplicationContext(), MainActivity.class);

		final String shift;

		shift = "85";

		i.putExtra("Number", shift);

		this.startActivity(i);

		this.finish();

		this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

	}

	/**
	 * Reads everything through the activity's uList1, which is why publishResults only needs to
	 * reassign that field and notify.
	 */
	private class UserAdapter extends BaseAdapter implements Filterable
	{
		/**
		 * Set on the first filter pass to the then-complete uList1 and searched on every later
		 * pass.
		 */
		public ArrayList<String> orig;

		@Override
		public int getCount()
		{
			return SearchToTrack.this.uList1.size();
		}

		@Override
		public Object getItem(final int position)
		{
			return SearchToTrack.this.uList1.get(position);
		}

		@Override
		public long getItemId(final int arg0)
		{
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int pos, View v, final ViewGroup arg2)
		{
			if (v == null)
			{
				// A null convertView means no recycled row exists; otherwise the old row's
				// TextView is reused.
				v = SearchToTrack.this.getLayoutInflater().inflate(R.layout.message_item, null);
			}

			TextView name = (TextView) v.findViewById(R.id.text);

			name.setText(SearchToTrack.this.uList1.get(pos));

			return v;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public Filter getFilter()
		{
			return new Filter()
			{

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(final CharSequence constraint, final FilterResults results)
				{
					// values is null for a null constraint, otherwise the ArrayList built in
					// performFiltering.
					SearchToTrack.this.uList1 = (ArrayList<String>) results.values;
					UserAdapter.this.notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(final CharSequence constraint)
				{
					FilterResults oReturn = new FilterResults();
					ArrayList<String> results = new ArrayList<String>();
					if (UserAdapter.this.orig == null)
						UserAdapter.this.orig = SearchToTrack.this.uList1;
					if (constraint != null)
					{
						if (UserAdapter.this.orig != null && UserAdapter.this.orig.size() > 0)
						{
							for (final String g : UserAdapter.this.orig)
							{
								// Both sides are lower-cased, so "AL" keeps "Cal" and "Alma".
								if (g.toLowerCase().contains(constraint.toString().toLowerCase()))
									results.add(g);
							}
						}
						oReturn.values = results;
					}
					return oReturn;
				}
			};
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

	}
}
