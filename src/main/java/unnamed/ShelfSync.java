/*
 * Calls each widget provider's onUpdate directly, with the ids AppWidgetManager lists for that
 * provider class, so changed shelf preferences reach both the Shelf3 and the Shelf5 widgets
 * without waiting for a system update.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import dev.gallatro.egebookreader.Shelf3;
import dev.gallatro.egebookreader.Shelf5;

public abstract class ShelfSync {
    /** Refreshes every placed shelf widget of both sizes. */
    public static void update(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        new Shelf3().onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, Shelf3.class)));
        new Shelf5().onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, Shelf5.class)));
    }
}
