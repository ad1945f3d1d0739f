/*
 * Hosts three tabs, Receiving, Sending and Contacts, and keeps the signed-in Parse user's online
 * flag in step with the activity lifecycle. On creation it reads the device's SIM serial. For a
 * signed-in user it compares that serial with the one stored on the user record, and on a mismatch
 * it logs the user out and wipes the local database. The flag is set true on create and resume and
 * false on pause and destroy, and each change is queued with saveEventually.
 */
package org.drarevio.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.parse.FindCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    DatabaseHandler db;
    PrefManager pref;
    private Toolbar toolbar;
    TelephonyManager telephonyManager;
    /**
     * SIM serial of this device, compared by loginCheck with the value saved on the user record.
     */
    String currentSimSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        db = DatabaseHandler.getInstance(getApplicationContext());
        ParseAnalytics.trackAppOpened(getIntent());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.drawable.ch);
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Read before loginCheck starts, because its callback compares against this value.
        currentSimSerial = telephonyManager.getSimSerialNumber();
        pref = new PrefManager(getApplicationContext());
        pref.setIsWaitingForSms("1");
        if (ParseUser.getCurrentUser() != null) {
            loginCheck();
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        updateUserStatus(true);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Indexes follow the order in setupViewPager: 0 Receiving, 1 Sending, 2 Contacts.
     */
    void switchFragment(int i) {
        viewPager.setCurrentItem(i);
    }

    /**
     * Looks up at most one user with the current username in the background. When the lookup
     * succeeds and that user's simserialnumber differs from this device's serial, the user is
     * logged out, local data is deleted and Login opens. A failed query is ignored.
     */
    void loginCheck() {
        final ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setLimit(1);
        // A signed-in user with no username is sent to the Internet screen, but the query below
        // still runs.
        if (ParseUser.getCurrentUser().getUsername() == null) {
            Intent i = new Intent(getApplicationContext(), Internet.class);
            startActivity(i);
        }
        query.whereEqualTo(
                "username",
                ParseUser.getCurrentUser()
                        .getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {

            @Override
            public void done(List<ParseUser> users, ParseException e) {

                if (e == null) {

                    for (int i = 0; i < users.size(); i++) {
                        users.get(i).getNumber("login");
                        if (users.get(i).getNumber("login").equals(1)) {


                        }
                        users.get(i).getString("simserailnumber");
                        // A null device serial never equals the stored value, so it also leads to
                        // logout.
                        if (!users.get(i).getString("simserialnumber").equals(currentSimSerial)) {

                            ParseUser.getCurrentUser();
                            ParseUser.logOut();
                            // Local database rows are deleted along with the Parse session before
                            // Login opens.
                            db.deleteEverything();

                            Intent inc = new Intent(getApplicationContext(), Login.class);
                            startActivity(inc);
                            finish();
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.dear_user_as_your_credentials_doesn_t_matches_please_reverify_your_account),
                                    Toast.LENGTH_SHORT).show();
                            overridePendingTransition(
                                    R.anim.right_slide_in,
                                    R.anim.right_slide_out);

                        }

                    }
                }

            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order of these calls fixes the indexes used by switchFragment, and the titles become
        // tab labels through setupWithViewPager.
        adapter.addFragment(new ToTrack(), "Receiving");
        adapter.addFragment(new GetTrack(), "Sending");
        adapter.addFragment(new ContactsFragment(), "CONTACTS");

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventsLogger.deactivateApp(getApplicationContext());
        // Skipped when no user is signed in, e.g. after loginCheck has called logOut.
        if (ParseUser.getCurrentUser() != null) {
            updateUserStatus(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getApplicationContext());
        if (ParseUser.getCurrentUser() != null) {
            updateUserStatus(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplicationContext());
        if (ParseUser.getCurrentUser() != null) {
            updateUserStatus(true);
        }
    }

    // Updating the online status of the Person
    private void updateUserStatus(boolean online) {

        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().put("online", online);
            int sec = (int) (new Date().getTime() / 1000);
            ParseUser.getCurrentUser().getUpdatedAt().setDate(sec);
            ParseUser.getCurrentUser().saveEventually();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Keeps fragments and titles in two lists that addFragment fills together, so position i gives
     * both the page and its tab title; setupViewPager adds all three before setAdapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
