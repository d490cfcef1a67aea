package collection;

/** A buffer of a given capacity and size. */
public class SizedBuffer {
    public final int capacity;
    public final int size;

    public SizedBuffer(int capacity, int size) {
        this.capacity = capacity;
        this.size = size;
    }
}
