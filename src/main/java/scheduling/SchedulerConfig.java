/*
 * Pairs a time source with a raw Map from each priority to its config; readers cast the entries
 * they fetch.
 */
package scheduling;

import clock.TimeSource;
import java.util.Map;

/** The time source and the configuration of each priority. */
public class SchedulerConfig {
    public final TimeSource clock;
    public final Map values;

    public SchedulerConfig(TimeSource clock, Map values) {
        this.clock = clock;
        this.values = values;
    }
}
