/*
 * Session bookkeeping for a MeasurementService. The tracker checks that it runs on the service's
 * worker thread and after initialization. SessionState keeps the current session's fields in
 * atomics, and MeasurementLog and LogLevel print lines under one tag. EventRecorder appends each
 * user property and event as an array of time, value or params, origin and name.
 */
package measurement

import android.os.Bundle
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/** Tracks the sessions of its owner, a MeasurementService; runs on the owner's worker thread once initialized. */
class SessionTracker(@JvmField val owner: MeasurementService) {
    @JvmField var initialized = false

    /**
     * Throws IllegalStateException when called on any other thread; threads are compared by
     * identity.
     */
    fun assertOnWorker() = check(Thread.currentThread() == owner.worker) { "Not on the worker thread" }

    /**
     * Throws IllegalStateException until initialized is set to true.
     */
    fun assertInitialized() = check(initialized) { "Not initialized" }

    /** Ends the current session: it has no id until the next one starts. */
    fun resetSession() = owner.state.sessionId.set(0)
}

/** A log under one tag. */
class MeasurementLog(private val tag: String) {
    @JvmField val debug = LogLevel(tag, Log.DEBUG)

    fun getLogTag() = tag
}

/** Logs at one level. */
class LogLevel(private val tag: String, private val priority: Int) {
    fun log(message: String) {
        Log.println(priority, tag, message)
    }

    /**
     * Puts the message before the value; message "count" with value 3 logs "count: 3".
     */
    fun logValue(value: Any?, message: String) = log("$message: $value")
}

/** The state of the current session; a session times out after the given time without activity. */
class SessionState(private val sessionTimeoutMs: Long) {
    @JvmField val startNewSession = AtomicBoolean()
    @JvmField val lastActivityTime = AtomicLong()
    @JvmField val sessionId = AtomicLong()
    @JvmField val referrer = AtomicReference<String?>()

    /**
     * A session times out only strictly past the limit: with a 1800000 ms timeout and last
     * activity at 0, time 1800000 is still in session and 1800001 has timed out.
     */
    fun hasSessionTimedOut(timeMs: Long) = timeMs - lastActivityTime.get() > sessionTimeoutMs
}

/** Records the user properties and events it is given. */
class EventRecorder {
    /**
     * Copy-on-write lists, so readers can iterate while entries are appended.
     */
    @JvmField val userProperties = CopyOnWriteArrayList<Array<Any?>>()
    @JvmField val events = CopyOnWriteArrayList<Array<Any?>>()

    fun setUserProperty(timeMs: Long, value: Any?, origin: String, name: String) {
        // Entries are stored in the order time, value, origin, name, and readers must index them
        // that way.
        userProperties.add(arrayOf(timeMs, value, origin, name))
    }

    fun logEvent(timeMs: Long, params: Bundle, origin: String, name: String) {
        events.add(arrayOf(timeMs, params, origin, name))
    }
}
