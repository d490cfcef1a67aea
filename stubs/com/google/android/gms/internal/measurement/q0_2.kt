// Stand-ins for obfuscated classes of the measurement SDK's client: they hold its listeners and
// pass registrations and events on, with the remote service played by the host.
package com.google.android.gms.internal.measurement

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import measurementapi.EventListener

/** Stand-in: the remote measurement service's side that takes listener stubs. */
fun interface EventService {
    fun registerOnMeasurementEventListener(listener: n0_2)
}

/** Stand-in: the client; c holds each listener with its stub, f is the service when bound, a() posts to the service's thread. */
class q0_2(@JvmField val f: EventService?, @JvmField val remote: EventService) {
    @JvmField val c = ArrayList<Any>()
    private val handler = Handler(Looper.getMainLooper())

    fun a(task: d0_2) {
        handler.post(task)
    }
}

/** Stand-in: the stub the service calls with events, passing them to the listener. */
class n0_2(private val listener: EventListener) {
    fun onEvent(origin: String?, name: String?, params: Bundle?, timestampMs: Long) = listener.onEvent(origin, name, params, timestampMs)
}

/** Stand-in: the posted task that registers the stub with the client's remote service. */
class d0_2(private val client: q0_2, private val stub: n0_2) : Runnable {
    override fun run() = client.remote.registerOnMeasurementEventListener(stub)
}
