/*
 * A ThreadContext that holds one thread, fixed at construction.
 */
package unnamed;

public final class ThreadContextImpl implements ThreadContext {
    public final Thread thread;

    public ThreadContextImpl(Thread thread) {
        this.thread = thread;
    }
}
