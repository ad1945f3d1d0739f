/*
 * Shows the alert text from the intent, else the signed-in user's Emergency field, else a
 * placeholder. The help button sends EmergencyNeeded1 with the user's number, object id and
 * emergency number, then closes.
 */
package org.drarevio.application;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseCloud;
import com.parse.ParseUser;

import java.util.HashMap;

/**
 * Asks the emergency contact for help (EmergencyNeeded1); opened by the widget and when a contact
 * accepts.
 */
public class WidgetHelp extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosesettings);
		final ParseUser user = ParseUser.getCurrentUser();
		// Read from the cached current user. It is null when no one is signed in or the field is
		// unset.
		final String emergency = user == null ? null : user.getString("Emergency");
		String alert = getIntent().getStringExtra("Alert");
		((TextView) findViewById(R.id.push)).setText(alert != null ? alert
				: emergency != null ? emergency : getString(R.string.no_emergency_contact));
		Button help = (Button) findViewById(R.id.button);
		help.setText(R.string.help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no emergency contact, the button only shows a toast and the screen stays
				// open.
				if (emergency == null) {
					Toast.makeText(getApplicationContext(), R.string.no_emergency_contact, Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> obj = new HashMap<String, String>();
				obj.put("all", "EmergencyNeeded1");
				obj.put("number", user.getUsername());
				obj.put("objID", user.getObjectId());
				obj.put("people_number", emergency);
				// The call runs in the background with no callback, and the screen closes without
				// waiting for it.
				ParseCloud.callFunctionInBackground("EmergencyNeeded1", obj);
				finish();
			}
		});
	}
}
