package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Readers always see a complete array because the reference is volatile. Indices past the end read
 * as null.
 */
public final class GrowableAtomicArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableAtomicArray(int i) {
        this.array = new AtomicReferenceArray<>(i);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        if (index < atomicReferenceArray.length()) {
            return atomicReferenceArray.get(index);
        }
        return null;
    }

    public final void set(int i, Value value) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        int length = atomicReferenceArray.length();
        if (i < length) {
            atomicReferenceArray.set(i, value);
            return;
        }
        // Grow to at least double the size.
        AtomicReferenceArray<Object> atomicReferenceArray2 = new AtomicReferenceArray<>((i + 1 < length * 2 ? length * 2 : i + 1));

        for (int j = 0; j < length; j++) {
            atomicReferenceArray2.set(j, atomicReferenceArray.get(j));
        }
        atomicReferenceArray2.set(i, value);
        // Old entries are copied before the new array is published.
        this.array = atomicReferenceArray2;
    }
}
