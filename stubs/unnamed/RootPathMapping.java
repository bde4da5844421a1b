package unnamed;

import java.io.File;
import java.util.HashMap;

/**
 * Part of the FileProvider replacement: the roots that one provider authority shares, by name.
 */
public final class RootPathMapping {
    public final String authority;
    public final HashMap<String, File> roots = new HashMap<>();

    public RootPathMapping(String authority) {
        this.authority = authority;
    }
}
