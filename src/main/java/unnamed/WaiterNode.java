/*
 * One waiting thread in a singly linked list; PendingFuture's field updaters reach both fields by
 * name, which requires them to stay volatile.
 */
package unnamed;

public final class WaiterNode {
    public volatile Thread thread;
    public volatile WaiterNode next;
}
