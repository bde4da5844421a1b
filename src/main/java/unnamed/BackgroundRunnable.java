package unnamed;

import android.media.AudioRecord;

import dev.gallatro.egebookreader.MainActivity;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs one of two jobs, chosen by mode: 1 runs a task and answers its callback on the main thread,
 * 0 copies a recorder's raw 16-bit samples to a file while the activity is recording.
 */
public final class BackgroundRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Task2 task;
    public final MethodResult callback;
    public final String outputPath;
    public final AudioRecord recorder;

    public BackgroundRunnable(Task2 task, MainActivity activity, MethodResult callback, int mode) {
        this.mode = mode;
        this.task = task;
        this.activity = activity;
        this.callback = callback;
        this.outputPath = null;
        this.recorder = null;
    }

    /**
     * This constructor always selects mode 0.
     */
    public BackgroundRunnable(String outputPath, MainActivity activity, AudioRecord recorder) {
        this.mode = 0;
        this.outputPath = outputPath;
        this.activity = activity;
        this.recorder = recorder;
        this.task = null;
        this.callback = null;
    }

    @Override
    public final void run() {
        if (mode == 1) {
            Object result;
            try {
                result = task.run();
            } catch (Throwable e) {
                activity.runOnUiThread(() -> callback.error("error", e.getMessage(), null));
                return;
            }
            activity.runOnUiThread(() -> callback.success(result));
            return;
        }
        // The samples are written as read, little-endian like the PCM that decodeAudio writes.
        byte[] buffer = new byte[4096];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath))) {
            while (activity.recording) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0) out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
