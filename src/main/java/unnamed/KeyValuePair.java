/*
 * Pair of two values, either of which may be null, held in final fields and compared by value.
 * AudioFileTask's tree listing queues pairs of document ID and path prefix, and builds its result
 * maps from key and value pairs.
 */
package unnamed;

import java.io.Serializable;

public final class KeyValuePair implements Serializable {

    public final Object first;
    public final Object second;

    public KeyValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair other = (KeyValuePair) object;
        // Both components must match under AtomicHelper.areEqual.
        if (!AtomicHelper.areEqual(this.first, other.first)) {
            return false;
        }
        if (!AtomicHelper.areEqual(this.second, other.second)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        Object first = this.first;
        // A null component counts as 0, and the first hash is multiplied by 31 before the second
        // is added. Two nulls give 0.
        int hash = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        return hash + (second != null ? second.hashCode() : 0);
    }

    public final String toString() {
        // Renders as "(first, second)", and String concatenation shows a null component as "null".
        return "(" + this.first + ", " + this.second + ')';
    }
}
