package unnamed;

public interface EventListener {
    /**
     * Single-method interface, so it can be supplied as a lambda.
     */
    void onEvent(Payload payload, int i);
}
