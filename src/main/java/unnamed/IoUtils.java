package unnamed;

import dev.gallatro.egebookreader.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public abstract class IoUtils {
    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }

    public static void checkRangeEnd(int end, int size) {
        if (end > size) throw new IndexOutOfBoundsException("Range end " + end + " is past the size " + size);
    }

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * Sends a playback command to the Dart UI as a method with no arguments. Returns false when no
     * UI is running, so the caller can launch the app instead.
     */
    public static boolean handleAction(String action) {
        Logger bridge = MainActivity.bridge;
        if (bridge == null) return false;
        bridge.send(action, null);
        return true;
    }
}
