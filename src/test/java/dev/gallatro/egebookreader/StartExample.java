package dev.gallatro.egebookreader;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app under Robolectric, plays the Dart UI's part and prints what comes
 * back. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Intent open = new Intent("dev.example.bookreader.OPEN_BOOK").putExtra("book", "books/alice.epub").putExtra("speak", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        MainActivity.bridge.dartSide = (call, result) -> System.out.println("Dart UI got: " + call.method + " " + call.arguments);
        for (String method : new String[]{"takeOpen", "maker", "thermal"}) {
            System.out.println(method + " -> " + Answer.call(method, null).value);
        }
        Answer.call("setEnabled", true);
        System.out.println("volume down consumed: " + activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }
}
