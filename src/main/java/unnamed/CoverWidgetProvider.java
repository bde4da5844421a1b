/*
 * Base class for home-screen widgets that differ only by an int variant. Broadcasts with the
 * action resume, stop or pause are handled here and do not reach AppWidgetProvider's dispatch.
 * Other broadcasts go through that dispatch, which calls onUpdate. Each update builds one
 * RemoteViews for the variant and applies it to every widget ID given.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import dev.gallatro.egebookreader.R;

public abstract class CoverWidgetProvider extends AppWidgetProvider {
    public static final int[] coverIds = {R.id.cover0, R.id.cover1, R.id.cover2, R.id.cover3, R.id.cover4};
    public final int variant;

    public CoverWidgetProvider(int variant) {
        this.variant = variant;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        String action = intent.getAction();
        if (action != null && (action.equals("resume") || action.equals("stop") || action.equals("pause"))) {
            // When IoUtils.handleAction returns false for the action, AppUtils.launch is called
            // instead. Either way the broadcast ends here.
            if (!IoUtils.handleAction(action)) {
                AppUtils.launch(context, null, false);
            }
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.getClass();
        appWidgetManager.getClass();
        appWidgetIds.getClass();
        // A single RemoteViews is built once and applied to every widget ID in the call.
        RemoteViews widget = AppUtils.buildWidgetViews(context, this.variant);
        for (int i : appWidgetIds) {
            appWidgetManager.updateAppWidget(i, widget);
        }
    }
}
