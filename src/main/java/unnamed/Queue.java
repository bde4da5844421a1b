/*
 * An ArrayDeque of objects, filled from the given collection in its iteration order.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Collection;

public final class Queue extends ArrayDeque<Object> {
    public Queue(Collection elements) {
        super(elements);
    }
}
