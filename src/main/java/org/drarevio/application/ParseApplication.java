/*
 * Initializes the Parse SDK once when the process starts, taking the application id, client key
 * and server address from string resources.
 */
package org.drarevio.application;

import android.app.Application;

import com.parse.Parse;

/**
 * Starts Parse with the server the settings name.
 */
public class ParseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}
}
