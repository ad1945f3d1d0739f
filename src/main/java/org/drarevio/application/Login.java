/*
 * Collects a 10-character phone number, an optional referral code and a country, then opens
 * VerificationLogin with the number and the country's dialing code. The country ISO starts from
 * the device default and is replaced whenever the spinner reports a non-null selection. The
 * referral choice is stored in PrefManager before the next screen opens.
 */
package org.drarevio.application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvemex.sendotp.library.PhoneNumberUtils;
import com.lanvemex.sendotp.library.internal.Iso2Phone;

import java.util.Locale;

@SuppressLint("NewApi")
public class Login extends AppCompatActivity implements View.OnClickListener {
    EditText mUsername;
    protected Button mLoginButton;
    private String mCountryIso;
    public static final String INTENT_COUNTRY_CODE = "code";
    public static final String INTENT_PHONENUMBER = "phonenumber";
    PrefManager pref;
    EditText referCode;
    /**
     * Permits every operation on the thread it is applied to, including network and disk work on
     * the main thread.
     */
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
            .permitAll().build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        pref = new PrefManager(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.status));
        }
        StrictMode.setThreadPolicy(policy);
        pref = new PrefManager(getApplicationContext());
        // Any session stored in PrefManager is wiped each time this screen is created.
        pref.clearSession();
        mUsername = (EditText) findViewById(R.id.number_Up);
        referCode = (EditText) findViewById(R.id.refferCode);
        mLoginButton = (Button) findViewById(R.id.signUp);
        mLoginButton.setOnClickListener(this);

        mCountryIso = PhoneNumberUtils.getDefaultCountryIso(this);
        // Builds the country's name in the device language from the ISO code so the spinner can be
        // preselected.
        String defaultCountryName = new Locale("", mCountryIso).getDisplayName();
        CountrySpinner countrySpinner = (CountrySpinner) findViewById(R.id.spinner);
        if (defaultCountryName == null) {
            countrySpinner.init("Select Country");
        } else {
            countrySpinner.init(defaultCountryName);
        }
        countrySpinner.addCountryIsoSelectedListener(new CountrySpinner.CountryIsoSelectedListener() {
            @Override
            public void onCountryIsoSelected(String countryIso) {
                // Null selections are ignored, so the previous ISO, whether the default or one
                // chosen earlier, is kept.
                if (countryIso != null) {
                    mCountryIso = countryIso;
                }
            }
        });
    }

    private void openActivity(String phoneNumber) {
        Intent intent = new Intent(this, VerificationLogin.class);
        intent.putExtra(INTENT_PHONENUMBER, phoneNumber);
        // The ISO code is converted to a phone dialing code when the next screen is opened.
        intent.putExtra(INTENT_COUNTRY_CODE, Iso2Phone.getPhone(mCountryIso));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View v) {

        // Requires exactly 10 characters in the untrimmed text; the trimmed text is what is passed
        // on.
        if (mUsername.getText().toString().length() == 10) {
            if (referCode.getText().length() == 0) {
                pref.isRefferCode(false);

            } else {
                pref.isRefferCode(true);
                // Stored trimmed and upper-cased, e.g. " ab12 " becomes "AB12".
                pref.setRefferCode(referCode.getText().toString().trim().toUpperCase());
            }
            openActivity(mUsername.getText().toString().trim());
        } else {
            Toast.makeText(getApplicationContext(),
                    "Please Enter a Valid Number", Toast.LENGTH_SHORT).show();
        }
    }
}
