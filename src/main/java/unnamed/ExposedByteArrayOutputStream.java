package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Gives its internal array without a copy; only the first size() bytes are written data.
 */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }

    public final byte[] buffer() {
        return buf;
    }
}
