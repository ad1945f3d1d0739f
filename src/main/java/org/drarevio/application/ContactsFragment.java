/*
 * Shows the user's contacts as a checkable list of display names, built from a cached contacts
 * table or, when that table is empty, rebuilt from stored numbers. Rebuilding removes numbers
 * found in two block tables and resolves each remaining number to a phone-book name through
 * ContactsContract. Tapping a row writes its number to a search-contacts table and to the
 * in-memory lists parse and check, and onStart re-checks rows from that table. The "add" menu item
 * opens a dialog whose three buttons send track, get-tracked or block requests as local table
 * writes plus Parse cloud calls; blocking also posts the chosen numbers over HTTP on a background
 * task. Other menu items handle search, logout, account deletion, sharing and navigation.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * The lint check is suppressed because onCreateView builds its timestamp formatter without an
 * explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class ContactsFragment extends ListFragment {

	/**
	 * Scratch lists that isp() fills from the two block tables and deduplicates before filtering
	 * NamesList.
	 */
	public ArrayList<String> block, blocked;
	/**
	 * Display names of checked rows; onListItemClick can add the same name more than once, so each
	 * dialog button deduplicates it first.
	 */
	public ArrayList<String> check;
	/**
	 * Shared by every instance and overwritten by each getContactName1 call; isp() and the block
	 * button read this field after the call instead of using the return value.
	 */
	static String contactName1 = null;
	List<Info> rows;
	/**
	 * Phone numbers of the checked rows; the Block task serialises this list into its request
	 * body.
	 */
	ArrayList<String> parse;
	/**
	 * Timestamp formatted once per onCreateView and stored with every track, get-track and block
	 * record the dialog writes.
	 */
	String d;
	/**
	 * union1 backs the adapter, so list positions are indexes into it; it holds deduplicated
	 * display names sorted case-insensitively.
	 */
	ArrayList<String> union1, NamesList;
	List<Contacts> all,searched;
	String search;
	/**
	 * Positions in union1 that onStart re-checks, rebuilt from the search-contacts table on each
	 * start.
	 */
	ArrayList<Integer> search_pos;
	int search_position=0;
	DatabaseHandler db;
	PrefManager pref;
	ProgressDialog progress;
	ArrayAdapter<String> adapter;
	RequestQueue requestQueue;
	InputStream is = null;

	TextView empty; 
	String tag_json_obj = "jobj_req";
	/**
	 * Looks the number up through the PhoneLookup filter URI and returns the first row's display
	 * name, or null when there is no match or the query gives no cursor. For a number with no
	 * phone-book entry, moveToFirst is false, so both the result and the static field are null.
	 */
	public static String getContactName1(Context context, String listString) {
		// Reset first so a failed lookup does not leave the previous caller's name in the shared
		// field.
		contactName1 = null;
		ContentResolver cr = context.getContentResolver();
		// Uri.encode escapes characters such as '+' or '#' so the number forms one path segment.
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(listString));
		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName1 =  cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}

			return contactName1;
		}

		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contacts, container, false);

		setHasOptionsMenu(true);
		empty= (TextView) rootView.findViewById(R.id.empty);
		empty .setVisibility(View.INVISIBLE);

		// Computed once here, so every record written while this view exists carries the same
		// time.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEEE, MMM dd, yyyy HH:mm:ss a");
		Date date = new Date();
		search_pos= new ArrayList<Integer>();
		d = dateFormat.format(date);

		NamesList = new ArrayList<String>();
		union1 = new ArrayList<String>();
		block = new ArrayList<String>();
		parse = new ArrayList<String>();
		check = new ArrayList<String>();
		blocked = new ArrayList<String>();

		db = DatabaseHandler.getInstance(getActivity());
		pref = new PrefManager(getActivity());
		// "false" means the tutorial overlay has not been shown; setting "true" afterwards makes
		// it run once, until logout sets it back to "false".
		if(pref.getinstruction().equals("false")){
			showOverLay();
			pref.setinstruction("true");
		}
		// Cached (name, number) pairs; an empty result sends control to isp(), which rebuilds the
		// cache.
		all=db.getAll();

		if(all.size()!=0){
			for (Contacts cn : all) {

				String log = cn.getperson_name();
				union1.add(log);
			}

			// The HashSet collapses numbers that share a display name into one row but loses
			// order, so the sort below restores a stable order.
			Set<String> hs11 = new HashSet<>();
			hs11.addAll(union1);
			union1.clear();
			union1.addAll(hs11);

			Collections.sort(union1, String.CASE_INSENSITIVE_ORDER);
		}
		else
			union1=isp();
		


		// With no names, no adapter is set and the list stays empty.
		if(union1.size()!=0){

			adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item,
					union1);
			setListAdapter(adapter);
		}

		// The empty-state text is shown in every case, and tapping it opens the share chooser.
		empty.setVisibility(View.VISIBLE);
		empty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareApp();
				
			}
		});
		return rootView;
	}

	/**
	 * Re-applies the checks saved in the search-contacts table. Choices are cleared first because
	 * performItemClick toggles a row, so a row already checked would otherwise be unchecked.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getListView().clearChoices();
		search_pos.clear();
		searched=db.getSearchContacts();
		if(searched.size()!=0){
			for (Contacts cn : searched) {

				search= cn.getperson_number();
				// Each stored number is mapped back to the row label isp() would have used: the
				// phone-book name, or the number itself when there is none. A label missing from
				// union1 gives -1.
				String name = getContactName1(getActivity(), search);
				search_position = union1.indexOf(name != null ? name : search);
				search_pos.add(search_position);
			}
		}

		// Removes later duplicates using a snapshot. lastIndexOf returns an int, so remove(int)
		// drops by index. Example: [3,5,3] gives 3 at indexes 0 and 2, so index 2 is removed,
		// leaving [3,5].
		Object[] st = search_pos.toArray();
		for (Object s : st) {

			if (search_pos.indexOf(s) != search_pos.lastIndexOf(s)) {
				search_pos.remove(search_pos.lastIndexOf(s));
			}
		}
		// Each click toggles the check at that position when the list has a choice mode, and it
		// also calls onListItemClick, which writes the number back to the table and to parse and
		// check.
		for (int l = 0; l < search_pos.size(); l++) {
			getListView().performItemClick(null, search_pos.get(l),
					0);
		}


	}

	/**
	 * Sends a text/plain ACTION_SEND intent through a chooser so the user picks the sharing app.
	 */
	public void shareApp(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody =getString(R.string.let_s_track_our_loved_ones_using_drarevio_www_google_com);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Drarevio");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));

	}
	/**
	 * Finds every Info row whose username equals the tapped label, then adds or removes its number
	 * according to the row's new check state. Several rows with the same username are each
	 * processed, so check can receive the same name more than once.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (union1.size() != 0) {
			SparseBooleanArray checked = l.getCheckedItemPositions();
			// This local list hides the rows field for the rest of the method.
			List<Info> rows =db.getNames();
			for (Info cn : rows ) {
				if(union1.get(position).equals(cn.getUsername())){
					if (checked.get(position)) {
						db.addSearchContacts(new Contacts(cn.getphoneNumber()));
						parse.add(cn.getphoneNumber());
						check.add(union1.get(position));

					} else {
						db.removeSearchContacts(cn.getphoneNumber());
						// remove(Object) drops only the first matching occurrence from check and
						// parse.
						check.remove(union1.get(position));
						parse.remove(cn.getphoneNumber());
					}
				}


			}

		}
	}


	/**
	 * Each id looked up here must exist in the inflated menu; otherwise findItem returns null and
	 * the chained call throws.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.add).setVisible(true).setEnabled(true);
		menu.findItem(R.id.remove).setVisible(false).setEnabled(false);
		menu.findItem(R.id.tracing).setVisible(false).setEnabled(false);
		menu.findItem(R.id.search).setVisible(true).setEnabled(true);
		menu.findItem(R.id.logout).setVisible(true).setEnabled(true);
		menu.findItem(R.id.totrack).setVisible(false).setEnabled(false);
		menu.findItem(R.id.invite).setVisible(true).setEnabled(true);
		menu.findItem(R.id.message).setVisible(true).setEnabled(true);
		menu.findItem(R.id.Widget).setVisible(true).setEnabled(true);

	}

	/**
	 * Sends the current user's username and objectId with the target number to the "GetTrack1"
	 * cloud function. No callback is passed, so its result and errors are not reported, and a
	 * logged-in user is required.
	 */
	protected void sendPushNotificationsgetTracked(String number) {
		// get current user name
		HashMap<String, String> obj = new HashMap<String, String>();
		String names = ParseUser.getCurrentUser().getUsername();

		obj.put("all", "tracker");
		obj.put("objID", ParseUser.getCurrentUser().getObjectId());
		obj.put("number", names);
		obj.put("people_number", number);
		ParseCloud.callFunctionInBackground("GetTrack1", obj);
	}

	/**
	 * Rebuilds the cached contacts table and returns the sorted names. Numbers whose username
	 * differs from the number are collected, then deduplicated in order, then rows in either block
	 * table are removed. Each survivor is stored under its phone-book name or under the number
	 * itself, and the names are read back, deduplicated and sorted.
	 */
	ArrayList<String> isp() {

		rows = db.getNames();

		for (Info cn : rows) {
			String log = cn.getphoneNumber();

			if (!cn.getphoneNumber().equals(cn.getUsername()))
				NamesList.add(log);

		}

		Set<String> hs = new LinkedHashSet<>();
		hs.addAll(NamesList);
		NamesList.clear();
		NamesList.addAll(hs);

		List<DatabaseInfo> BlockList = db.getAllblock();
		if (BlockList != null) {
			for (DatabaseInfo cn : BlockList) {

				String log = cn.getUsername();
				block.add(log);
			}
			Set<String> hs1 = new HashSet<>();
			hs1.addAll(block);
			block.clear();
			block.addAll(hs1);

			// After remove(k), the next element moves into slot k, so k-- makes it be checked.
			// break is enough because block holds no duplicates. Example: [a,b,c] with block [b]
			// removes b, and c is then checked at index 1.
			for (int k = 0; k < NamesList.size(); k++) {
				for (int j = 0; j < block.size(); j++) {
					if (NamesList.get(k).equals(block.get(j))) {
						NamesList.remove(k);
						k--;
						break;
					}
				}

			}
		}
		List<DatabaseInfo> Blocked = db.getAllblocked();

		if (Blocked != null) {
			for (DatabaseInfo cn : Blocked) {

				String log = cn.getUsername();
				blocked.add(log);
			}
			Set<String> hs11 = new HashSet<>();
			hs11.addAll(blocked);
			blocked.clear();
			blocked.addAll(hs11);

			for (int k = 0; k < NamesList.size(); k++) {
				for (int j = 0; j < blocked.size(); j++) {
					if (NamesList.get(k).equals(blocked.get(j))) {
						NamesList.remove(k);
						k--;
						break;
					}
				}

			}
		}

		// The field is reassigned here, and the same object is returned, so onCreateView's
		// assignment refers to this list.
		union1 = new ArrayList<String>();

		// The old cache is cleared before rewriting so numbers removed above do not survive.
		db.deleteAll();
		for (String s : NamesList) {
			// The return value is ignored; the static contactName1 that this call sets is read on
			// the next line.
			getContactName1(getActivity(), s);


			if (contactName1 != null)
				db.addall(new Contacts(contactName1, s));
			else
				db.addall(new Contacts(s, s));
		}

		all=db.getAll();
		for (Contacts cn : all) {

			String log = cn.getperson_name();
			union1.add(log);
		}

		Set<String> hs11 = new HashSet<>();
		hs11.addAll(union1);
		union1.clear();
		union1.addAll(hs11);

		Collections.sort(union1, String.CASE_INSENSITIVE_ORDER);



		return union1;

	}

	/**
	 * Same payload shape as the get-tracked request, but it uses "tracking1" and the "ToTrack1"
	 * cloud function.
	 */
	protected void sendPushNotificationsToTrack(String number) {

		HashMap<String, String> obj = new HashMap<String, String>();
		String names = ParseUser.getCurrentUser().getUsername();

		obj.put("all", "tracking1");
		obj.put("objID", ParseUser.getCurrentUser().getObjectId());
		obj.put("number", names);
		obj.put("people_number", number);
		ParseCloud.callFunctionInBackground("ToTrack1", obj);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}


	/**
	 * Offers three actions on the checked contacts: track, get tracked, or block. Each button
	 * records the request locally, notifies the cloud, and then clears the selection state.
	 */
	void dialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.choose);
		dialog.setTitle("CHOOSE!!!");

		// set the custom dialog components - text and buttons
		final TextView tv = (TextView) dialog.findViewById(R.id.push);
		tv.setText(getString(R.string.select_the_action_you_want_to_perform_));

		Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tracking needs exactly one checked row; with any other count the toast shows and
				// the dialog stays open.
				if (getListView().getCheckedItemCount() == 1) {

					Set<String> hs = new HashSet<String>();
					hs.addAll(check);
					check.clear();
					check.addAll(hs);

					for (int i = 0; i < check.size(); i++) {

						String s = check.get(i);
						// Every Info row whose username matches ignoring case gets a to-track
						// record with its objectId and timestamp d, plus a cloud request.
						List<Info> rows =db.getNames();
						for (Info cn : rows) {
							if(cn.getUsername().equalsIgnoreCase(s)){
								String objectIdd = cn.getObjectId();
								db.addtotrack(new DatabaseInfo(cn.getphoneNumber(), s,
										objectIdd, d));
								sendPushNotificationsToTrack(cn.getphoneNumber());
							}
						}


					}
					// Clearing the persisted selections stops onStart from re-checking these rows
					// after the request.
					db.deleteSearchContacts();
					getListView().clearChoices();
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					check.clear();
					parse.clear();
					Toast.makeText(getActivity(), "Request sent",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(),
							"You Can Only Track One Person at One Time",
							Toast.LENGTH_LONG).show();

				}

			}
		});

		Button dialogButton1 = (Button) dialog.findViewById(R.id.button2);
		// if button is clicked, close the custom dialog
		dialogButton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike tracking, this button has no one-person limit.
				Set<String> hs1 = new HashSet<String>();
				hs1.addAll(check);
				check.clear();
				check.addAll(hs1);

				for (int i = 0; i < check.size(); i++) {
					String s = check.get(i);
					// Stays null, so every get-track record is stored without an objectId.
					String objectIdd=null;
					List<Info> rows =db.getNames();
					for (Info cn : rows) {
						if(cn.getUsername().equalsIgnoreCase(s)){
							db.addgettrack(new DatabaseInfo(cn.getphoneNumber(), s,
									objectIdd, d));
							sendPushNotificationsgetTracked(cn.getphoneNumber());
						}
					}

				}
				db.deleteSearchContacts();
				getListView().clearChoices();
				getListView().smoothScrollToPosition(0);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
				check.clear();
				parse.clear();
				Toast.makeText(getActivity(), "Request sent",
						Toast.LENGTH_SHORT).show();

			}
		});
		Button dialogButton2 = (Button) dialog.findViewById(R.id.blocked);
		// if button is clicked, close the custom dialog
		dialogButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// LinkedHashSet keeps the order in which names were first checked.
				LinkedHashSet<String> hs1 = new LinkedHashSet<String>();
				hs1.addAll(check);
				check.clear();
				check.addAll(hs1);
				for (int i = 0; i < check.size(); i++) {

					String s = check.get(i);
					List<Info> rows =db.getNames();
					for (Info cn : rows) {
						if(cn.getUsername().equalsIgnoreCase(s)){
							String objectIdd = cn.getObjectId();
							// Blocking records the block, notifies the cloud, and removes the
							// number from both tracking tables.
							db.addblock(new DatabaseInfo(cn.getphoneNumber(), s, objectIdd,
									d));
							sendPushNotificationsblock(cn.getphoneNumber());
							db.removeToTrack(cn.getphoneNumber());
							db.removeGetTrack(cn.getphoneNumber());

							// This reads the shared static field set by the call; the cached row
							// is removed only when the number resolves to a phone-book name.
							getContactName1(getActivity(),cn.getphoneNumber());
							if (contactName1 != null)
								db.removeall(cn.getphoneNumber());

						}
					}

				}
				// parse is not cleared in this handler because the Block task reads it to build
				// its request.
				new Block().execute("");
				db.deleteSearchContacts();
				getListView().clearChoices();
				check.clear();
				adapter.notifyDataSetChanged();
				getListView().setSelection(1);
				dialog.dismiss();
				Toast.makeText(getActivity(), "Blocked", Toast.LENGTH_SHORT)
				.show();
			}
		});
		dialog.show();
	}


	/**
	 * Runs a three-step tutorial with one button whose listener is replaced on each click,
	 * advancing the visible hints. The last click closes the dialog and switches the host to
	 * fragment index 2, so the host must be a MainActivity or the cast throws.
	 */
	private void showOverLay() {


		final Dialog dialog = new Dialog(getActivity(), R.style.Transparent);
		dialog.setContentView(R.layout.overlay_view);
		final RelativeLayout layout=(RelativeLayout)dialog.findViewById(R.id.overlayLayout);
		final EditText et=(EditText)dialog.findViewById(R.id.edit);
		final TextView text2=(TextView)dialog.findViewById(R.id.textView1);
		final ImageView dialogg=(ImageView)dialog.findViewById(R.id.dialog);
		final ImageView hand1= (ImageView)dialog.findViewById(R.id.imageView1);
		final ImageView hand = (ImageView)dialog.findViewById(R.id.imageView);
		final ImageView add = (ImageView)dialog.findViewById(R.id.add);
		final TextView text=(TextView)dialog.findViewById(R.id.textView);

		final Button gotIt= (Button)dialog.findViewById(R.id.button4);
		hand1.setVisibility(View.INVISIBLE);
		text2.setVisibility(View.INVISIBLE);
		et.setVisibility(View.VISIBLE);
		dialogg.setVisibility(View.INVISIBLE);
		add.setVisibility(View.INVISIBLE);
		text.setText("Select your Contact");
		gotIt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hand.setVisibility(View.INVISIBLE);
				hand1.setVisibility(View.VISIBLE);
				text.setText("Click this Button");
				et.setVisibility(View.INVISIBLE);
				add.setVisibility(View.VISIBLE);
				dialogg.setVisibility(View.INVISIBLE);

				gotIt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						dialogg.setVisibility(View.VISIBLE);
						text2.setVisibility(View.VISIBLE);
						add.setVisibility(View.INVISIBLE);
						hand.setVisibility(View.INVISIBLE);
						hand1.setVisibility(View.INVISIBLE);
						et.setVisibility(View.INVISIBLE);
						gotIt.setText("GOT IT!!");
						text.setVisibility(View.INVISIBLE);
						add.setVisibility(View.INVISIBLE);

						gotIt.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
								((MainActivity) getActivity())
								.switchFragment(2);
							}
						});

					}
				});

			}
		});
		dialog.show();

	}

	/**
	 * Same payload as the other requests, with "block1", sent to the "Block1" cloud function
	 * without a callback.
	 */
	protected void sendPushNotificationsblock(String number) {

		HashMap<String, String> obj = new HashMap<String, String>();
		String names = ParseUser.getCurrentUser().getUsername();
		obj.put("objID", ParseUser.getCurrentUser().getObjectId());
		obj.put("number", names);
		obj.put("all", "block1");
		obj.put("people_number", number);

		ParseCloud.callFunctionInBackground("Block1", obj);

	}

	/**
	 * Returns true for every item, including those that fall through to default, so no other
	 * handler sees them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		int id = item.getItemId();
		switch (id) {

		case R.id.Delete: {
			ViewDialog alert = new ViewDialog();
			alert.showDialog(getActivity(),
					"Do you want to permanently delete account of number "
							+ ParseUser.getCurrentUser().getUsername()
							+ " ?"

					);

			break;
		}
		case R.id.add:
			// Only a non-empty selection is checked here; the one-person rule is enforced later by
			// the track button alone.
			if (this.getListView().getCheckedItemCount() != 0) {
				dialog();
			} else {
				Toast.makeText(getActivity(), "Please select Atleast One User",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.search:

			// Passes the current names to SearchContacts and finishes the host activity, so
			// returning rebuilds this screen.
			if (union1.size() != 0) {
				Intent ii = new Intent(getActivity(),
						SearchContacts.class);
				ii.putStringArrayListExtra("Union", union1);
				startActivity(ii);
				getActivity().overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
				getActivity().finish();
			} else
				Toast.makeText(getActivity(), " Empty List ",
						Toast.LENGTH_SHORT).show();

			break;

		case R.id.logout:
			// The username is saved before logOut, after which ParseUser.getCurrentUser() returns
			// null.
			pref.setcurrentnumber(ParseUser.getCurrentUser().getUsername()
					.toString());
			
			// Resetting the flag makes the tutorial overlay show again after the next login.
			pref.setinstruction("false");
			ParseUser.logOut();
			pref.clearSession();
			updateWidgetPictureAndButtonListener(getActivity().getApplicationContext(),
					"");
			navigateToLogin();
			break;

		case R.id.block:

			Intent in = new Intent(getActivity().getApplicationContext(),
					Blocklist.class);

			startActivity(in);
			getActivity().overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_out);
			break;

		case R.id.invite:
			shareApp();
			break;
			
		case R.id.message:
			Intent iii= new Intent(getActivity(),
					UserList1.class);
			startActivity(iii);
			getActivity().overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_out);
			break;

		case R.id.Widget:
			Intent p1= new Intent(getActivity().getApplicationContext(),
					WidgetDetails.class);
			startActivity(p1);
					break;
		default:
			break;

		}
		return true;
	}

	/**
	 * Builds RemoteViews for the widget layout with the given text and passes them to
	 * Widget.pushWidgetUpdate; logout passes "" to blank the label.
	 */
	private void updateWidgetPictureAndButtonListener(Context context, String text) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.activity_widget);
		// Set the text
		remoteViews.setTextViewText(R.id.actiontext, text);
		Widget.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
	}

	/**
	 * Posts the checked numbers with Volley, using the same form fields as the Block task; both
	 * listeners are empty, so the reply and errors are ignored.
	 */
	private void addingBlock() {

		String url = "https://api.example/Block.php";
		StringRequest stringRequest = new StringRequest(
				com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {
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


				JSONObject JSONcontacts = new JSONObject();
				// Keys count from 1; parse ["111","222"] becomes
				// {"Count:1":"111","Count:2":"222"}.
				for (int i = 0; i < parse.size(); i++)
					try {
						JSONcontacts.put("Count:" + String.valueOf(i + 1),
								parse.get(i));
					} catch (JSONException e2) {
						e2.printStackTrace();
						System.out.println("  ******* " + e2.toString());
					}
				params.put("Arraylist", String.valueOf(JSONcontacts));
				// The username is prefixed with "block", so user "u1" is sent as "blocku1".
				params.put("Current", "block" + ParseUser.getCurrentUser().getUsername());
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
	 * Created lazily, once per fragment instance, from the current activity; later calls reuse it.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
		getRequestQueue().add(req);
	}

	/**
	 * An inner class, so its buttons can set the fragment's progress field and call
	 * navigateToLogin.
	 */
	public class ViewDialog {

		public void showDialog(Activity activity, String msg) {
			final Dialog dialog = new Dialog(activity);
			// Android requires window features to be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so only the two buttons close it.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.layout);

			TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
			text.setText(msg);

			Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
			dialogButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Kept in a field so navigateToLogin can dismiss it once the deletion
					// succeeds.
					progress = new ProgressDialog(getActivity());
					progress.setMessage("Deleting Account");
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.setCancelable(false);
					progress.setProgress(0);
					progress.show();


					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userId", ParseUser.getCurrentUser().getObjectId());
					// Asks the "deleteUserWithId" cloud function to delete the current user; on
					// success it logs out and goes to login, and on error it only dismisses the
					// confirmation.
					ParseCloud.callFunctionInBackground("deleteUserWithId", params, new FunctionCallback<Object>() {
						@Override
						public void done(Object object, ParseException e) {
							if (e != null) {
								dialog.dismiss();
							} else {
								ParseUser.logOut();
								navigateToLogin();
							}

						}
					});
					// This runs right after the call starts; the callback arrives later.
					dialog.dismiss();
				}
			});


			Button dialogButton1 = (Button) dialog.findViewById(R.id.btn_dialog1);
			dialogButton1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {


					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}

	/**
	 * Deletes every local table, dismisses any progress dialog, resets the SMS-wait flag and
	 * version, and starts Login with NEW_TASK and CLEAR_TASK so the old back stack is discarded.
	 */
	private void navigateToLogin() {

		db.deleteEverything();
		if (progress != null)
			progress.dismiss();
		Intent intent = new Intent(getActivity(), Login.class);
		pref.setIsWaitingForSms("0");
		pref.setVersion(0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_slide_in,
				R.anim.right_slide_out);
	}

	/**
	 * Posts the blocked numbers form-encoded with Apache HttpClient off the main thread. The
	 * response stream is opened and closed unread, failures are only logged, and doInBackground
	 * returns null.
	 */
	class Block extends AsyncTask<String, String, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> nameValue = new ArrayList<NameValuePair>();

			// Deduplicates parse in place while keeping first-selection order before serialising
			// it.
			LinkedHashSet<String> hs = new LinkedHashSet<>();
			hs.addAll(parse);
			parse.clear();
			parse.addAll(hs);

			JSONObject JSONcontacts = new JSONObject();
			for (int i = 0; i < parse.size(); i++)
				try {
					JSONcontacts.put("Count:" + String.valueOf(i + 1),
							parse.get(i));
				} catch (JSONException e1) {
					e1.printStackTrace();
					System.out.println("  ******* " + e1.toString());
				}
			nameValue.add(new BasicNameValuePair("Current", "block"
					+ ParseUser.getCurrentUser().getUsername()));
			nameValue.add(new BasicNameValuePair("Arraylist", String
					.valueOf(JSONcontacts)));
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://api.example/Block.php");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValue));
				// execute blocks until the server replies; it runs here because Android throws
				// NetworkOnMainThreadException for network calls on the main thread.
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				is.close();
				Log.e("log_tag", "connection success ");
			} catch (ClientProtocolException e) {
				Log.e("ClientProtocol", "Log_Tag");
				e.printStackTrace();

				System.out.println(e.toString() + "CATCH CLIENT******* ");

			} catch (IOException e) {
				Log.e("Log_Tag", "IOException");
				e.printStackTrace();
				System.out.println(e.toString() + "CATCH IO******* ");

			}
			return null;
		}
	}
}
