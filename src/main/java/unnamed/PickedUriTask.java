/*
 * Only the callback carries the outcome: any exception while opening either stream, copying or
 * closing is reported as an error with its message, and otherwise true is reported, always on the
 * UI thread. The copy runs through IoUtils.copy with an 8192-byte buffer.
 */
package unnamed;

import android.net.Uri;

import dev.gallatro.egebookreader.MainActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a saved file into the document that the user picked, then answers true on the main thread.
 */
public final class PickedUriTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final String path;
    public final MethodResult callback;

    public PickedUriTask(MainActivity activity, Uri uri, String path, MethodResult callback) {
        this.activity = activity;
        this.uri = uri;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Both streams are in one try-with-resources, so both are closed before either answer is
        // sent, and a failure to close also counts as an error.
        try (InputStream in = new FileInputStream(path);
             OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            IoUtils.copy(in, out, 8192);
        } catch (Exception e) {
            activity.runOnUiThread(() -> callback.error("error", e.getMessage(), null));
            // Returning here keeps a failed copy from reporting success as well.
            return;
        }
        activity.runOnUiThread(() -> callback.success(true));
    }
}
