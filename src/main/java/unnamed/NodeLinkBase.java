package unnamed;

/**
 * Told of each node removed from the list it walks.
 */
public abstract class NodeLinkBase {
    public abstract void onNodeRemoved(Node removed);
}
