package unnamed;

import io.flutter.view.AccessibilityBridge;

/**
 * Stand-in for the Flutter engine's holder of the view's accessibility bridge.
 */
public final class HoverHelper {
    public AccessibilityBridge accessibilityBridge;
}
