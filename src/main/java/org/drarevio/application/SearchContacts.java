package org.drarevio.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * The search of the CONTACTS tab: the names handed in as "Union", filtered as one types; a pick is
 * checked on that tab.
 */
public class SearchContacts extends SearchToTrack {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uList1.clear();
		uList1.addAll(getIntent().getStringArrayListExtra("Union"));
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				for (Info cn : db.getNames()) {
					if (cn.getUsername().equals(uList1.get(pos))) {
						db.addSearchContacts(new Contacts(cn.getphoneNumber()));
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.putExtra("Number", "2");
						startActivity(i);
						finish();
						overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
						return;
					}
				}
			}
		});
	}
}
