package unnamed;

public abstract class ThreadContextHolder {
    public static final ThreadLocal threadContext = new ThreadLocal();

    /**
     * Each thread lazily gets one context bound to itself. Later calls on that thread return the
     * same instance.
     */
    public static ThreadContext getCurrent() {
        ThreadLocal threadLocal = threadContext;
        ThreadContext current = (ThreadContext) threadLocal.get();
        if (current != null) {
            return current;
        }
        ThreadContextImpl threadContextImpl = new ThreadContextImpl(Thread.currentThread());
        threadLocal.set(threadContextImpl);
        return threadContextImpl;
    }
}
