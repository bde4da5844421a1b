package unnamed;

/**
 * Marks an object that follows an activity's lifecycle.
 */
public interface LifecycleHandle {
}
