package unnamed;

/**
 * Stand-in for the Flutter engine's answer to one method call from the Dart UI.
 */
public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
