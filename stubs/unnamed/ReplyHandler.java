package unnamed;

/**
 * Stand-in for the Flutter engine's reply to a message sent to the Dart UI.
 */
public interface ReplyHandler {
    void reply(Object reply);
}
