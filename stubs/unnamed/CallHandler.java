package unnamed;

/**
 * Stand-in for the Flutter engine's method call handler of a channel.
 */
public interface CallHandler {
    void onCall(ChannelCall call, MethodResult result) throws InterruptedException;
}
