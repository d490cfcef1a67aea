/*
 * Immutable holder of a time source's type code, fixed at construction.
 */
package clock;

/** A source of time, picked by its type. */
public class TimeSource {
    public final int type;

    public TimeSource(int type) {
        this.type = type;
    }
}
