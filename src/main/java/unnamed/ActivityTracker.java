/*
 * Keeps the counters of one shared ProcessLifecycle in step with activity callbacks, together with
 * the ActivityStartTracker it registers on each activity before that activity is created.
 * ActivityStartTracker raises the started count and reports resumes, and this class lowers the
 * resumed and started counts. When the resumed count reaches zero, a delayed runnable is posted on
 * the lifecycle's handler. When the started count reaches zero after a pause was sent, ON_STOP
 * goes to the registry. Below API level 29, each new activity's report fragment also receives the
 * process initialization listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

public final class ActivityTracker extends LifecycleCallbacksBase {
    final ProcessLifecycle processLifecycle;

    public ActivityTracker(ProcessLifecycle processLifecycle) {
        this.processLifecycle = processLifecycle;
    }

    @Override // unnamed.LifecycleCallbacksBase, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        // The fragment with this tag is expected to be present already, since getClass throws on
        // null and the cast needs a LifecycleReportFragment.
        if (Build.VERSION.SDK_INT < 29) {
            Fragment fragment = activity.getFragmentManager()
                    .findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");
            fragment.getClass();
            ((LifecycleReportFragment) fragment).processListener = this.processLifecycle.initializationListener;
        }
    }

    @Override // unnamed.LifecycleCallbacksBase, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        activity.getClass();
        ProcessLifecycle processLifecycle = this.processLifecycle;
        int resumed = processLifecycle.resumedCounter - 1;
        processLifecycle.resumedCounter = resumed;
        // The pause is not sent at once: delayedPauseRunnable runs on the handler 700 milliseconds
        // after the last resumed activity pauses.
        if (resumed == 0) {
            Handler handler = processLifecycle.handler;
            handler.getClass();
            handler.postDelayed(processLifecycle.delayedPauseRunnable, 700L);
        }
    }

    @Override // unnamed.LifecycleCallbacksBase, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPreCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        ActivityLifecycleHelper.registerCallbacks(activity, new ActivityStartTracker(this.processLifecycle));
    }

    @Override // unnamed.LifecycleCallbacksBase, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        activity.getClass();
        ProcessLifecycle processLifecycle = this.processLifecycle;
        int started = processLifecycle.startedCounter - 1;
        processLifecycle.startedCounter = started;
        // ON_STOP is sent only when the last started activity stops and pauseSent is already true.
        // Setting stopSent lets the next first start send ON_START again.
        if (started == 0 && processLifecycle.pauseSent) {
            processLifecycle.registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
            processLifecycle.stopSent = true;
        }
    }
}
