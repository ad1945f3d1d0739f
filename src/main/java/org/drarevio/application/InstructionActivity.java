/*
 * Shows the instruction layout. Its got-it button opens MainActivity and closes this screen, so
 * Back does not return to it.
 */
package org.drarevio.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The first-run instructions, shown once after the first load; then the main tabs.
 */
public class InstructionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				// MainActivity reads the "Number" extra. The test helper that opens the main tabs
				// passes the same "4".
				i.putExtra("Number", "4");
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				finish();
			}
		});
	}
}
