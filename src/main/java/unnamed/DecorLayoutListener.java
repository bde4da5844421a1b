package unnamed;

import android.view.View;

import dev.gallatro.egebookreader.MainActivity;

/**
 * Recomputes the gesture exclusion strips whenever the decor view is laid out again.
 */
public final class DecorLayoutListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;

    public DecorLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        activity.updateGestureExclusion();
    }
}
