package unnamed;

public abstract class MapUtils {
    /** A HashMap capacity that holds n entries at load factor 0.75 without growing. */
    public static int mapCapacity(int n) {
        if (n < 3) return n + 1;
        return n < 1 << 30 ? (int) (n / 0.75F + 1.0F) : Integer.MAX_VALUE;
    }
}
