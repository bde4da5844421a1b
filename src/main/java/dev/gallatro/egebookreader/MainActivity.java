/*
 * Connects the Android activity to the UI channel and carries input, file and recording results
 * across it. onCreate builds the channel and publishes it in the static bridge, and onDestroy
 * clears the bridge. Volume keys and open-book intents are sent as "key" and "open" messages.
 * Microphone audio is recorded on a worker thread. File-pick, save and permission results with
 * request codes 43, 42 and 44 complete whatever MethodResult is waiting in the matching pending
 * field. If that field is empty when the result arrives, the result is ignored.
 */
package dev.gallatro.egebookreader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AtomicHelper;
import unnamed.BackgroundRunnable;
import unnamed.BaseActivity;
import unnamed.ChannelHandler;
import unnamed.DecorLayoutListener;
import unnamed.EmptyItemList;
import unnamed.KeyValuePair;
import unnamed.ListUtils;
import unnamed.Logger;
import unnamed.MapUtils;
import unnamed.MethodResult;
import unnamed.PickedUriTask;
import unnamed.Task2;

public final class MainActivity extends BaseActivity {

    /**
     * Read into a local and null-checked before each send.
     */
    public Logger channel;
    public boolean volumeKeysEnabled;

    /**
     * Holds the running AudioRecord, or null when idle; startRecording shuts down any previous one
     * before it starts another.
     */
    public AudioRecord recorder;
    /**
     * startRecording clears this before joining the old recording thread; volatile makes the write
     * visible across threads.
     */
    public volatile boolean recording;
    /**
     * The worker started by startRecording; it is joined before its recorder is stopped and
     * released.
     */
    public Thread recordingThread;

    /**
     * Pair of a target path and a MethodResult, taken and cleared when request code 42 returns.
     */
    public KeyValuePair pendingSaveRequest;
    /**
     * Answered with the picked URI string, or with null, when request code 43 returns.
     */
    public MethodResult pendingPickCallback;
    /**
     * Pair of an output path and a MethodResult, taken and cleared when request code 44 returns.
     */
    public KeyValuePair pendingPermissionRequest;

    /**
     * Chooses between two edge exclusion zones and an empty list in updateGestureExclusion.
     */
    public boolean gestureExclusionEnabled;

    /**
     * Static so code outside the activity can reach the live channel; it is null after onDestroy.
     */
    public static Logger bridge;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one channel to the Dart UI. The static bridge lets the widgets and the reading
        // service reach a running UI.
        channel = new Logger();
        channel.handler = new ChannelHandler(this);
        bridge = channel;
    }

    @Override
    public final void onDestroy() {
        // With no UI running, widget and notification commands launch the app instead.
        bridge = null;
        super.onDestroy();
    }

    /**
     * Returns an ordered map only for the open-book action with a non-null "book" extra; any other
     * action or a missing book gives null. Example: book "a" with no "speak" extra gives {book=a,
     * speak=false}.
     */
    public static Map parseOpenIntent(Intent intent) {
        if (!AtomicHelper.areEqual(intent != null ? intent.getAction() : null, "dev.example.bookreader.OPEN_BOOK")) return null;
        String book = intent.getStringExtra("book");
        if (book == null) return null;
        KeyValuePair[] pairs = {new KeyValuePair("book", book), new KeyValuePair("speak", intent.getBooleanExtra("speak", false))};
        // Sized for the two entries; LinkedHashMap keeps "book" ahead of "speak".
        Map map = new LinkedHashMap<>(MapUtils.mapCapacity(2));
        for (KeyValuePair pair : pairs) map.put(pair.first, pair.second);
        return map;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Throws NullPointerException for a null event before any other work.
        event.getClass();
        // Volume up maps to -1 and volume down to 1. Any other key maps to 0 and
        // goes to the default handling, as do both volume keys while volumeKeysEnabled is false.
        int key = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? -1 : event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ? 1 : 0;
        if (key == 0 || !volumeKeysEnabled) return super.dispatchKeyEvent(event);
        // Only the first down press sends; key-up events and auto-repeats are still consumed, so
        // the volume does not change while paging.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            Logger channel = this.channel;
            if (channel != null) channel.send("key", key, null);
        }
        return true;
    }

    public final void updateGestureExclusion() {
        // setSystemGestureExclusionRects exists only from API 29, so older devices keep the
        // default gestures.
        if (Build.VERSION.SDK_INT < 29) return;

        View decorView = getWindow().getDecorView();
        decorView.getClass();
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2.0 the zones are 400 px tall and 64 px wide. With a 2000 px tall
        // decor view, top is 800 and bottom is 1200, so the zones are centred vertically on the
        // left and right edges.
        int zoneH = (int) (200 * density);
        int zoneW = (int) (32 * density);
        int top = (decorView.getHeight() - zoneH) / 2;
        int bottom = top + zoneH;
        List rects = gestureExclusionEnabled
                ? ListUtils.listOf(new Rect[]{new Rect(0, top, zoneW, bottom), new Rect(decorView.getWidth() - zoneW, top, decorView.getWidth(), bottom)})
                : EmptyItemList.INSTANCE;
        // Passing the empty list removes any zones set earlier.
        decorView.setSystemGestureExclusionRects(rects);
    }

    public final void runInBackground(MethodResult callback, Task2 task) {
        // Each call starts its own new thread rather than using a pool.
        new Thread(new BackgroundRunnable(task, this, callback, 1)).start();
    }

    public final boolean startRecording(String outputPath) {
        // A previous recorder is shut down in order: clear the fields, wait for its thread, then
        // stop and release it. This keeps the old thread from outliving the recorder it was given.
        AudioRecord old = recorder;
        if (old != null) {
            recorder = null;
            recording = false;
            Thread oldThread = recordingThread;
            if (oldThread != null) {
                try {
                    oldThread.join();
                } catch (InterruptedException e) {
                    // Rethrows the InterruptedException unchecked through sneakyThrow.
                    throw sneakyThrow(e);
                }
            }
            recordingThread = null;
            old.stop();
            old.release();
        }
        int sampleRate = 22050;
        // Mono 16-bit PCM at 22050 Hz uses 2 bytes per frame. A buffer of at least 22050 bytes
        // therefore holds at least 0.5 s of audio, even when the reported minimum is smaller.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), sampleRate);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Any state but STATE_INITIALIZED releases the recorder and returns false, with no
        // recording left running.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return false;
        }
        // The fields and the recording flag are set before the worker starts, so the worker never
        // sees a stale state.
        recorder = audioRecord;
        recording = true;
        audioRecord.startRecording();
        Thread thread = new Thread(new BackgroundRunnable(outputPath, this, audioRecord));
        thread.start();
        recordingThread = thread;
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 43) {
            // The callback is cleared before it is answered, so a repeated result for code 43
            // finds null and returns.
            MethodResult callback = pendingPickCallback;
            if (callback == null) return;
            pendingPickCallback = null;
            Uri uri = data != null ? data.getData() : null;
            if (resultCode == RESULT_OK && uri != null) {
                // Masking keeps only the read and write grant bits, which are
                // persisted so the URI stays usable after a restart. A cancelled or empty pick
                // answers null.
                getContentResolver().takePersistableUriPermission(uri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                callback.success(uri.toString());
            } else {
                callback.success(null);
            }
        } else if (requestCode == 42) {
            KeyValuePair request = pendingSaveRequest;
            if (request == null) return;
            String path = (String) request.first;
            MethodResult callback = (MethodResult) request.second;
            pendingSaveRequest = null;
            Uri uri = data != null ? data.getData() : null;
            if (resultCode == RESULT_OK && uri != null) {
                // Hands the URI, path and callback to a PickedUriTask on a new thread, so its work
                // runs off the main thread. A cancelled save answers false.
                new Thread(new PickedUriTask(this, uri, path, callback)).start();
            } else {
                callback.success(false);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Throws NullPointerException for a null intent.
        intent.getClass();
        super.onNewIntent(intent);
        // Only an open-book intent is forwarded; other intents, such as the notification's plain
        // open intent, send nothing.
        Map book = parseOpenIntent(intent);
        if (book != null) {
            Logger channel = this.channel;
            if (channel != null) channel.send("open", book, null);
        }
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // updateGestureExclusion uses the decor view's width and height, which are only known
        // after layout, so a listener on layout changes is attached here.
        getWindow().getDecorView().addOnLayoutChangeListener(new DecorLayoutListener(this));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both arrays are null-checked before use.
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 44) return;
        KeyValuePair request = pendingPermissionRequest;
        if (request == null) return;
        String path = (String) request.first;
        MethodResult callback = (MethodResult) request.second;
        // The pending request is cleared before the callback runs, so the permission result is
        // answered at most once.
        pendingPermissionRequest = null;
        // An empty grantResults counts as denied, and startRecording runs
        // only when the permission is granted.
        callback.success(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && startRecording(path));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
