/*
 * Runnable that unregisters a broadcast receiver from the context of the LocationModeSource held
 * in the tagged holder. The cast fails if the holder's value is anything else.
 */
package ble

import android.content.BroadcastReceiver
import app.wrap.TaggedHolder
import bleutil.LocationModeSource

/** The connection state, one enum for the Java and the Kotlin code. */
typealias ConnectionState = connection.ConnectionState

/** Kind 3 unregisters the receiver from the holder's location mode source. */
class BleCallbackTask(@JvmField val kind: Int, private val holder: TaggedHolder, private val receiver: BroadcastReceiver) : Runnable {
    override fun run() = (holder.value as LocationModeSource).context.unregisterReceiver(receiver)
}
