package unnamed;

/**
 * Stand-in for the Flutter engine's callback that learns whether the Dart UI handled a key.
 */
public interface KeyEventCallback {
    void onHandled(boolean handled);
}
