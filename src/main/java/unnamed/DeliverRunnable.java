package unnamed;

public final class DeliverRunnable implements Runnable {
    public final Owner owner;
    public final int code;
    public final Object payload;

    public DeliverRunnable(Owner owner, int code, Object payload) {
        this.owner = owner;
        this.code = code;
        this.payload = payload;
    }

    /**
     * owner.handler must be a Dispatcher, or the cast throws. Dispatch happens on whichever thread
     * runs this.
     */
    @Override
    public final void run() {
        ((Dispatcher) this.owner.handler).dispatch(this.code, this.payload);
    }
}
