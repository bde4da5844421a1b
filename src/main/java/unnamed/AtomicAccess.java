package unnamed;

/**
 * The atomic operations a PendingFuture needs on its own fields and on its waiter nodes.
 */
public abstract class AtomicAccess {
    public abstract boolean compareAndSetListeners(PendingFuture future, ListenerNode expected);

    public abstract boolean compareAndSetValue(PendingFuture future, Object expected, Object update);

    public abstract boolean compareAndSetWaiters(PendingFuture future, WaiterNode expected, WaiterNode update);

    public abstract void setWaiterNext(WaiterNode waiter, WaiterNode next);

    public abstract void setWaiterThread(WaiterNode waiter, Thread thread);
}
