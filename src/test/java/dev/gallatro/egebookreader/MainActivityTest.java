package dev.gallatro.egebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startJoinsTheChannelAndDestroyClearsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(controller.get().eventListener, MainActivity.bridge);
        assertEquals(Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL, Answer.call("maker", null).value);
        assertTrue(Answer.call("noSuchMethod", null).notImplemented);
        controller.destroy();
        assertNull(MainActivity.bridge);
    }
}
