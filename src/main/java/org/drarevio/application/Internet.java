/*
 * Screen with two buttons, one opening the system settings and one retrying the connection. When a
 * Wi-Fi or mobile network is active, the retry goes to Login if no Parse user is signed in and on
 * into the app otherwise.
 */
package org.drarevio.application;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.parse.ParseUser;

public class Internet extends AppCompatActivity {

    Button Settings, tryAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        Settings = (Button) findViewById(R.id.settings);
        tryAgain = (Button) findViewById(R.id.try_again);
        Settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returning from settings does not recheck the network; the user has to tap try
                // again.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
            }
        });

        tryAgain.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                internetCheck();
            }});


    }

    /**
     * With no active network, or one that is neither Wi-Fi nor mobile, nothing happens and the
     * screen stays. Signed-in users go to BeginningActivity on Wi-Fi but to Loading, with a slide
     * animation, on mobile data. Each branch finishes this activity before starting the next one.
     */
    void internetCheck(){
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() ==ConnectivityManager.TYPE_WIFI) {
                if(ParseUser.getCurrentUser()==null){

                    Intent inty = new Intent(getApplicationContext(), Login.class);
                    finish();
                    startActivity(inty);
                }else{
                    Intent inty = new Intent(getApplicationContext(), BeginningActivity.class);
                    finish();
                    startActivity(inty);
                }

            }
            else if (activeNetwork.getType() ==ConnectivityManager.TYPE_MOBILE) {

                if(ParseUser.getCurrentUser()==null){

                    Intent inty = new Intent(getApplicationContext(), Login.class);
                    finish();
                    startActivity(inty);
                }else{
                    Intent inty = new Intent(getApplicationContext(), Loading.class);
                    finish();
                    startActivity(inty);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }


}
