/*
 * Builds MainActivity's launch intent and the shelf widget's views. openIntent serves both launch
 * and every widget cover, so a tapped cover opens a book the same way a direct launch with that
 * book does. buildWidgetViews reads the "shelf" preferences, where a JSON list of books feeds the
 * covers and a published title with a pause flag feeds the reading bar. The reading bar's pause,
 * resume and stop buttons send broadcasts to Shelf3 or Shelf5, chosen by variant. range is a
 * separate helper that builds a list of consecutive Integers.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import dev.gallatro.egebookreader.MainActivity;
import dev.gallatro.egebookreader.R;
import dev.gallatro.egebookreader.Shelf3;
import dev.gallatro.egebookreader.Shelf5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {
    /** The Integers from, from + 1, ..., until - 1. */
    public static List<Integer> range(int from, int until) {
        // Math.max keeps the capacity at zero when until is at or below from, where the loop adds
        // nothing; for example, range(5, 2) gives an empty list rather than an exception for a
        // negative capacity.
        List<Integer> list = new ArrayList<>(Math.max(0, until - from));
        for (int i = from; i < until; i++) list.add(i);
        return list;
    }

    /** Starts MainActivity in a new task; with a book, as the open-book intent. */
    public static void launch(Context context, String book, boolean speak) {
        context.startActivity(openIntent(context, book, speak));
    }

    private static Intent openIntent(Context context, String book, boolean speak) {
        // NEW_TASK is required when startActivity is called from a context that is not an
        // activity.
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (book != null) {
            // Without a book the intent has no action and no extras, so speak is sent only
            // together with a book.
            intent.setAction("dev.example.bookreader.OPEN_BOOK").putExtra("book", book).putExtra("speak", speak);
        }
        return intent;
    }

    /**
     * The shelf widget: the first variant books' covers, each opening its book, and the reading
     * bar while a reading state is published.
     */
    public static RemoteViews buildWidgetViews(Context context, int variant) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shelf_widget);
        // Mode 0 is MODE_PRIVATE, and this one "shelf" file holds both the book list and the
        // reading state read further down.
        SharedPreferences preferences = context.getSharedPreferences("shelf", 0);
        JSONArray books;
        try {
            // A missing entry defaults to an empty list, and malformed JSON falls back to an empty
            // list too, so every cover slot is then hidden.
            books = new JSONArray(preferences.getString("books", "[]"));
        } catch (JSONException e) {
            books = new JSONArray();
        }
        int[] coverIds = CoverWidgetProvider.coverIds;
        for (int i = 0; i < coverIds.length; i++) {
            // Only the first variant slots can show a book: if coverIds holds five ids and variant
            // is 3, slots 3 and 4 are hidden however long the list is. optJSONObject gives null
            // past the list's end or for a non-object entry, which also hides the slot.
            JSONObject book = i < variant ? books.optJSONObject(i) : null;
            views.setViewVisibility(coverIds[i], book == null ? View.GONE : View.VISIBLE);
            if (book == null) continue;
            Bitmap cover = BitmapFactory.decodeFile(book.optString("cover"));
            // decodeFile gives null for a missing or undecodable file; the slot then stays visible
            // and clickable but keeps the layout's own image.
            if (cover != null) views.setImageViewBitmap(coverIds[i], cover);
            Intent open = openIntent(context, book.optString("book"), false);
            // The request code i keeps each slot's PendingIntent separate, because these intents
            // differ only in extras, and with one shared code FLAG_UPDATE_CURRENT would point
            // every slot at the last book.
            views.setOnClickPendingIntent(coverIds[i], PendingIntent.getActivity(context, i, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        String title = preferences.getString("readingTitle", null);
        // The bar shows only while a title is published; a removed title hides it.
        views.setViewVisibility(R.id.readingBar, title == null ? View.GONE : View.VISIBLE);
        if (title != null) {
            boolean paused = preferences.getBoolean("readingPaused", false);
            // Any variant other than 3 targets Shelf5.
            Class provider = variant == 3 ? Shelf3.class : Shelf5.class;
            // The button offers the opposite of the current state, so a paused reading shows
            // "resume" and sends the "resume" action.
            String command = paused ? "resume" : "pause";
            views.setTextViewText(R.id.readingTitle, title);
            views.setTextViewText(R.id.pauseButton, context.getString(paused ? R.string.resume : R.string.pause));
            // Hashing the command gives pause/resume and stop different request codes, and their
            // actions differ as well, so the two broadcasts stay separate PendingIntents.
            views.setOnClickPendingIntent(R.id.pauseButton, PendingIntent.getBroadcast(context, command.hashCode(),
                    new Intent(command).setClass(context, provider), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.stopButton, PendingIntent.getBroadcast(context, "stop".hashCode(),
                    new Intent("stop").setClass(context, provider), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return views;
    }
}
