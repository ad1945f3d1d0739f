/*
 * Activity that pairs a chat with one contact and a map of a tracked user's last reported
 * position. A Timer fires MyTimerTask every two seconds; it moves to the UI thread and calls
 * makeJsonObjReq, whose Volley response overwrites shared fields and redraws one marker whose info
 * window reads those same fields. A sent message goes to the local database under "A" plus the
 * contact number, to a cloud push function and to a Parse Chat object. getallmessage polls that
 * database every second and appends rows newer than lastMsgDate. The lifecycle methods start and
 * stop both loops and the online flag.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinedMessage extends ActionBarActivity {
	
	
	
	/* ----------- Declaration for timer and handler ----------- */
	private static Timer timer;
	/**
	 * Static like the timer above, so both are shared by every instance of this activity. The
	 * lifecycle methods treat a null timer as stopped and build a new Timer and task, since a
	 * cancelled java.util.Timer cannot schedule again. This handler drives the one-second
	 * getallmessage loop and is created in onCreate.
	 */
	private static Handler handler;
	
	/* ---------- Declaration for Views and Required Variables ------------ */
	
	private ChatAdapter adp;
	/**
	 * Identifier of the tracked user sent to the location server. It comes from the intent extra,
	 * else from preferences; when both are null, onCreate starts no location polling.
	 */
	String Tracking;
	private EditText txt;
	private RequestQueue mRequestQueue;
	/**
	 * Rows shown by ChatAdapter, in the order sendMessage and getallmessage appended them.
	 */
	private ArrayList<Conversation> convList;
	public static ParseUser user;
	Button send;
	public  ParseUser user1;
	private boolean isRunning;
	DatabaseHandler db;
	/**
	 * Permits every operation, so disk and network calls on the main thread do not trip StrictMode
	 * once onCreate applies it.
	 */
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
	Marker userMarker;
	public GoogleMap map;
	/**
	 * Newest message time already in convList. getallmessage adds only rows strictly after it, and
	 * sendMessage moves it to the send time.
	 */
	private Date lastMsgDate;
	public SupportMapFragment fragment;
	/**
	 * Location fields are filled by the latest response and read later by the info window; s holds
	 * the last sent text for sendpush.
	 */
	String username, battery, speed, lati, longi,Signal, time, s,clicked_name,clicked_number,clicked_objId, number;
	Boolean error = false;
	Conversation c;
	InputStream is = null;
	int count = 0;
	String formattedTime = null;
	JSONArray jsonArray = null;
	/**
	 * Requests sent since the last response that carried a products array.
	 */
	int netCount = 0;
	JSONObject no = null;
	String mapClicked;
	PrefManager pref;
	/**
	 * Result slot written by getContactName1. Callers read this static field after the call, so
	 * every lookup overwrites the previous name.
	 */
	static String contactName1 =null;
	/* ----------- Method to get Contact Name From Contacts App --------------*/
	public static String getContactName1(final Context context, final String listString) {

		// Reset first, so a failed or empty lookup leaves null rather than the previous contact's
		// name.
		contactName1 = null;
		ContentResolver cr = context.getContentResolver();
		// The PhoneLookup filter URI matches the encoded number against stored phone numbers.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(listString));

		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		// With no cursor the method returns null, and contactName1 stays null from the reset
		// above.
		if (cursor == null)

		{
			return null;
		} else

		{
			// When several contacts share the number, only the first row's display name is used.
			if (cursor.moveToFirst()) {
				contactName1 = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			return contactName1;
		}
	}

	private String tag_json_obj = "jobj_req";
	MyTimerTask myTimerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combinedmessage);
		
		pref = new PrefManager(getApplicationContext());
		c = new Conversation();
		// The static user is set before updateUserStatus, which writes to it.
		user = ParseUser.getCurrentUser();
		updateUserStatus(true);
		user1 = ParseUser.getCurrentUser();
		
		convList = new ArrayList<Conversation>();
		ListView list = (ListView) findViewById(R.id.list);
		adp = new ChatAdapter();
		list.setAdapter(adp);
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		list.setStackFromBottom(true);
		txt = (EditText) findViewById(R.id.txt);
		txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		db = DatabaseHandler.getInstance(getApplicationContext());
		timer =new Timer();
		myTimerTask =new MyTimerTask();
		send = (Button) findViewById(R.id.btnSend);
		
		/************************** This Method Is Used To Get Values Related To Which Map Is Shown  *********************************/
		
		Intent i=getIntent();
		Tracking=i.getStringExtra("Tracking");
		if(Tracking==null)
		{
			Tracking=pref.getTrackingNumber();
		}
		clicked_objId=i.getStringExtra("objId");
		clicked_number=i.getStringExtra("Number");
		// The return value is ignored; the name is read from contactName1, and the raw number is
		// the fallback.
		getContactName1(getApplicationContext(),clicked_number);
		if(contactName1!=null)
		{
			clicked_name=contactName1;
		}
		else
		{
			clicked_name=clicked_number;
		}
		txt.setHint(getString(R.string.message_to_)+" "+clicked_name);
		
		
		// The first request is immediate; the task then repeats every 2000 ms after a 1000 ms
		// delay.
		if(Tracking!=null)
		{
		 makeJsonObjReq();
		 timer.schedule(myTimerTask, 1000, 2000);
		}
		handler=new Handler();
		StrictMode.setThreadPolicy(policy);
		fragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		map = fragment.getMap();
		mapClicked="no";
		// Taps and long presses only set mapClicked; the camera and marker are unchanged.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				mapClicked="yes";
			}
		});
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng point) {
				mapClicked="yes";
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	
	}
	
	

	/**************** This Method Used To Update The User Status *********************/
	

	private void updateUserStatus(boolean online) {

		// Checks the current session but writes to the static user set in onCreate.
		if (ParseUser.getCurrentUser() != null) {
			user.put("online", online);
			Date date = new Date();
			int unixTime = (int) (date.getTime() / 1000L);
			user.getUpdatedAt().setDate(unixTime);
			user.saveEventually();

		} else {
			System.out.println("Drarevio");
		}
	}
	
	/*------------------------  This Method Used To Get Values For Loading Into Map  --------------------------------*/
	
	private void makeJsonObjReq() {

		// The query carries the logged-in username and the tracked identifier, each URL-encoded.
		String url = "https://www.location-api.example/test1.php?Arraylist="+Uri.encode(ParseUser.getCurrentUser().getUsername())+"&User="+ Uri.encode(Tracking);
		netCount++;

		// Warns once per streak. The count resets only when a response contains products, so the
		// tenth request in a row without one shows the toast and later ones do not.
		if (netCount == 10) {
			Toast.makeText(getApplicationContext(),"Please Check The Internet Is Working", Toast.LENGTH_SHORT).show();
		}
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());

						try {
							// A response without products throws here and is flagged in error.
							// jsonArray and the location fields keep the previous poll's values,
							// so the old position is redrawn.
							jsonArray = response.getJSONArray("products");
							netCount = 0;
							try {
								// Each entry overwrites the same fields, so only the last entry in
								// the array is drawn.
								for (int i = 0; i < jsonArray.length(); i++) {
									no = jsonArray.getJSONObject(i);
									username = no.getString("User");
									battery = no.getString("Battery");
									speed = no.getString("Speed");
									lati = no.getString("Latitude");
									longi = no.getString("Longitude");
									time = no.getString("Time");
									// An empty Signal is replaced by a prompt text.
									if(no.getString("Signal").equals("")){
										Signal="Please Tell Other User To Update";
									}
									else
									{
										Signal = no.getString("Signal");
									}
								}

							} catch (JSONException e) {

								e.printStackTrace();
							}

						} catch (JSONException e) {
							error = true;
							System.out.println("ERROR>=" + e.toString());
						}

						try {
							if (error == true) {
								Toast.makeText(getApplicationContext(),"No Location To Display", Toast.LENGTH_SHORT).show();
								error = false;
							}

							if (jsonArray != null) {
								// Reformats the server time in the default locale: for example,
								// 13:05:09 becomes 1:05:09 PM, the day moves before the month and
								// the month is abbreviated.
								String inputPattern = "yyyy-MM-dd HH:mm:ss";
								String outputPattern = "dd-MMM-yyyy h:mm:ss a";
								SimpleDateFormat inputFormat = new SimpleDateFormat(
										inputPattern);
								SimpleDateFormat outputFormat = new SimpleDateFormat(
										outputPattern);
								Date date = inputFormat.parse(time);
								formattedTime = outputFormat.format(date);

								// Treats the reported user as a phone number, so the marker shows
								// a contact name when one matches.
								getContactName1(getApplicationContext(),username);

								// Clearing first keeps a single marker for the tracked user across
								// polls.
								map.clear();
								LatLng cityLatLon = new LatLng(Double.parseDouble(lati),Double.parseDouble(longi));
								if(contactName1!=null)
								 userMarker = map.addMarker(new MarkerOptions().position(cityLatLon).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)).title(contactName1));
								else
									userMarker = map.addMarker(new MarkerOptions().position(cityLatLon).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)).title(username));
								count++;

								// Because getInfoWindow returns null, the map keeps its default
								// frame and uses getInfoContents. Those contents read the fields
								// at render time, so they show the latest poll.
								map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
									@Override
									public View getInfoWindow(Marker arg0) {
										return null;
									}

									@SuppressLint("InflateParams")
									@Override
									public View getInfoContents(Marker arg0) {
										View v = getLayoutInflater().inflate(R.layout.custom_list_view, null);
										TextView tvtitle = ((TextView) v.findViewById(R.id.title));
										TextView tvTime = ((TextView) v.findViewById(R.id.time_text));
										TextView tvSpeed = ((TextView) v.findViewById(R.id.speed_text));
										TextView tvBattery = ((TextView) v.findViewById(R.id.battery_text));
										TextView tvSignal = ((TextView) v.findViewById(R.id.signal_length));
										tvBattery.setText(battery+" %");
										tvSpeed.setText(speed);
										tvTime.setText(formattedTime);
										tvSignal.setText(Signal);
										if(contactName1!=null)
											tvtitle.setText(contactName1);
										else
										  tvtitle.setText(username);
										return v;
									}
								});
								// Opens the info window and centres the camera at zoom 15 on each
								// successful poll.
								userMarker.showInfoWindow();
								map.moveCamera(CameraUpdateFactory
										.newLatLngZoom(cityLatLon, 15));

							}
						} catch (Exception e) {
							// A bad time string stops before map.clear; bad coordinates stop after
							// it, leaving the map empty for this poll.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							VolleyLog.d("TAG", "Error: " + error.getMessage());
						}
						// Shown on every failed request, so it repeats with each poll while the
						// network is down.
						Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
									}
				}) {

			// Adds a JSON Content-Type header to the GET.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}

		};

		// Adding request to request queue
		addToRequestQueue(jsonObjReq, tag_json_obj);
	}
	
	/**
	 * Created lazily on first use and reused after that, so cancelAll in the lifecycle methods
	 * reaches the same queue.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// cancelAll matches on this tag; an empty tag becomes "TAG".
		req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
		getRequestQueue().add(req);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;

		// timer is null only after onPause, onStop or onDestroy cancelled it; otherwise the loop
		// from onCreate keeps running. A new task is needed because a TimerTask can be scheduled
		// only once.
		if (timer == null) {
			timer = new Timer();
			myTimerTask = new MyTimerTask();
			makeJsonObjReq();
			timer.schedule(myTimerTask, 1000, 2000);
		}
		// Starts a new one-second database poll; any chain from an earlier resume ended once
		// isRunning went false.
		getallmessage();
		updateUserStatus(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the pending getallmessage callback from rescheduling.
		isRunning = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
			myTimerTask = null;
			if (mRequestQueue != null) {
				// Drops queued location requests, so no response redraws the map while paused.
				mRequestQueue.cancelAll(tag_json_obj);
			}

		}

		updateUserStatus(false);
		// Trace status is "open" while paused or restarted, and "close" after onStop or onDestroy.
		pref.settracestatus("open");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
			myTimerTask = null;
			if (mRequestQueue != null) {
				mRequestQueue.cancelAll(tag_json_obj);
			}

		}
		updateUserStatus(false);
		pref.settracestatus("close");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		updateUserStatus(true);
		if (timer == null) {
			timer = new Timer();
			myTimerTask = new MyTimerTask();
			makeJsonObjReq();
			timer.schedule(myTimerTask, 1000, 2000);
		}
		pref.settracestatus("open");
	}
	
	/* -------------- This TimerTask Requests The Tracked Location From The Server Every 2 Seconds --------------*/
	
	class MyTimerTask extends TimerTask {
		public void run() {
			// Hands each tick from the Timer thread to the UI thread, where the map and the shared
			// fields are also used.
			runOnUiThread(new Runnable() {
				public void run() {
					// A run already queued when the lifecycle nulled timer cancels its own task
					// instead of sending a request.
					if (timer == null) 
					{
						MyTimerTask.this.cancel();
						return;
					}
					makeJsonObjReq();
				}
			});
		}
	}
	
	/* ------------------ This Method Used To Send Message ----------*/

	private void sendMessage() {
		// Empty input sends nothing.
		if (txt.length() == 0)
			return;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
		s = txt.getText().toString();
		// Shown at once with status 0; the save callback below updates the same object.
		final Conversation c = new Conversation(s, new Date(), ParseUser.getCurrentUser().getUsername());
		// status 0: sending, 1: delivered, 2: failed
		c.setStatus(0);
		convList.add(c);
		adp.notifyDataSetChanged();
		txt.setText(null);

		ParseObject po = new ParseObject("Chat");
		po.put("sender", ParseUser.getCurrentUser().getUsername());
		po.put("receiver", clicked_number);
		po.put("message", s);
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String d = isoFormat.format(date);
		// Moving lastMsgDate to now keeps getallmessage from adding this message again. The stored
		// time d drops milliseconds, so 10:00:00.750 reads back as 10:00:00.000, which is not
		// after lastMsgDate.
		lastMsgDate = date;
		isoFormat.setTimeZone(TimeZone.getDefault());
		// Stored under "A" plus the number, the same key getallmessage reads.
		db.addMessageData(new MessageData(s,ParseUser.getCurrentUser().getUsername(),clicked_number,d),"A"+clicked_number);
		adp.notifyDataSetChanged();
		// sendpush reads s, so it must follow the assignment above.
		sendpush();
		
		po.saveEventually(new SaveCallback() {

			@Override
			public void done(ParseException e) {
				// Success marks the row delivered and any error marks it failed; the row is
				// redrawn either way.
				if (e == null) {
					c.setStatus(1);
					adp.notifyDataSetChanged();
				} else {
					c.setStatus(2);
				}
				adp.notifyDataSetChanged();
			}
		});

	}
	
	/* ----------------- This Method Used For Sending Push Notification ---------------------- */
	
	
	void sendpush() {
		// Parameters for the Message1 cloud function: the text, the sender's username and object
		// id, and the recipient number.
		HashMap < String, String > obj = new HashMap < String, String > ();
		obj.put("all", "message1");
		obj.put("Mess", s);
		obj.put("number", ParseUser.getCurrentUser().getUsername());
		obj.put("objID", ParseUser.getCurrentUser().getObjectId());
		obj.put("people_number",clicked_number);
		ParseCloud.callFunctionInBackground("Message1", obj);
		
	}
	
	/* This Methods gets all persists message from the sqlite */
	
	void getallmessage() {
		

		// Reads every stored row for this contact on each pass; the filtering is done against
		// lastMsgDate.
		List < MessageData > chat = db.getMessageData("A"+clicked_number);
		MessageData s;

		Date date = null;
		for (MessageData message: chat) {
    		s = message;
			String text = s.getMessage();
			String receiver = s.getReceiver();
			String sender = s.getSender();
			String time = s.getTime();
			String sender1 = s.getSender();
			String msg = s.getMessage();
			SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			isoFormat.setTimeZone(TimeZone.getDefault());

			try {
				// Times are parsed in the default zone, matching how sendMessage formats them.
				date = isoFormat.parse(s.getTime());
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			c = new Conversation(msg, date, sender1);
			// Only strictly newer rows are appended, in database order. For example, with
			// lastMsgDate at 10:00:05, rows at 10:00:03 and 10:00:07 add only the second, and
			// lastMsgDate becomes 10:00:07.
			if (lastMsgDate == null || lastMsgDate.before(date)) {
				lastMsgDate = date;
				convList.add(c);
				adp.notifyDataSetChanged();
			}
		}
		// Reschedules itself after one second while isRunning is true. An exception in a later
		// pass is printed and ends that chain.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isRunning) {
					try {
						getallmessage();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

		}, 1000);
	}

	/* ---------- Inner Class Used To Set Data Into The ListView --------*/
	
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return convList.size();
		}
		@Override
		public Conversation getItem(int arg0) {
			return convList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup arg2) {
			
			Conversation c = getItem(pos);

			// Sent and received rows use different layouts, so a fresh view is inflated for each
			// row rather than reusing v.
			if (c.isSent()) {
				v = getLayoutInflater().inflate(R.layout.chat_item_sent, null);
			} else {
				v = getLayoutInflater().inflate(R.layout.chat_item_rcv, null);
			}
			TextView lblDate = (TextView) v.findViewById(R.id.lbl1);
			// Shows the time relative to now at second resolution, switching to an absolute form
			// for times over a day old.
			lblDate.setText(DateUtils.getRelativeDateTimeString(CombinedMessage.this,
					c.getDate().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0));
			TextView lblMessage = (TextView) v.findViewById(R.id.lbl2);
			lblMessage.setText(c.getMsg());

			TextView lblStatus = (TextView) v.findViewById(R.id.lbl3);
			// Status text appears only on sent rows: 1 is delivered, 0 is sending, and any other
			// value is failed.
			if (c.isSent()) {
				if (c.getStatus() == 1) {
					lblStatus.setText(getString(R.string.delivered));
				} else if (c.getStatus() == 0) {
					lblStatus.setText(getString(R.string.sending_));
				} else {
					lblStatus.setText(getString(R.string.failed));
				}
			} else {
				lblStatus.setText("");
			}
			return v;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location loop if it is still running and marks the user offline.
		if (timer != null) {
			timer.cancel();
			timer = null;
			if (mRequestQueue != null) {
				mRequestQueue.cancelAll(tag_json_obj);
			}
		}
		updateUserStatus(false);
		pref.settracestatus("close");
	}

}
