package unnamed;

import java.util.Collection;

public abstract class CollectionUtils {
    /** A collection's size, else 10 for an iterable of unknown size. */
    public static int sizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
