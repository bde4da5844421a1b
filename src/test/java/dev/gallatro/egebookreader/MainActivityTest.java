/*
 * Drives MainActivity under Robolectric through the method channel it shares as
 * MainActivity.bridge. Each test starts the activity, plays the UI side with Answer.call and reads
 * the reply from the returned Answer, or collects outgoing calls with Answer.listen. The activity
 * must be started before any call, since the bridge is in place only after setup and is cleared
 * again on destroy. The tests cover launch intents, volume keys, window settings, power state,
 * opening URLs, the folder picker, microphone recording with its permission request, and the shelf
 * widget store.
 */
package dev.gallatro.egebookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import unnamed.ChannelCall;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The book extra is added only for a non-null name, so openBook(null) gives an intent that
     * carries speak but no book.
     */
    static Intent openBook(String book) {
        Intent intent = new Intent("dev.example.bookreader.OPEN_BOOK").putExtra("speak", true);
        return book == null ? intent : intent.putExtra("book", book);
    }

    /**
     * setup() runs create, start and resume, so the returned activity has already joined the
     * channel.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * ShadowAudioRecord's source is static, so it is cleared after each test to keep one test's
     * fake microphone out of the next.
     */
    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void startJoinsTheChannelAndDestroyClearsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Once the activity is up, its channel field and the static bridge are the same object;
        // destroy sets the bridge back to null.
        assertSame(controller.get().channel, MainActivity.bridge);
        // maker answers manufacturer, brand and model joined by single spaces; an unknown method
        // answers notImplemented instead of failing.
        assertEquals(Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL, Answer.call("maker", null).value);
        assertTrue(Answer.call("noSuchMethod", null).notImplemented);
        controller.destroy();
        assertNull(MainActivity.bridge);
    }

    @Test
    public void takeOpenAnswersTheLaunchBookOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class, openBook("a.epub")).setup();
        // The launch book is handed out once: the first takeOpen gets the map, the second gets
        // null, and an intent with speak but no book also gives null.
        assertEquals("{book=a.epub, speak=true}", String.valueOf(Answer.call("takeOpen", null).value));
        assertNull(Answer.call("takeOpen", null).value);
        Robolectric.buildActivity(MainActivity.class, openBook(null)).setup();
        assertNull(Answer.call("takeOpen", null).value);
    }

    @Test
    public void anOpenBookIntentWhileRunningIsSentToTheUi() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // listen collects, in order, each call the activity sends to the UI.
        List<ChannelCall> calls = Answer.listen();
        // A new intent to a running activity is pushed as an open call carrying the same map that
        // takeOpen would return.
        controller.newIntent(openBook("b.epub"));
        assertEquals("open", calls.get(0).method);
        assertEquals("{book=b.epub, speak=true}", String.valueOf(calls.get(0).arguments));
    }

    @Test
    public void volumeKeysAreSentOncePerPressOnlyWhileEnabled() throws Exception {
        MainActivity activity = start();
        List<ChannelCall> calls = Answer.listen();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Before setEnabled the key is left alone, so nothing is sent.
        activity.dispatchKeyEvent(up);
        assertTrue(calls.isEmpty());

        Answer.call("setEnabled", true);
        assertTrue(activity.dispatchKeyEvent(up));
        // The repeat of a held key and the release are consumed but not sent, so only two calls
        // arrive: volume up as -1 and volume down as 1.
        assertTrue(activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(up, 1L, 1)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(2, calls.size());
        assertEquals("key", calls.get(0).method);
        assertEquals(-1, calls.get(0).arguments);
        assertEquals(1, calls.get(1).arguments);

        // After disabling, keys go unsent again.
        Answer.call("setEnabled", false);
        activity.dispatchKeyEvent(up);
        assertEquals(2, calls.size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void setReadingKeepsTheScreenOnAndExcludesTheEdges() throws Exception {
        MainActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        Answer.call("setReading", true);
        // Bit 128 of the window flags is FLAG_KEEP_SCREEN_ON.
        assertTrue((activity.getWindow().getAttributes().flags & 128) != 0);
        // Density 2: strips 64px wide and 400px tall, centred vertically.
        decor.layout(0, 0, 600, 1000);
        // On a 600 by 1000 layout the centre is 500, so each strip runs from 300 to 700; the right
        // strip starts at 600 - 64 = 536.
        assertEquals(Arrays.asList(new Rect(0, 300, 64, 700), new Rect(536, 300, 600, 700)), decor.getSystemGestureExclusionRects());
        // Laying out again at 1200 tall moves the strips to the new centre of 600, giving 400 to
        // 800, so they follow the current size.
        decor.layout(0, 0, 600, 1200);
        assertEquals(new Rect(0, 400, 64, 800), decor.getSystemGestureExclusionRects().get(0));

        // Turning reading off clears the flag and removes every exclusion strip.
        Answer.call("setReading", false);
        assertEquals(0, activity.getWindow().getAttributes().flags & 128);
        assertTrue(decor.getSystemGestureExclusionRects().isEmpty());
    }

    @Test
    public void setBrightnessOverridesTheWindowOrFollowsTheSystem() throws Exception {
        MainActivity activity = start();
        // A value in range is written to the window's screenBrightness as given.
        Answer.call("setBrightness", 0.25);
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // A negative value becomes -1, the window setting that follows the system brightness.
        Answer.call("setBrightness", -3);
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void thermalAndShouldRestFollowThePowerManager() throws Exception {
        MainActivity activity = start();
        PowerManager power = activity.getSystemService(PowerManager.class);
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_LIGHT);
        // thermal answers the PowerManager status as its integer; THERMAL_STATUS_LIGHT is 1.
        assertEquals(1, Answer.call("thermal", null).value);
        // shouldRest is false at the light level and turns true either in power save mode or, with
        // power save off, at the moderate thermal level.
        assertEquals(false, Answer.call("shouldRest", null).value);
        shadowOf(power).setIsPowerSaveMode(true);
        assertEquals(true, Answer.call("shouldRest", null).value);
        shadowOf(power).setIsPowerSaveMode(false);
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE);
        assertEquals(true, Answer.call("shouldRest", null).value);
    }

    @Test
    public void openUrlStartsAViewOrAnswersFalse() throws Exception {
        MainActivity activity = start();
        // Without activity checking, the view intent is started and openUrl answers true.
        assertEquals(true, Answer.call("openUrl", "https://example.org/book").value);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/book"), view.getData());
        // checkActivities(true) makes Robolectric refuse intents that no installed activity
        // handles, so the same URL now answers false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, Answer.call("openUrl", "https://example.org/book").value);
    }

    @Test
    public void pickFolderAnswersThePersistedTree() throws Exception {
        MainActivity activity = start();
        Uri tree = Uri.parse("content://docs/tree/books");
        // pickFolder waits for the picker, which it opens with request code 43; its Answer is not
        // done until the result arrives.
        Answer picked = Answer.call("pickFolder", null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(43, request.requestCode);
        assertFalse(picked.done);
        // Flags 3 | 64 are the read, write and persistable grant flags; with them the tree is
        // persisted and its string becomes the answer.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree).addFlags(3 | 64));
        assertEquals(tree.toString(), picked.value);
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // A cancelled pick completes with a null value.
        Answer cancelled = Answer.call("pickFolder", null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.done);
        assertNull(cancelled.value);
        // A result for code 43 with no pick waiting is ignored without throwing.
        activity.onActivityResult(43, Activity.RESULT_OK, new Intent().setData(tree));
    }

    @Test
    public void recordingWritesTheSamplesUntilStopped() throws Exception {
        MainActivity activity = start();
        // Fake microphone that fills every read with the byte 7.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                Arrays.fill(buffer, offset, offset + size, (byte) 7);
                return size;
            }
        });
        // The permission is granted up front, so startRecording answers true at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File out = new File(activity.getCacheDir(), "voice.pcm");
        assertEquals(true, Answer.call("startRecording", out.getPath()).value);
        while (out.length() == 0) Thread.sleep(10);
        // stopRecording clears both the recorder and its thread; a second stop with nothing
        // running still completes.
        assertTrue(Answer.call("stopRecording", null).done);
        assertNull(activity.recorder);
        assertFalse(activity.recordingThread != null);
        byte[] samples = Files.readAllBytes(out.toPath());
        assertTrue(samples.length > 0);
        assertEquals(7, samples[samples.length - 1]);
        assertTrue(Answer.call("stopRecording", null).done);
    }

    /** Answers the permission dialog as the system does. */
    static void answerPermission(MainActivity activity, int... results) {
        // Sends the result through the activity-result path that Robolectric uses for permission
        // requests, with code 44 and RECORD_AUDIO as the only name; results holds one code per
        // name, and passing none gives an empty answer.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 44, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void recordingAsksForThePermissionFirst() throws Exception {
        MainActivity activity = start();
        File out = new File(activity.getCacheDir(), "voice.pcm");
        // Without the permission, startRecording requests it with code 44 and its Answer stays
        // pending until the result comes.
        Answer denied = Answer.call("startRecording", out.getPath());
        assertEquals(44, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(denied.done);
        // -1 is PERMISSION_DENIED, so the answer is false; an empty result list also answers
        // false.
        answerPermission(activity, -1);
        assertEquals(false, denied.value);
        Answer empty = Answer.call("startRecording", out.getPath());
        answerPermission(activity);
        assertEquals(false, empty.value);

        // Grant code 0 succeeds here together with the app actually holding the permission;
        // recording then starts and the flag stays set until stopRecording.
        Answer granted = Answer.call("startRecording", out.getPath());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answerPermission(activity, 0);
        assertEquals(true, granted.value);
        assertTrue(activity.recording);
        Answer.call("stopRecording", null);
        assertFalse(activity.recording);
    }

    @Test
    public void shelfStoresTheBooksAndRefreshesPlacedWidgets() throws Exception {
        MainActivity activity = start();
        // A placed Shelf3 widget gives the shelf call something to redraw.
        int widget = shadowOf(AppWidgetManager.getInstance(activity)).createWidget(Shelf3.class, R.layout.shelf_widget);
        String books = "[{\"book\":\"a.epub\",\"cover\":\"\"}]";
        // shelf stores the JSON string unchanged under books in the shelf preferences and redraws
        // the placed widgets.
        Answer.call("shelf", books);
        assertEquals(books, activity.getSharedPreferences("shelf", 0).getString("books", null));
        View view = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widget);
        // With one book, only the first cover slot is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.cover0).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.cover1).getVisibility());
    }
}
