/*
 * Runs the code check for one phone number. onCreate asks the code server to send a code, and the
 * verify button posts the typed code. A successful verify calls signIn, which logs in to Parse
 * with the number as both username and password and signs up when no such user exists. signedIn
 * then updates the user record and local settings and opens Loading. Every request goes through
 * one Volley queue, created on first use.
 */
package org.drarevio.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a one-time code to the number Login was given, checks the code typed, then logs in or signs
 * up the Parse user of that number and goes on to Loading.
 */
public class VerificationLogin extends AppCompatActivity {
    /**
     * Both values come from the extras Login sets. Neither is checked for null.
     */
    String phoneNumber, countryCode;
    EditText code;
    PrefManager pref;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_login);
        pref = new PrefManager(getApplicationContext());
        phoneNumber = getIntent().getStringExtra(Login.INTENT_PHONENUMBER);
        countryCode = getIntent().getStringExtra(Login.INTENT_COUNTRY_CODE);
        ((TextView) findViewById(R.id.number)).setText(getString(R.string.enter_code) + " " + phoneNumber);
        code = (EditText) findViewById(R.id.code);
        findViewById(R.id.verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a success response leads to signIn. Any error response goes to the shared
                // error toast instead.
                codeRequest("verify", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        signIn();
                    }
                });
            }
        });
        // The "send" request carries the code field too. It is still empty at this point, so an
        // empty code is sent.
        codeRequest("send", null);
    }

    /** Asks the code service to send or verify; any refusal is shown as a wrong code. */
    void codeRequest(String action, Response.Listener<String> onSuccess) {
        // The action name is appended directly to the base URL, so the resource must end where
        // "send" or "verify" can follow.
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.otp_server_url) + action,
                onSuccess, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure, including a network error or a failed "send", shows the
                // wrong-code message.
                Toast.makeText(getApplicationContext(), R.string.wrong_code, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body, so the code is read at send
                // time and trimmed of surrounding spaces.
                Map<String, String> params = new HashMap<String, String>();
                params.put("number", phoneNumber);
                // String.valueOf turns a null country code into the text "null".
                params.put("country", String.valueOf(countryCode));
                params.put("code", code.getText().toString().trim());
                return params;
            }
        };
        // The queue is created once and reused by later requests from this screen.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /** The code was right: log in as the number, or sign it up the first time. */
    void signIn() {
        // The phone number serves as both username and password.
        ParseUser.logInInBackground(phoneNumber, phoneNumber, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    signedIn(user);
                } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    final ParseUser newUser = new ParseUser();
                    newUser.setUsername(phoneNumber);
                    newUser.setPassword(phoneNumber);
                    newUser.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                signedIn(newUser);
                            } else {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void signedIn(ParseUser user) {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // These fields are saved in the background. A failed save is not reported, and the screen
        // moves on regardless.
        user.put("simserialnumber", telephony.getSimSerialNumber());
        user.put("login", 1);
        user.put("online", true);
        user.saveInBackground();
        // Version 2 marks a completed sign-in. clearSession removes it again.
        pref.setVersion(2);
        pref.setcurrentnumber(phoneNumber);
        Intent loading = new Intent(getApplicationContext(), Loading.class);
        // Loading receives the number under "key". The tests start Loading the same way.
        loading.putExtra("key", phoneNumber);
        startActivity(loading);
        finish();
    }
}
