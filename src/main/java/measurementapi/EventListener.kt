/*
 * Callback told of each event with its origin, name, params and timestamp.
 */
package measurementapi

import android.os.Bundle

/** Told of each measurement event. */
fun interface EventListener {
    fun onEvent(origin: String?, name: String?, params: Bundle?, timestampMs: Long)
}
