package unnamed;

public abstract class ErrorHelper {
    /** Always throws, with the message followed by the value. */
    public static void fail(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }
}
