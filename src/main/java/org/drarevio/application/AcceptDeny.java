/*
 * Shows an incoming request notification (track request, allow-to-track, or emergency contact) in
 * a small repositioned window, and lets the user accept, reject or block the sender. onCreate
 * reads the push text, sender number and object id from the launching Intent. It looks up the
 * sender's contact name through getContactName1 and shows a rebuilt sentence. The button handlers
 * then call a Parse cloud function to notify the sender and update DatabaseHandler tables keyed by
 * the sender number. Accepting may open a tracing screen, and blocking also posts to a server
 * through the onaddingblock background task. The handlers read ret, d, pushNumber and ObjId, which
 * onCreate sets before any listener is attached.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

public class AcceptDeny extends ActionBarActivity {
	Button Accept, Block, REject;
	TextView text;
	String contactName1 = null;
	/**
	 * ret holds the contact's display name when the lookup finds one, otherwise the raw number,
	 * and is stored as the name column of every record the handlers write.
	 */
	String pushNumber, notification, ObjId, ret, finalNoti = null;
	DatabaseHandler db;
	String tag_json_obj = "jobj_req";
	RequestQueue requestQueue;
	/**
	 * Written by the onaddingblock background thread, not by the UI thread.
	 */
	InputStream is = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_deny);

		// Shifts the window left and up from its default position and fixes its height at 525
		// pixels, so the activity appears as a small panel.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = -100;
		params.height = 525;
		params.y = -50;
		getWindow().setAttributes(params);

		// Getting push notification,Number and update it to the TextView.
		notification = getIntent().getStringExtra("push");
		pushNumber = getIntent().getStringExtra("Number");
		ObjId = getIntent().getStringExtra("ObjId");
		text = (TextView) findViewById(R.id.push);
		db = DatabaseHandler.getInstance(getApplicationContext());

		// d is captured once when the screen opens, so Accept and Reject store the time the
		// notification was shown, while Block formats a fresh time at the click.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");
		Date date = new Date();
		final String d = dateFormat.format(date);
		
		// ****Checking the push notification for the "want" request****.
		if (notification.contains(getString(R.string.want))) {
			// Splitting "A<marker>B" gives ["A", "B"], and name becomes the trimmed "B"; the
			// notification needs text after the marker so that index 1 exists.
			String[] separated = notification.split(getString(R.string.want));
			String name = null;
			for (int i = 0; i < separated.length; i++) {
				name = separated[1].trim();
			}
			// The return value is not used; the call sets the field contactName1, which the next
			// line reads.
			getContactName1(getApplicationContext(), pushNumber);
			if (contactName1 != null) {
				// The sender's number is replaced by the contact name, and the marker is put back
				// between the sender and the rest of the text.
				finalNoti = ""+contactName1 + " "+getString(R.string.want)+" " + name;
				text.setText(finalNoti);
				ret = contactName1;
			} else {
				finalNoti = ""+pushNumber + " " + getString(R.string.want)+" " + name;
				text.setText(finalNoti);
				ret = pushNumber;
			}
		}// ****Checking the push notification with the "Allows"****.
		else if (notification.contains("Allows")) {
			// Same pattern as the branch above, keyed on the allows marker.
			String[] separated = notification.split(getString(R.string.allows));
			String name = null;
			for (int i = 0; i < separated.length; i++) {
				name = separated[1].trim();
			}
			getContactName1(getApplicationContext(), pushNumber);
			if (contactName1 != null) {
				finalNoti = ""+contactName1 + " "+getString(R.string.allows) +" "+ name;
				text.setText(finalNoti);
				ret = contactName1;
			} else {
				finalNoti = ""+pushNumber + " "+getString(R.string.allows)+" " + name;
				text.setText(finalNoti);
				ret = pushNumber;
			}
		}// ****Checking the push notification with the "emergency".****
		else if (notification.contains("emergency")) {
			// Same pattern again, keyed on the emergency marker.
			String[] separated = notification.split(getString(R.string.emergency));
			String name = null;
			for (int i = 0; i < separated.length; i++) {
				name = separated[1].trim();
			}
			getContactName1(getApplicationContext(), pushNumber);
			if (contactName1 != null) {
				finalNoti = ""+contactName1 + " "+getString(R.string.emergency)+" " + name;
				text.setText(finalNoti);
				ret = contactName1;
			} else {
				finalNoti = ""+pushNumber + " "+ getString(R.string.emergency) +" "+ name;
				text.setText(finalNoti);
				ret = pushNumber;
			}
		}
		// Declaring the buttons
		Accept = (Button) findViewById(R.id.button1);
		Block = (Button) findViewById(R.id.blocked);
		REject = (Button) findViewById(R.id.button2);
		// Event handler listener for the Button
		Accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//When clicking the button "Accept" of a track request notification.
				if (notification.contains(getString(R.string.want_to_track_your_location))) {
					sendPushNotificationsaccepttrack();
					Intent inty = new Intent(getApplicationContext(), TraceActivity.class);
					finish();
					inty.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					inty.putExtra("objid", ObjId);
					inty.putExtra("name", pushNumber);
					// The existing get-track entry for this number is removed before the new
					// record with the current ObjId and time is added.
					db.removeGetTrack(pushNumber);
					db.addgettrack(new DatabaseInfo(pushNumber, ret, ObjId, d));
					db.addContactparse(new Contacts(pushNumber));
					// Adding the some data in the database so we have to
					// retrieve.
					if (db.checkMessageList(pushNumber).equals("yes")) {
						db.addMessageList(new MessageListInfo(ret, pushNumber, "true", d, ObjId));
					} else {
						System.out.println("Drarevio");
					}
					startActivity(inty);
				}
				//When clicking the button "Accept" of an allows-to-track notification.
				else if (notification.contains(getString(R.string.allows_you_to_track))) {
					sendPushNotificationsacceptmap();
					Intent inty = new Intent(getApplicationContext(), TracingMap.class);
					finish();
					inty.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					inty.putExtra("Map", pushNumber);
					inty.putExtra("objid", ObjId);
					// Mirrors the track branch but writes the to-track table and opens the map
					// screen with the number under the "Map" key.
					db.removeToTrack(pushNumber);
					db.addtotrack(new DatabaseInfo(pushNumber, ret, ObjId, d));
					// Adding the some data in the database so we have to
					// retrieve.
					if (db.checkMessageList(pushNumber).equals("yes")) {
						db.addMessageList(new MessageListInfo(ret, pushNumber, "true", d, ObjId));
					} else {
						System.out.print("Drarevio");
					}
					startActivity(inty);
				}
				//When clicking the button "Accept of emergency contact Notification".
				 else if (notification.contains(getString(R.string
						.I_want_to_make_you_my_emergency_contact_in_the_Drarevio_app))) {
						// Emergency acceptance only notifies the sender; nothing is stored locally
						// and no screen is opened.
						sendPushNotificationsacceptemergency();
				}
			}
		});
		//When clicking the button "Reject".
		REject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sender is notified of the refusal before the message list is updated and the
				// window closes.
				sendPushNotificationsdenied();
				if (db.checkMessageList(pushNumber).equals("yes")) {
					db.addMessageList(new MessageListInfo(ret, pushNumber,	"true", d, ObjId));
				} else {
					System.out.println("Drarevio");
				}
				finish();
			}
		});
		
		//When clicking the button "Blocking".
		Block.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy HH:mm:ss a");
				Date date = new Date();
				String d = dateFormat.format(date);
				// The block record is written first, and every tracking table entry for the number
				// is removed before the sender and the server are told.
				db.addblock(new DatabaseInfo(pushNumber, ret, ObjId, d));
				db.removeGetTrack(pushNumber);
				db.removeall(pushNumber);
				db.removeToTrack(pushNumber);
				sendPushNotificationsblock();
				// The network post runs on an AsyncTask because Android forbids network calls on
				// the main thread; the "" argument is ignored by doInBackground.
				new onaddingblock().execute("");
				finish();
			}
		});
	}
	//Sending the Push Notifications in the Parse
	protected void sendPushNotificationsacceptmap() {
		// Each sender method builds a flat string map and fires the named cloud function without a
		// callback, so neither the result nor any error is observed.
		HashMap<String, String> obj = new HashMap<String, String>();
		String names = ParseUser.getCurrentUser().getUsername();
		obj.put("number", names);
		obj.put("all", "acceptmap1");
		obj.put("objID", ParseUser.getCurrentUser().getObjectId());
		obj.put("people_number", pushNumber);
		ParseCloud.callFunctionInBackground("AcceptMap1", obj);
	}

		//Sending the Push Notifications in the Parse
		protected void sendPushNotificationsacceptemergency() {
			HashMap<String, String> obj = new HashMap<String, String>();
			String names = ParseUser.getCurrentUser().getUsername();
			obj.put("number", names);
			obj.put("all", "acceptemergency1");
			obj.put("objID", ParseUser.getCurrentUser().getObjectId());
			obj.put("people_number", pushNumber);
			ParseCloud.callFunctionInBackground("AcceptEmergency1", obj);
		}
		//Sending the Push Notifications in the Parse
		protected void sendPushNotificationsaccepttrack() {
			HashMap<String, String> obj = new HashMap<String, String>();
			String names = ParseUser.getCurrentUser().getUsername();
			obj.put("objID", ParseUser.getCurrentUser().getObjectId());
			obj.put("number", names);
			obj.put("all", "accepttrack1");
			obj.put("people_number", pushNumber);
			ParseCloud.callFunctionInBackground("AcceptTrack1", obj);
		}
		//Sending the Push Notifications in the Parse
		protected void sendPushNotificationsdenied() {
			// Unlike the other senders, the denial payload carries no objID.
			HashMap<String, String> obj = new HashMap<String, String>();
			String names = ParseUser.getCurrentUser().getUsername();
			obj.put("all", "denied1");
			obj.put("number", names);
			obj.put("people_number", pushNumber);
			ParseCloud.callFunctionInBackground("Denied1", obj);
		}	
		//Sending the Push Notifications in the Parse
		protected void sendPushNotificationsblock() {
			HashMap<String, String> obj = new HashMap<String, String>();
			String names = ParseUser.getCurrentUser().getUsername();
			obj.put("all", "block1");
			obj.put("people_number", pushNumber);
			obj.put("number", names);
			obj.put("objID", ParseUser.getCurrentUser().getObjectId());
			ParseCloud.callFunctionInBackground("Block1", obj);
		}
		//Looking up the contact name for the number, null if it is not in the contacts
		public String getContactName1(Context context, String listString) {
			// Reset first so that a name from an earlier lookup is not returned when this number
			// has no contact.
			contactName1 = null;
			ContentResolver cr = context.getContentResolver();
			// PhoneLookup matches the number against stored phone numbers, and Uri.encode escapes
			// characters such as '+' or spaces before they are appended to the path.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(listString));
			Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor == null) {
				return null;
			}
			// Only the first matching row is read, so when several contacts share the number, the
			// first one returned wins.
			if (cursor.moveToFirst()) {
				contactName1 = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return contactName1;
		}
		//Volley
		private void addingBlock() {
			// Volley version of the block post, sending the same four fields as onaddingblock; the
			// response is ignored, and a failure only shows a toast.
			String url =  "https://www.trackserver.example/addblock.php";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), "Please Check Your Internet", Toast.LENGTH_SHORT).show();

						}
					}) {
				@Override
				protected Map<String, String> getParams() {

					Map<String, String> params = new HashMap<String, String>();
					params.put("number", pushNumber);
					params.put("number1", ParseUser.getCurrentUser().getUsername());
					// Table names are built by concatenation: for example, pushNumber "5551234"
					// gives "blocked5551234", and current username "5559876" gives "block5559876".
					params.put("tablename1", "blocked" + pushNumber);
					params.put("tablename", "block" + ParseUser.getCurrentUser().getUsername());
					return params;
				}

			};
			// Any exception while queuing is swallowed, so the request is silently dropped.
			try {
				addToRequestQueue(stringRequest, tag_json_obj);
			} catch (Exception e1) {
			}
		}

		public RequestQueue getRequestQueue() {
			// Created lazily on first use and reused for later requests from this activity
			// instance.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getApplicationContext());
			}
			return requestQueue;
		}

		public <T> void addToRequestQueue(Request<T> req, String tag) {
			// A null or empty tag is replaced with "TAG", so every request can still be found by
			// tag.
			req.setTag(TextUtils.isEmpty(tag) ? "TAG" : tag);
			getRequestQueue().add(req);
		}

		//Tells the server that the number is blocked
		class onaddingblock extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... params) {
				try {
					// Form fields match those of addingBlock: both numbers and the two derived
					// table names.
					List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
					nameValue.add(new BasicNameValuePair("number", pushNumber));
					nameValue.add(new BasicNameValuePair("number1", 
							ParseUser.getCurrentUser().getUsername()));
					nameValue.add(new BasicNameValuePair("tablename1", 
							"blocked" + pushNumber));
					nameValue.add(new BasicNameValuePair("tablename",
							"block" 
									+ ParseUser.getCurrentUser().getUsername()));

					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(
							"https://www.trackserver.example/addblock.php");
					// UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
					// body.
					httpPost.setEntity(new UrlEncodedFormEntity(nameValue));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					is.close();
				} catch (ClientProtocolException e) {
					// Failures are only logged, and the user is not told that the server did not
					// record the block.
					Log.e("ClientProtocol", "Log_Tag");
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("Log_Tag", "IOException");
					e.printStackTrace();
				}
				return null;
			}
		}
	}
