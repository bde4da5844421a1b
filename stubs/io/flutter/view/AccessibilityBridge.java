package io.flutter.view;

import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Stand-in for the Flutter engine's accessibility bridge. The engine's semantics tree is not part
 * of this project: a hover is consumed while the system's touch exploration is on, else declined.
 */
public final class AccessibilityBridge {
    public final AccessibilityManager accessibilityManager;

    public AccessibilityBridge(AccessibilityManager accessibilityManager) {
        this.accessibilityManager = accessibilityManager;
    }

    public boolean onAccessibilityHoverEvent(MotionEvent event, boolean ignorePlatformViews) {
        return accessibilityManager.isTouchExplorationEnabled();
    }
}
