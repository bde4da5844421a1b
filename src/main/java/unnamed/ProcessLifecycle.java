/*
 * attach records ON_CREATE and registers an ActivityTracker with the application. From then on,
 * activityResumed and delayedPauseRunnable move the Registry's current event between ON_RESUME,
 * ON_PAUSE and ON_STOP. pauseSent and stopSent both start true, so the first resumed activity
 * reports ON_RESUME. A pending pause is cancelled through a handler on the main looper.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The whole process's lifecycle, from the count of started and resumed activities. The pause is
 * sent 700 ms after the last activity pauses, so a configuration change sends nothing.
 */
public final class ProcessLifecycle {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final Registry registry = new Registry();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Application.ActivityLifecycleCallbacks initializationListener = new ActivityStartTracker(this);
    public final Runnable delayedPauseRunnable = () -> {
        // If no activity has resumed by the time the delay ends, the pause is real and gets
        // reported.
        if (resumedCounter == 0) {
            pauseSent = true;
            registry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
        }
        // ON_STOP follows only a reported pause, and only while no activity is started.
        if (startedCounter == 0 && pauseSent) {
            registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
            stopSent = true;
        }
    };

    /** Keeps the process's current lifecycle event. */
    public static final class Registry {
        public LifecycleEvent current;

        public void handleLifecycleEvent(LifecycleEvent event) {
            current = event;
        }
    }

    public void activityResumed() {
        resumedCounter++;
        // Only the step from zero to one resumed activity matters; any later resume just raises
        // the count.
        if (resumedCounter != 1) return;
        // If the pause was already reported, the process resumes. Otherwise no pause went out, and
        // removing the delayed runnable keeps a short pause and resume from reporting anything.
        if (pauseSent) {
            registry.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
            pauseSent = false;
        } else {
            handler.removeCallbacks(delayedPauseRunnable);
        }
    }

    public void attach(Context context) {
        registry.handleLifecycleEvent(LifecycleEvent.ON_CREATE);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityTracker(this));
    }
}
