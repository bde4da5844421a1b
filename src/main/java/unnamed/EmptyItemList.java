/*
 * An always-empty, random-access list shared through INSTANCE. Its size is zero, so get throws
 * IndexOutOfBoundsException for every index.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class EmptyItemList extends AbstractList<Object> implements RandomAccess {
    public static final EmptyItemList INSTANCE = new EmptyItemList();

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Index " + index + " is out of an empty list");
    }

    @Override
    public int size() {
        return 0;
    }
}
