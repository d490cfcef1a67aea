/*
 * Immutable pair of a fallback type and how long, in milliseconds, that type stays excluded after
 * a load error.
 */
package fallback;

/** The fallback chosen after a load error: its type, excluded for the given time. */
public class FallbackSelection {
    public final long exclusionDurationMs;
    public final int type;

    public FallbackSelection(long exclusionDurationMs, int type) {
        this.exclusionDurationMs = exclusionDurationMs;
        this.type = type;
    }
}
