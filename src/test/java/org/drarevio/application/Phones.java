package org.drarevio.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Test helpers: this phone's SIM, users on the running Parse server, and its recorded pushes. */
final class Phones {
    static final String SIM = "89910000000000000001";
    private static final Random RANDOM = new Random();

    /** The host's part: what the user allows (the normal permissions: TestParseApplication). */
    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The activity the app starts next, waiting for it up to the given time. */
    static Intent nextStarted(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return next;
    }

    /** A fresh number, so runs against the same server don't meet. */
    static String newNumber() {
        return "9" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    static void setSim(String serial) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimSerialNumber(serial);
    }

    /** Another phone's user, as the app would have signed it up; this phone is left signed out. */
    static ParseUser otherUser(String number) throws Exception {
        ParseUser user = signIn(number);
        ParseUser.logOut();
        return user;
    }

    /** This phone signed in as a new user of that number, on this SIM, with the app's version. */
    static ParseUser signIn(String number) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(number);
        user.setPassword(number);
        user.put("simserialnumber", SIM);
        user.put("login", 1);
        user.put("online", true);
        user.signUp();
        new PrefManager(RuntimeEnvironment.getApplication()).setVersion(2);
        return user;
    }

    /** Polls until the call gives a non-null, non-false answer, running the main looper meanwhile. */
    static <T> T waitFor(Callable<T> call, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            T answer = call.call();
            if ((answer != null && !Boolean.FALSE.equals(answer)) || System.currentTimeMillis() > end) {
                return answer;
            }
            Thread.sleep(50);
        }
    }

    /** A GET of the Parse REST API with the master key, as the server's owner reads it. */
    static JSONObject server(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "drarevio");
        c.setRequestProperty("X-Parse-Master-Key", "drarevio-master");
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The user of that number as the server holds it, or null. */
    static JSONObject serverUser(String number) throws Exception {
        JSONArray found = server("users?where=" + URLEncoder.encode("{\"username\":\"" + number + "\"}", "UTF-8"))
                .getJSONArray("results");
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    /** A GET of the backend stand-in. */
    static JSONObject backend(String path) throws Exception {
        try (InputStream in = new URL("http://backend.example/" + path).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** A form POST to the backend stand-in, as another phone of the app sends it. */
    static void post(String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        c.getInputStream().close();
    }

    /** The data of the pushes the server recorded for that number's channel, newest first. */
    static List<JSONObject> pushesTo(String number) throws Exception {
        JSONArray all = server("classes/_PushStatus?order=-createdAt&limit=1000").getJSONArray("results");
        List<JSONObject> to = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("query").contains("\"" + number + "\"")) {
                to.add(new JSONObject(all.getJSONObject(i).getString("payload")));
            }
        }
        return to;
    }

    /** The newest push of that kind ("all") to that number, waited for. */
    static JSONObject pushTo(final String number, final String kind) throws Exception {
        return waitFor(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                for (JSONObject push : pushesTo(number)) {
                    if (kind.equals(push.optString("all"))) {
                        return push;
                    }
                }
                return null;
            }
        }, 5000);
    }

    /** This phone now belongs to the user of that number: signed in, with tables of its own. */
    static void become(String number) throws Exception {
        ParseUser.logOut();
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).deleteEverything();
        ParseUser.logIn(number, number);
    }

    /** The host's part: hands a push to the app as Parse's push service would, a moment later. */
    static void deliver(JSONObject data) {
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        ShadowLooper.idleMainLooper();
    }

    /** The phone's part: the SMS the code service sent to that number. */
    static JSONArray inbox(String number) throws Exception {
        try (InputStream in = new URL("http://localhost/otp/inbox?number=" + number).openStream()) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The code of the first SMS after the given count, waited for. */
    static String readCode(final String number, final int seen) throws Exception {
        return waitFor(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONArray sms = inbox(number);
                return sms.length() > seen ? sms.getJSONObject(seen).getString("body").replaceAll("[^0-9]", "") : null;
            }
        }, 10000);
    }
}
