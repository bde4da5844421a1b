package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Implements the atomic operations with reflective field updaters. Each compare-and-set loops
 * until it succeeds or the field no longer holds the expected value.
 */
public final class FieldUpdaterHelper extends AtomicAccess {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public FieldUpdaterHelper(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater,
            AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater listenersUpdater,
            AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final boolean compareAndSetListeners(PendingFuture future, ListenerNode expected) {
        // The new value is always ListenerNode.REMOVED, so true means this caller took the list
        // that was in place.
        while (!this.listenersUpdater.compareAndSet(future, expected, ListenerNode.REMOVED)) {
            // Returns false as soon as another thread has changed the field. It retries only while
            // the expected value is still there.
            if (this.listenersUpdater.get(future) != expected) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean compareAndSetValue(PendingFuture future, Object expected, Object update) {
        while (!this.valueUpdater.compareAndSet(future, expected, update)) {
            if (this.valueUpdater.get(future) != expected) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean compareAndSetWaiters(PendingFuture future, WaiterNode expected, WaiterNode update) {
        while (!this.waitersUpdater.compareAndSet(future, expected, update)) {
            if (this.waitersUpdater.get(future) != expected) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void setWaiterNext(WaiterNode waiter, WaiterNode next) {
        // lazySet is an ordered store without a full fence. Other threads may see it late unless a
        // later atomic write publishes it.
        this.nextUpdater.lazySet(waiter, next);
    }

    @Override
    public final void setWaiterThread(WaiterNode waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }
}
