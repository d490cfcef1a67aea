/*
 * The immutable result of parsing settings JSON. It holds an expiry time, nested session and
 * feature settings, and three values for on-demand uploads: a per-minute rate, a backoff base and
 * a backoff step length in seconds.
 */
package settings;

/** Parsed settings. */
public class Settings {
    /**
     * An absolute time in milliseconds. When the JSON gives none, the parser derives it as the
     * current time plus cache_duration.
     */
    public final long expiresAtMillis;
    public final SessionSettings session;
    public final FeatureSettings features;
    public final double onDemandUploadRatePerMinute;
    public final double onDemandBackoffBase;
    public final int onDemandBackoffStepDurationSeconds;

    public Settings(long expiresAtMillis, SessionSettings session, FeatureSettings features, double onDemandUploadRatePerMinute, double onDemandBackoffBase, int onDemandBackoffStepDurationSeconds) {
        this.expiresAtMillis = expiresAtMillis;
        this.session = session;
        this.features = features;
        this.onDemandUploadRatePerMinute = onDemandUploadRatePerMinute;
        this.onDemandBackoffBase = onDemandBackoffBase;
        this.onDemandBackoffStepDurationSeconds = onDemandBackoffStepDurationSeconds;
    }
}
