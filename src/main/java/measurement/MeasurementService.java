/*
 * Holds the measurement components, a tracker built on this service, and the thread that created
 * it as the worker. The static require helpers throw IllegalStateException when a component is
 * still null.
 */
package measurement;

/** The measurement service: its log, session state and event recorder, each null until created. */
public class MeasurementService {
    public MeasurementLog log;
    public SessionState state;
    public EventRecorder recorder;
    public boolean enabled = true;
    /**
     * Captured at construction, so the worker is whichever thread built the service.
     */
    public final Thread worker = Thread.currentThread();
    private final SessionTracker tracker = new SessionTracker(this);

    public boolean isEnabled() {
        return enabled;
    }

    public SessionTracker getTracker() {
        return tracker;
    }

    public static void requireLog(MeasurementLog log) {
        require(log);
    }

    public static void requireState(SessionState state) {
        require(state);
    }

    public static void requireRecorder(EventRecorder recorder) {
        require(recorder);
    }

    /**
     * A single null check that all three typed helpers share.
     */
    private static void require(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
