package unnamed;

/**
 * A piece of background work whose result answers a channel call.
 */
public interface Task2 {
    Object run();
}
