package unnamed;

public interface ResultSupplier {
    /**
     * Single-method interface, usable as a lambda. Each call yields a Task.
     */
    Task get();
}
