/*
 * Counts started activities and passes resume reports on to the ProcessLifecycle it shares with
 * ActivityTracker. ActivityTracker gives each activity its own instance in onActivityPreCreated.
 * Once ON_STOP has been sent, the next activity to start sends ON_START to the registry.
 */
package unnamed;

import android.app.Activity;

public final class ActivityStartTracker extends LifecycleCallbacksBase {
    final ProcessLifecycle processLifecycle;

    public ActivityStartTracker(ProcessLifecycle processLifecycle) {
        this.processLifecycle = processLifecycle;
    }

    @Override // unnamed.LifecycleCallbacksBase, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostResumed(Activity activity) {
        activity.getClass();
        this.processLifecycle.activityResumed();
    }

    @Override // unnamed.LifecycleCallbacksBase, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostStarted(Activity activity) {
        activity.getClass();
        ProcessLifecycle processLifecycle = this.processLifecycle;
        // The count is raised before the test, so 1 means no activity was started and now one is.
        // Clearing stopSent keeps a later first start from sending ON_START again before another
        // ON_STOP.
        int started = processLifecycle.startedCounter + 1;
        processLifecycle.startedCounter = started;
        if (started == 1 && processLifecycle.stopSent) {
            processLifecycle.registry.handleLifecycleEvent(LifecycleEvent.ON_START);
            processLifecycle.stopSent = false;
        }
    }
}
