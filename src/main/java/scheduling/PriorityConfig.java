/*
 * Holds one priority's scheduling values: its delay, the longest delay allowed, and a raw Set of
 * flags kept as given.
 */
package scheduling;

import java.util.Set;

/** How work of one priority is scheduled: its delay, the longest delay allowed, and its flags. */
public class PriorityConfig {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set flags;

    public PriorityConfig(long delta, long maxAllowedDelay, Set flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
