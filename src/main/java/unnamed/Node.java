/*
 * A node with left and right links, both null until set.
 */
package unnamed;

public class Node {
    public Node left;
    public Node right;
}
