/*
 * Lists the usernames from the local DatabaseHandler names. Tapping one calls the Emergency1 cloud
 * function with the signed-in user's username and the chosen person's phone number, shows that
 * person's name and closes the screen.
 */
package org.drarevio.application;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.ParseCloud;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses the emergency contact among the contacts who use the app and asks them (Emergency1).
 */
public class WidgetDetails extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		// names is built in the same order as people, so a row position indexes both lists.
		final List<Info> people = DatabaseHandler.getInstance(getApplicationContext()).getNames();
		List<String> names = new ArrayList<String>();
		for (Info cn : people) {
			names.add(cn.getUsername());
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// These are the parameters of the cloud call. "all" names the request kind for the
				// receiving side.
				HashMap<String, String> obj = new HashMap<String, String>();
				obj.put("all", "emergency1");
				obj.put("number", ParseUser.getCurrentUser().getUsername());
				obj.put("people_number", people.get(pos).getphoneNumber());
				// The call runs in the background with no callback. Its result or failure is never
				// seen, and the toast and finish happen regardless.
				ParseCloud.callFunctionInBackground("Emergency1", obj);
				Toast.makeText(getApplicationContext(), people.get(pos).getUsername(), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
