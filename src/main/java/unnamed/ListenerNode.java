package unnamed;

public final class ListenerNode {
    /** Marks a future whose listeners have been taken. */
    public static final ListenerNode REMOVED = new ListenerNode();
}
