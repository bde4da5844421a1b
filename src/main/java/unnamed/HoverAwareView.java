package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import io.flutter.view.AccessibilityBridge;

public final class HoverAwareView extends BaseView {
    public HoverHelper hoverDelegate;

    @Override
    public final boolean onHoverEvent(MotionEvent event) {
        HoverHelper hoverHelper = this.hoverDelegate;
        AccessibilityBridge bridge = hoverHelper == null ? null : hoverHelper.accessibilityBridge;
        // The accessibility bridge sees the hover first. The view's own handling runs only if
        // there is no bridge or it declines.
        if ((bridge != null && bridge.onAccessibilityHoverEvent(event, true)) || super.onHoverEvent(event)) {
            return true;
        }
        return false;
    }

    public HoverAwareView(Context context, int noun, int x, int y) {
        super(context, noun, x, y);
    }
}
