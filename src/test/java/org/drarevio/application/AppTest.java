package org.drarevio.application;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Each test: a phone with the permissions allowed and a SIM; afterwards Parse and the tables anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void setUpPhone() {
        Phones.grantPermissions();
        Phones.setSim(Phones.SIM);
    }

    /** Starts that screen as the system would, to be closed after the test. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** The main tabs, as the load or the instructions open them. */
    static MainActivity main() {
        return open(MainActivity.class, new Intent().putExtra("Number", "4"));
    }

    @After
    public void resetApp() throws Exception {
        for (ActivityController<?> screen : OPENED) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        OPENED.clear();
        ParseTestReset.reset();
        Field instance = DatabaseHandler.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
