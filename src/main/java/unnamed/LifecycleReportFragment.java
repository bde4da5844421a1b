package unnamed;

import android.app.Application;
import android.app.Fragment;

/**
 * Attached to each activity below API 29 to report its lifecycle to the process's listener.
 */
public final class LifecycleReportFragment extends Fragment {
    public Application.ActivityLifecycleCallbacks processListener;
}
