package unnamed;

/**
 * Stand-in for the Flutter engine's method channel between MainActivity and the Dart UI. The Dart
 * UI is not part of this project: whoever plays it attaches a CallHandler as dartSide, and calls in
 * through receive.
 */
public final class Logger {
    /** The Android side's handler, set by MainActivity. */
    public CallHandler handler;
    /** The Dart side, attached by whoever plays the Dart UI; null while no UI is attached. */
    public CallHandler dartSide;

    public void send(String method, Object arguments) {
        send(method, arguments, null);
    }

    /** Hands a call to the Dart side; nothing happens while none is attached. */
    public void send(String method, Object arguments, MethodResult result) {
        CallHandler dartSide = this.dartSide;
        if (dartSide == null) return;
        try {
            dartSide.onCall(new ChannelCall(method, arguments), result);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A call from the Dart side. Like the engine, a RuntimeException from the handler answers an
     * error on the result.
     */
    public void receive(String method, Object arguments, MethodResult result) throws InterruptedException {
        try {
            handler.onCall(new ChannelCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
