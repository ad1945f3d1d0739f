/*
 * Splash activity that routes the user and refreshes the local database from the phone's contacts,
 * Parse users and a remote block list. onCreate checks the network and sends logged-out users to
 * Login. Otherwise it shows rotating status text and reads the stored contact numbers. It then
 * runs either loginCheck, which compares the SIM serial and on a match starts blockAsync,
 * blockedAsync and Load, or Load directly. Load reads the device contacts and calls loadUsers,
 * whose Parse callback rebuilds the Info table and message list and then renames number-only rows
 * in add(). These steps share the contacts, contactsAsync, global_numbers, parse_numbers,
 * async_change, d and db fields across threads.
 */
package org.drarevio.application;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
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

public class Loading extends Activity{
	
	PrefManager pref;
	Intent i;
	String currentNumber;
	TextView track,change;
	JSONArray jsonArray = null;
	JSONObject no = null;
	ParseUser User, mCurrentUser;
	protected List<ParseUser> mUsers;
	public ArrayList<String> contacts;
	DatabaseHandler db;
	/**
	 * d is the timestamp formatted once in onCreate; it is the date stored in every row that the
	 * Parse callbacks and block tasks insert.
	 */
	String contactName, d,blocklist,blockedllist,currentSimSerial;
	/**
	 * global_numbers holds the Info phone numbers as they were before this launch's sync,
	 * parse_numbers the usernames the Parse query returned, and contactsAsync the normalized
	 * device numbers that Load collects.
	 */
	ArrayList<String> global_numbers, parse_numbers,contactsAsync;
	/**
	 * db_contacts_size counts the stored contact rows before duplicates are removed, so it can be
	 * compared with the raw device row count in Load.
	 */
	int db_contacts_size,global_data_count,phone_size;
	boolean good;
	/**
	 * Stays true unless Load rebuilt the contacts table; false forces loadUsers to rebuild the
	 * Info data even when the number sets match.
	 */
	boolean async_change=true;
	/**
	 * Looks up the device contact display name for a number through PhoneLookup. The result is
	 * both returned and stored in the static contactName1, which allAsync reads after the call. It
	 * yields null when the cursor is null, has no rows or cannot move to the first row.
	 */
	public static String getContactName1(Context context, String number) {
		// Reset first so a caller reading the static field never sees the name from a previous
		// lookup.
		contactName1 = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME },
				null, null, null);
		if (cursor == null) {
			contactName1 = null;
		} else {
			if (cursor.getCount() == 0) {
				contactName1 = null;
				cursor.close();
			} else {
				if (cursor.moveToFirst()) {
					contactName1 = cursor.getString(cursor
							.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return contactName1;
			}
		}
		return null;
	}
	/**
	 * Shared by every caller of getContactName1 across threads; allAsync depends on it holding the
	 * result of its own latest call.
	 */
	static String contactName1 = null;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Loading.this.getWindow().setBackgroundDrawable(null);
			// requestWindowFeature must run before setContentView, which happens later in the
			// logged-in branch.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			i = getIntent();
			
			 // Subscribes to a push channel named after the username; the empty callback ignores
			 // the outcome.
			 if (ParseUser.getCurrentUser() != null)
			 ParsePush.subscribeInBackground((ParseUser.getCurrentUser().getUsername()), new SaveCallback() {
	             
	             public void done(ParseException e) {
	             }
	         });
			 ParseInstallation.getCurrentInstallation().saveInBackground();
			currentNumber = i.getStringExtra("key");
			global_numbers=new ArrayList<String>();
			parse_numbers=new ArrayList<String>();
			pref = new PrefManager(getApplicationContext());
			d = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a").format(new Date());
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
					Context.TELEPHONY_SERVICE);
			// Kept for loginCheck, which compares it with the serial saved on the user's Parse
			// record.
			currentSimSerial = telephonyManager.getSimSerialNumber();
			db = DatabaseHandler.getInstance(getApplicationContext());
			contacts = new ArrayList<String>();
			contactsAsync=new ArrayList<String>();
			// finish() does not return from onCreate, so the code below still runs after an
			// offline redirect.
			internetCheck();
			if (ParseUser.getCurrentUser() == null) {
				final Intent inc = new Intent(getApplicationContext(), Login.class);
				startActivity(inc);
				Loading.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}else if(ParseUser.getCurrentUser()!=null){
				setContentView(R.layout.activity_loading);
				change=(TextView) findViewById(R.id.text_change);
				// The first tick comes after one second, then one every second, each swapping the
				// status text.
				Timer t =  new Timer();
				MyTimer mt= new MyTimer();
				t.schedule(mt, 1000,1000);
		        String fontPath = "fonts/MTCORSVA.TTF";
		        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
				track = (TextView) findViewById(R.id.text_track);
				track.setTypeface(tf);
				User=ParseUser.getCurrentUser();
				
				List<Contacts> contactss = db.getAllContacts();
				for (Contacts cn : contactss) {
					String log = cn.getperson_number();
					contacts.add(log);
				}
				// Taken before duplicates are removed, so the count matches Load's device cursor,
				// which also counts duplicate rows.
				db_contacts_size =contacts.size();
			      // Each pass over the snapshot removes at most one trailing duplicate. For
			      // [a,a,a] the passes remove index 2, then index 1, then find a single a and
			      // stop, leaving [a].
			      Object[] st = contacts.toArray();
			      for (Object s : st) {
			         if (contacts.indexOf(s) != contacts.lastIndexOf(s)) {
			        	 contacts.remove(contacts.lastIndexOf(s)); 
			         }
			      }
				// A missing flag defaults to "0", so a fresh install goes through loginCheck.
				if(pref.isWaitingForSms()==null){
					pref.setIsWaitingForSms("0");
				}
				if(ParseUser.getCurrentUser()!=null){
					// ii is "1"; any other flag value triggers the SIM check, while "1" goes
					// straight to Load without server verification.
					if(!pref.isWaitingForSms().equals(ii)){
					loginCheck();
					}else{
						new Load().execute();
					}
				}
				// Snapshot of the Info numbers before loadUsers rewrites that table; loadUsers
				// compares it with the Parse result.
				List<Info> ab = db.getNames();
				for (Info ab1 : ab) {
					global_numbers.add(ab1.getphoneNumber());
				}
				global_data_count=ab.size();
			// The three search tables are cleared on every logged-in launch.
			db.deleteSearchGetTrack();
			db.deleteSearchToTrack();
			db.deleteSearchContacts();
			}
	}
	 

		/**
		 * Runs on the Timer's thread, so the text change is posted to the UI thread. Each tick
		 * picks one of three messages at random, and the same one may repeat.
		 */
		class MyTimer extends TimerTask {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Random rand= new Random();
					String[] str={"Loading....","Initializing.....","Getting Started......"};
					int n = rand.nextInt(str.length);
					change.setText(str[n]);
					}
	    	  });
	    	}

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
	/**
	 * Sets the user's online flag and queues a save with saveEventually, which sends it when the
	 * network allows rather than blocking here.
	 */
	private void updateUserStatus(boolean online) {
		if (ParseUser.getCurrentUser() != null) {
			ParseUser.getCurrentUser().put("online", online);
			int date = (int) (new Date().getTime() / 1000);
			ParseUser.getCurrentUser().getUpdatedAt().setDate(date);
			ParseUser.getCurrentUser().saveEventually();
		}

	}
	/**
	 * A null active network means no connection; the activity then closes and opens the Internet
	 * screen.
	 */
	void internetCheck(){
		ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null) {
		    Intent inty= new Intent(getApplicationContext(),Internet.class);
		    finish();
		    startActivity(inty);
		}
	}
	 
/**
 * Called from Load's background thread. It asks Parse for up to 1000 users whose username is one
 * of the contact numbers, sorted by username. Matching is exact, so only numbers stored in the
 * same 10-digit form match.
 */
void loadUsers(){
	mCurrentUser = ParseUser.getCurrentUser();
	ParseQuery<ParseUser> query = ParseUser.getQuery();
	query.setLimit(1000);
	// Load empties contacts when it rebuilds the contacts table, so the freshly read device
	// numbers are used instead.
	if(contacts.size()==0){
		contacts.addAll(contactsAsync);
	    }
		query.whereContainedIn("username", contacts);
	query.addAscendingOrder("username");
	query.findInBackground(new FindCallback<ParseUser>() {

		@Override
		public void done(List<ParseUser> users, com.parse.ParseException e) {
			
			if (e == null) {
				mUsers = users;
				String objId = null;
				int i =0;
				
				for (ParseUser user : mUsers) {
						parse_numbers.add(user.getUsername());
				    }	
				 // good means every stored number is still a Parse user, and bad means every Parse
				 // user is already stored. With global [1,2] and parse [1,2,3], good is true and
				 // bad false, so the data is rebuilt.
				 good=true;
				 for(int ij=0;ij<global_numbers.size();ij++){
				 if(!parse_numbers.contains(global_numbers.get(ij)))
				 {
						good=false;
						break;
				  }
			      	}
				 boolean bad=true;
				 for(int ik=0;ik<parse_numbers.size();ik++){
				 if(!global_numbers.contains(parse_numbers.get(ik)))
				 {
						bad=false;
						break;
				  }
			      	}
				// rebuild the local user data only when something changed
				if(!good||!bad||!async_change){
				 // Info is wiped and refilled with one row per Parse user who has a device
				 // contact; users with no contact name are skipped. i advances with the loop, so
				 // users.get(i) is the current user.
				 db.deleteinfo();
				for (ParseUser user : mUsers) {
					Context context = getApplicationContext();
					ContentResolver cr = context.getContentResolver();
					Uri uri = Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(user.getUsername()));
					Cursor cursor = cr.query(uri,
							new String[] { PhoneLookup.DISPLAY_NAME }, null,
							null, null);
					if (cursor.moveToFirst()) {
					
						contactName = cursor.getString(cursor
								.getColumnIndex(PhoneLookup.DISPLAY_NAME));
						objId=user.getObjectId();
						db.addData(new Info(contactName, objId,Boolean.toString(users.get(i).getBoolean("online")), user.getUsername()));
						// Creates a per-user table named by prefixing the username with A.
						db.createDynamicDatabase("A"+user.getUsername());
					}

					// The signed-in user's own number is removed from Info and the message list so
					// it never appears as a contact.
					if(ParseUser.getCurrentUser()!=null){
					db.removeParse(ParseUser.getCurrentUser().getUsername());
					db.removeMessageList(ParseUser.getCurrentUser().getUsername());
					}
					i++;
					cursor.close();
				}
				
				// Each row returned by db.getNumbers is written back into Info through addData.
				List<Info> li = db.getNumbers();
				for (Info sc : li) {
					db.addData(new Info(sc.getUsername(), sc.getObjectId(),sc.getOnline(), sc.getphoneNumber()));
				}
				
				// sync the message list with the current user data
				if(db.checkForTables()){
					ArrayList<String> msg_nos=new ArrayList<String>();
					ArrayList<String> global_nos=new ArrayList<String>();
					global_nos.clear();
					msg_nos.clear();
					List <MessageListInfo> msg=db.getMessageList();
					for(MessageListInfo ab:msg){
						msg_nos.add(ab.getPhoneNumber());
					}
					List<Info> abc = db.getNames();
					for(Info d:abc){
						global_nos.add(d.getphoneNumber());
					}
					 ArrayList<String>removed_nos =new ArrayList<>();
					 removed_nos.clear();
					for(String number:msg_nos)
					{
					    if(!global_nos.contains(number))
					    {   
					         removed_nos.add(number);
					     }
					}
					 ArrayList<String>added_nos =new ArrayList<>();
					 added_nos.clear();
					for(String number:global_nos)
					{
					    if(!msg_nos.contains(number))
					    {   
					         added_nos.add(number);
					     }
					}			
					for(String number:removed_nos){
						db.removeMessageList(number);
						db.removeToTrack(number);
						db.removeGetTrack(number);
						db.removeall(number);
					}
					
					  for(String number:added_nos){
						  List<Info> abcc = db.getNames();
						  for(Info dd:abcc){
								if(dd.getphoneNumber().equals(number)){
								db.addMessageList(new MessageListInfo(dd.getUsername(), dd.getphoneNumber(), dd.getOnline(), d, dd.getObjectId()));
								db.addall(new Contacts(dd.getUsername(), dd.getphoneNumber()));
								}
					    }
				 }
					
			
				}
				// Runs only inside the rebuild branch, after Info holds the fresh contact names
				// that add() copies into other tables.
				add();
				
				
				
				}

			}
		}
	});

}
/**
 * Loads the message list only when its tables do not yet exist. Load calls it right after
 * loadUsers, so both Parse queries run at the same time.
 */
public void checkTables(){
	if(!db.checkForTables()){
		loadMessageList();	
	}
}
/**
 * Builds initial message list rows for Parse users who have a device contact name, using the
 * launch timestamp. After each insert it removes the signed-in user's number, or the stored
 * current number if no user is signed in.
 */
void loadMessageList(){
	mCurrentUser = ParseUser.getCurrentUser();
	ParseQuery<ParseUser> query = ParseUser.getQuery();
	query.setLimit(1000);
	query.whereContainedIn("username", contacts);
	query.addAscendingOrder("username");
	query.findInBackground(new FindCallback<ParseUser>() {

		@Override
		public void done(List<ParseUser> users, com.parse.ParseException e) {
		
			if (e == null&&users.size()!=0) {
				mUsers = users;
				 String[]usernames= new String[mUsers.size()];
				int i =0;
				for (ParseUser user : mUsers) {
					usernames[i]=user.getUsername();
					Context context = getApplicationContext();
					ContentResolver cr = context.getContentResolver();
					Uri uri = Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(user.getUsername()));
					Cursor cursor = cr.query(uri,
							new String[] { PhoneLookup.DISPLAY_NAME }, null,
							null, null);
					if (cursor.moveToFirst()) {
					
						contactName = cursor.getString(cursor
								.getColumnIndex(PhoneLookup.DISPLAY_NAME));
						db.addMessageList(new MessageListInfo(contactName, user.getUsername(), Boolean.toString(users.get(i).getBoolean("online")),d, user.getObjectId()));
						if(ParseUser.getCurrentUser()!=null){
						db.removeMessageList(ParseUser.getCurrentUser().getUsername());
						}else{
							db.removeMessageList(pref.getcurrentnumber());
						}
				}
					i++;
					cursor.close();	
					
				}	
				
			}
		}
	});

}
/**
 * The waiting-for-SMS flag value that lets onCreate skip loginCheck.
 */
String ii = "1";
/**
 * Four tables (get-track, to-track, block and message list) may hold rows whose name is just the
 * number. For each such row, if an Info row with that number has a name containing at least one
 * ASCII letter, the row is removed and re-added with that name, object id and a fresh timestamp. A
 * name made only of digits fails the regex and the row is left as it is.
 */
public void add(){
	List<DatabaseInfo> gettrack = db.getAllgettrack();
	for (DatabaseInfo cn : gettrack) {
		if (cn.getName().equals(cn.getUsername())) {
			List<Info> global = db.getNames();
			for (Info c : global) {
				if (cn.getName().equals(c.getphoneNumber())&&c.getUsername().matches(".*[a-zA-Z]+.*")){
					db.removeGetTrack(cn.getUsername());
					db.removeNumbers(cn.getUsername());
					SimpleDateFormat dateFormat_hour = new SimpleDateFormat(
							"EEEE, MMM dd, yyyy HH:mm:ss a");
					Date date = new Date();
					// Local d shadows the field, so each replaced row gets the current time rather
					// than the launch time.
					String d = dateFormat_hour.format(date);
					db.addgettrack(new DatabaseInfo(c.getphoneNumber(), c.getUsername(), c.getObjectId(),d));
				}
			}
		}

	}
	List<DatabaseInfo> totrack = db.getAlltotrack();
	for (DatabaseInfo cn : totrack) {
		if (cn.getName().equals(cn.getUsername())) {
			List<Info> global = db.getNames();
			for (Info c : global) {
				if (cn.getName().equals(c.getphoneNumber())&&c.getUsername().matches(".*[a-zA-Z]+.*")){
					db.removeToTrack(cn.getUsername());
					db.removeNumbers(cn.getUsername());
					SimpleDateFormat dateFormat_hour = new SimpleDateFormat(
							"EEEE, MMM dd, yyyy HH:mm:ss a");
					Date date = new Date();
					String d = dateFormat_hour.format(date);
					db.addtotrack(new DatabaseInfo(c.getphoneNumber(), c.getUsername(), c.getObjectId(),d));
				}
			}
		}

	}
	
	
	List<DatabaseInfo> blockll = db.getAllblock();
	for (DatabaseInfo cn : blockll) {
		if (cn.getName().equals(cn.getUsername())) {
			List<Info> global = db.getNames();
			for (Info c : global) {
				if ( c.getphoneNumber().equals(cn.getName())&&c.getUsername().matches(".*[a-zA-Z]+.*")){
					db.removeBlock(cn.getUsername());
					db.removeNumbers(cn.getUsername());
					SimpleDateFormat dateFormat_hour = new SimpleDateFormat(
							"EEEE, MMM dd, yyyy HH:mm:ss a");
					Date date = new Date();
					String d = dateFormat_hour.format(date);
					db.addblock(new DatabaseInfo(c.getphoneNumber(), c.getUsername(), c.getObjectId(),d));
				}
			}
		}

	}
	
List <MessageListInfo> msg=db.getMessageList();
	for(MessageListInfo cn:msg){
		if (cn.getName().equals(cn.getPhoneNumber())) {
			List<Info> global = db.getNames();
			for (Info c : global) {
				if (cn.getName().equals(c.getphoneNumber())&&c.getUsername().matches(".*[a-zA-Z]+.*")){
				db.removeMessageList(cn.getPhoneNumber());	
				db.removeNumbers(cn.getPhoneNumber());
				SimpleDateFormat dateFormat_hour = new SimpleDateFormat(
						"EEEE, MMM dd, yyyy HH:mm:ss a");
				Date date = new Date();
				String d = dateFormat_hour.format(date);
				db.addMessageList(new MessageListInfo(c.getUsername(), c.getphoneNumber(), c.getOnline(),d, c.getObjectId()));	
				}
			}			
		}
	}
}
/**
 * Rebuilds the all-contacts table in the background. It takes Info numbers that have a real name
 * (username differs from the number), drops any found in the block or blocked lists, then writes
 * each with its device contact name or the number itself as the name.
 */
public class allAsync extends AsyncTask<String, String, String> {
	
	
	ArrayList<String> NamesList = new ArrayList<>();
	ArrayList<String> block = new ArrayList<>();
	ArrayList<String> blocked = new ArrayList<>();
	ArrayList<String> union1;
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		List<Info> rows = db.getNames();
		for (Info cn : rows) {
			String log = cn.getphoneNumber();
         // The lookup here is only printed; filtering uses the comparison below.
         String name=getContactName1(getApplicationContext(), cn.getphoneNumber());
         System.out.println(name+"LOG");
			if (!cn.getphoneNumber().equals(cn.getUsername())) {
				NamesList.add(log);
			}

		}
		// LinkedHashSet removes duplicates while keeping first-seen order; adding the list a
		// second time changes nothing.
		Set<String> hs = new LinkedHashSet<>(NamesList);
		hs.addAll(NamesList);
		NamesList.clear();
		NamesList.addAll(hs);
		List<DatabaseInfo> BlockList = db.getAllblock();
		if(BlockList!=null){
		for (DatabaseInfo cn : BlockList) {
			String log = cn.getUsername();
			block.add(log);

		}
		// Order is irrelevant here because block is only used for membership checks.
		Set<String> hs1 = new HashSet<>(block);
		hs1.addAll(block);
		block.clear();
		block.addAll(hs1);
		for (int k = 0; k < NamesList.size(); k++) {
			for (int j = 0; j < block.size(); j++) {
				if (NamesList.get(k).equals(block.get(j))) {
					NamesList.remove(k);
					// Stepping k back after a removal makes the element that moved into slot k be
					// checked next instead of skipped.
					k--;
					break;
				}
			}
		}
		}
		List<DatabaseInfo> Blocked = db.getAllblocked();
		if(Blocked!=null){
		for (DatabaseInfo cn : Blocked) {
			String log = cn.getUsername();
			blocked.add(log);

		}
		Set<String> hs11 = new HashSet<>(blocked);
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
		union1= new ArrayList<String>();
		union1.addAll(NamesList);
		// The table is cleared only after the filtered list is ready, then refilled from it.
		db.deleteAll();
		for(String s:union1){
			// The return value is ignored; the static contactName1 set by this call decides the
			// stored name.
			getContactName1(getApplicationContext(), s);
			if(contactName1!=null){
			db.addall(new Contacts(contactName1, s));
			}
			else{
			db.addall(new Contacts(s, s));
		}
		}
		return null;

	}

	

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);

	}
}

	 /**
	  * Reads every phone row on the device sorted by display name. When the row count differs from
	  * the stored count it rebuilds the contacts table and contactsAsync. It then starts the Parse
	  * sync.
	  */
	 class Load extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null, "display_name ASC");

			if (phones.getCount() != 0) {
				 phone_size =phones.getCount();
				if(phone_size!=db_contacts_size){
					db.deleteContacts();
					async_change=false;
					contacts.clear();
				String phone1 = "a", name1 = "a";
				while (phones.moveToNext()) {
					String s = phones.getString(phones
							.getColumnIndex(("data1")));
					String s1 = phones
							.getString(phones.getColumnIndex("display_name"));
					// Non-digits are stripped and longer numbers keep only their last 10 digits,
					// so "+91 98765-43210" becomes "919876543210" and then "9876543210". Numbers
					// shorter than 10 digits are kept whole.
					String output = s.replaceAll("[^0-9]", "");
					// keep only the last 10 digits of longer numbers
					if(output.length()!=10){
						if (output.length() >= 10) {
							output = output.substring(output.length() - 10);
						}
					}
					if (output.equals(phone1) || s1.equals(name1)) {
						if (!output.equals(phone1) && s1.equals(name1)) {
							phone1 = output;
							name1 = phones.getString(phones
									.getColumnIndex("display_name"));
						}
					} else {
						phone1 = output;
						name1 = phones
								.getString(phones.getColumnIndex("display_name"));
					}

					// Every device row is stored, duplicates included, so the next launch's count
					// can match phones.getCount().
					db.addContact(new Contacts(output)); 
					contactsAsync.add(output);
				}
				// Duplicates are removed with first-seen order kept, then the list is sorted for
				// the Parse query.
				LinkedHashSet<String> hs = new LinkedHashSet<String>();
				hs.addAll(contactsAsync);
				contactsAsync.clear();
				contactsAsync.addAll(hs);
				Collections.sort(contactsAsync);
				phones.close();
				}}
			phones.close();
			// Both calls only start background Parse queries, so doInBackground returns before
			// their callbacks run.
			loadUsers();
					
			checkTables();
			
			return null;
		}

		/**
		 * On a first run (instruction flag "false") it builds the all-contacts table and opens the
		 * instruction screen with Number "4".
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (pref.getinstruction().equals("false")) {
				new allAsync().execute("");
				Intent i = new Intent(Loading.this, InstructionActivity.class);
				i.putExtra("Number", "4");
				startActivity(i);
				Loading.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				finish();
			}
			
		}

		/**
		 * When instructions were already seen, MainActivity opens before the background work
		 * starts; the task keeps running after this activity finishes.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pref.getinstruction().equals("true")) {
				Intent i = new Intent(Loading.this,MainActivity.class);
				i.putExtra("Number", "4");
				startActivity(i);
				Loading.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				finish();
			}
		}
	}
	/**
	 * Fetches the signed-in user's server record. If the saved SIM serial differs from the
	 * device's, the user goes back to Login with a toast. Otherwise it marks login as 1 and starts
	 * the two block downloads and Load.
	 */
	void loginCheck(){
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.setLimit(1);
		query.whereEqualTo("username",ParseUser.getCurrentUser().getUsername());
		

		query.findInBackground(new FindCallback<ParseUser>() {
			
			@Override
			public void done(List<ParseUser> po1, ParseException e) {
				
				if (e == null) {
					for(int i =0;i<po1.size();i++){
				if (po1.get(i).getNumber("login").equals(1)) {
					
				} 
				 if (!po1.get(i).getString("simserialnumber").equals(currentSimSerial)) {
						final Intent inc = new Intent(getApplicationContext(), Login.class);
						new Load().cancel(true);
						new blockAsync().cancel(true);
						new blockedAsync().cancel(true);	
						startActivity(inc);
						finish();
						Toast.makeText(getApplicationContext(),
								getString(R.string.dear_user_as_your_credentials_doesn_t_matches_please_reverify_your_account),
								Toast.LENGTH_SHORT).show();
						Loading.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
						
					   
				}else{
					// saveEventually queues the login flag; the three tasks start without waiting
					// for that save.
					ParseUser.getCurrentUser().put("login", 1);
					  ParseUser.getCurrentUser().saveEventually();
					 new blockAsync().execute();
					 new blockedAsync().execute();	
					 new Load().execute();
				}
				}}
					
	}

		});
		 
			
	}
	
	/**
	 * Downloads the list of blocked numbers with a form POST whose tablename is "blocked" plus the
	 * username. It replaces the blocked table with the "blocked" value of each item in the
	 * response's "products" array. If the request fails, the stream stays null and the read
	 * throws, and the exception is caught, so the table is left untouched.
	 */
	class blockedAsync extends AsyncTask<String,String,String>{

		String result = null;
		
	
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			
			InputStream is = null;

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if(ParseUser.getCurrentUser()!=null){
			nameValuePairs.add(new BasicNameValuePair("tablename","blocked"+ParseUser.getCurrentUser().getUsername()));
			}else{
				nameValuePairs.add(new BasicNameValuePair("tablename","blocked"));
			}
			try {
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost("https://backend.example/getallblocked.php");
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity();
			    is = entity.getContent();

			} catch(Exception e) {
			   e.printStackTrace();
			}
			try {
			    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = reader.readLine()) != null) {
			        sb.append(line + "\n");
			    }
			    is.close();
			    ArrayList<String> blocked_nos=new ArrayList<String>();
			    result=sb.toString();
				JSONObject jsonobj=new JSONObject(result);
				// Deleted before the products array is read, so a response without that array
				// leaves the table empty.
				db.deleteBlocked();
				jsonArray = jsonobj.getJSONArray("products");
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						
						no = jsonArray.getJSONObject(i);
						blockedllist=no.getString("blocked");
						blocked_nos.add(blockedllist);
					}
					for(int l=0;l<blocked_nos.size();l++){
					db.addblocked(new DatabaseInfo(blocked_nos.get(l),blocked_nos.get(l),d));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);	
		}
		 
	}
	
	
	/**
	 * Same flow as blockedAsync, but for the block table. The tablename is "block" plus the
	 * username, a different endpoint is used and each item's "block" value is read. The table is
	 * cleared only after the products array is found, and cleared again if an item cannot be read.
	 */
	class blockAsync extends AsyncTask<String,String,String>{

		String result = null;
		
	
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			
			InputStream is = null;

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if(ParseUser.getCurrentUser()!=null){
			nameValuePairs.add(new BasicNameValuePair("tablename","block"+ParseUser.getCurrentUser().getUsername()));
			}else{
				nameValuePairs.add(new BasicNameValuePair("tablename","block"));
			}
			try {
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost("https://backend.example/selectall.php");
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity();
			    is = entity.getContent();

			} catch(Exception e) {
			   System.out.println(e.toString());
			}
			try {
			    // The response is decoded as ISO-8859-1 through an 8-character buffer and rebuilt
			    // line by line before JSON parsing.
			    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = reader.readLine()) != null) {
			        sb.append(line + "\n");
			    }
			    is.close();
			    result=sb.toString();
				JSONObject jsonobj=new JSONObject(result);
				jsonArray = jsonobj.getJSONArray("products");
				ArrayList<String> block_nos=new ArrayList<String>();
				db.deleteBlock();
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						
						no = jsonArray.getJSONObject(i);
						blocklist=no.getString("block");
						block_nos.add(blocklist);
					}
					for(int u=0;u<block_nos.size();u++){
					db.addblock(new DatabaseInfo(block_nos.get(u),block_nos.get(u),d));
					}

				} catch (JSONException e) {
				db.deleteBlock();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);	
		}
		 
	}
	/**
	 * System.exit ends the whole process, not just this activity.
	 */
	@Override
	public void onBackPressed() {
		finish();
		System.exit(1);
		Loading.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	/**
	 * Sets the online flag to true through updateUserStatus.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		updateUserStatus(true);
	}
	private String tag_json_obj = "jobj_req";
	/**
	 * Volley GET version of blockAsync with the table name in the query string. The response is
	 * parsed the same way and replaces the block table; an error shows a connection toast.
	 */
	private void getBlock() {
		String url = "https://backend.example/selectall.php?tablename=block"+ParseUser.getCurrentUser().getUsername();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						ArrayList<String> block_nos=new ArrayList<String>();
						// The parsed response is turned back into a string and parsed again before
						// the products array is read.
						String result =response.toString();
								JSONObject jsonobj;
								try {
									jsonobj = new JSONObject(result);
									jsonArray = jsonobj.getJSONArray("products");
									db.deleteBlock();
									
									try {
										for (int i = 0; i < jsonArray.length(); i++) {
											no = jsonArray.getJSONObject(i);
											blocklist=no.getString("block");
											block_nos.add(blocklist);
										}
										for(int u=0;u<block_nos.size();u++){
										db.addblock(new DatabaseInfo(block_nos.get(u),block_nos.get(u),d));
										}

									} catch (JSONException e) {
									db.deleteBlock();

									}
										
								} catch (JSONException e) {
									e.printStackTrace();
								}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							VolleyLog.d("TAG", "Error: " + error.getMessage());

						}
						Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
					}
				}) 
		{

		
		@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}

		};

		addToRequestQueue(jsonObjReq, tag_json_obj);
	}
	/**
	 * Created lazily on first use and reused for later requests from this activity.
	 */
	private RequestQueue mRequestQueue;

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}
	
	/**
	 * An empty or null tag falls back to "TAG" so every request can be cancelled by tag.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
		getRequestQueue().add(req);
	}
	/**
	 * Blocked-list counterpart of getBlock. It clears the blocked table before reading the
	 * products array and sends its request through the second queue, mRequestQueue1.
	 */
	private void getBlocked() {
		String url = "https://backend.example/getallblocked.php?tablename=blocked"+ParseUser.getCurrentUser().getUsername();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						ArrayList<String> blocked_nos=new ArrayList<String>();
						String result =response.toString();
								JSONObject jsonobj;
								try {
									jsonobj = new JSONObject(result);
									db.deleteBlocked();
									jsonArray = jsonobj.getJSONArray("products");
									
									
									try {
										for (int i = 0; i < jsonArray.length(); i++) {

											no = jsonArray.getJSONObject(i);
											blockedllist=no.getString("blocked");
											blocked_nos.add(blockedllist);
										}
										for(int l=0;l<blocked_nos.size();l++){
										db.addblocked(new DatabaseInfo(blocked_nos.get(l),blocked_nos.get(l),d));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							VolleyLog.d("TAG", "Error: " + error.getMessage());
							System.out.println("ERRORR++>>"+error.getLocalizedMessage());

						}
						
						Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
					}
				}) {

			
			@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json");
					return headers;
				}

			};

		addToRequestQueue1(jsonObjReq, tag_json_obj);
	}
	private RequestQueue mRequestQueue1;

	public RequestQueue getRequestQueue1() {
		if (mRequestQueue1 == null) {
			mRequestQueue1 = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue1;
	}
	
	public <T> void addToRequestQueue1(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
		getRequestQueue1().add(req);
	}


}
