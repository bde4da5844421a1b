package unnamed;

import java.util.Iterator;

/**
 * Walks from first to last inclusive, following left when direction is 0 and right otherwise. It
 * stays consistent when nodes are removed mid-walk.
 */
public final class NodeIterator extends NodeLinkBase implements Iterator {
    public final int direction;
    public Node end;
    public Node next;

    public NodeIterator(Node first, Node last, int direction) {
        this.direction = direction;
        this.end = last;
        this.next = first;
    }

    @Override
    public final void onNodeRemoved(Node removed) {
        Node currentEnd = this.end;
        Node nodeStep = null;
        // Removing the one node still due ends the walk.
        if (currentEnd == removed && removed == this.next) {
            this.next = null;
            this.end = null;
        }
        Node endNode = this.end;
        if (endNode == removed) {
            // The end moves one step back against the iteration direction.
            Node previous;
            switch (this.direction) {
                case 0:
                    previous = endNode.right;
                    break;
                default:
                    previous = endNode.left;
                    break;
            }
            this.end = previous;
        }
        Node nextNode = this.next;
        if (nextNode == removed) {
            Node newEnd = this.end;
            // If the removed node was the end, or no end remains, the walk stops instead of
            // stepping past it.
            if (nextNode != newEnd && newEnd != null) {
                nodeStep = step(nextNode);
            }
            this.next = nodeStep;
        }
    }

    public final Node step(Node node) {
        switch (this.direction) {
            case 0:
                return node.left;
            default:
                return node.right;
        }
    }

    @Override
    public final boolean hasNext() {
        return this.next != null;
    }

    @Override
    public final Object next() {
        Node node = this.next;
        Node endNode = this.end;
        // The end node is returned last. A null end stops after the current node.
        this.next = (node == endNode || endNode == null) ? null : step(node);
        return node;
    }
}
