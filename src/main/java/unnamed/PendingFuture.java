package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The state of a future that its atomic helper updates: the waiting threads, the listeners and
 * the value.
 */
public class PendingFuture {
    public static final AtomicAccess ATOMIC = new FieldUpdaterHelper(
            AtomicReferenceFieldUpdater.newUpdater(WaiterNode.class, Thread.class, "thread"),
            AtomicReferenceFieldUpdater.newUpdater(WaiterNode.class, WaiterNode.class, "next"),
            AtomicReferenceFieldUpdater.newUpdater(PendingFuture.class, WaiterNode.class, "waiters"),
            AtomicReferenceFieldUpdater.newUpdater(PendingFuture.class, ListenerNode.class, "listeners"),
            AtomicReferenceFieldUpdater.newUpdater(PendingFuture.class, Object.class, "value"));

    public volatile WaiterNode waiters;
    public volatile ListenerNode listeners;
    public volatile Object value;
}
