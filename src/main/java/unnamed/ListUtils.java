/*
 * Wraps an array as a fixed-size list backed by that same array, without copying it.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ListUtils {
    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }
}
