/*
 * Holds one session limit, the maximum count of custom exception events, fixed at construction.
 */
package settings;

/** Settings of a session. */
public class SessionSettings {
    public final int maxCustomExceptionEvents;

    public SessionSettings(int maxCustomExceptionEvents) {
        this.maxCustomExceptionEvents = maxCustomExceptionEvents;
    }
}
