package org.drarevio.application;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Each test: a phone with the permissions allowed and a SIM; afterwards Parse and the tables anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void setUpPhone() {
        Phones.grantPermissions();
        Phones.setSim(Phones.SIM);
    }

    @After
    public void resetApp() throws Exception {
        ParseTestReset.reset();
        Field instance = DatabaseHandler.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
