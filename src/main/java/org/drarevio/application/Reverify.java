/*
 * Shows a dialog that cannot be cancelled, with the text carried in the intent. Pressing OK starts
 * Login in a fresh task and closes this screen.
 */
package org.drarevio.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shown after a Reset1 push signed this phone out: the alert it carries, then back to Login.
 */
public class Reverify extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(getIntent().getStringExtra(getString(R.string.message)))
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent login = new Intent(getApplicationContext(), Login.class);
						// CLEAR_TASK works only together with NEW_TASK. Together they drop every
						// earlier screen, so Back cannot return to a signed-in view.
						login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(login);
						finish();
					}
				}).show();
	}
}
