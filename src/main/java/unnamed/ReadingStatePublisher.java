package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class ReadingStatePublisher {
    /** Keeps the reading state for the widgets; a null title clears it. */
    public static void publish(Context context, String title, boolean paused) {
        SharedPreferences.Editor editor = context.getSharedPreferences("shelf", 0).edit();
        if (title == null) {
            editor.remove("readingTitle").remove("readingPaused");
        } else {
            editor.putString("readingTitle", title).putBoolean("readingPaused", paused);
        }
        editor.apply();
        ShelfSync.update(context);
    }
}
