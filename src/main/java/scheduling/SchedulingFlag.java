/*
 * The conditions a PriorityConfig's flags may hold; DEVICE_IDLE is the only one.
 */
package scheduling;

/** A condition scheduled work waits for. */
public enum SchedulingFlag {
    DEVICE_IDLE
}
