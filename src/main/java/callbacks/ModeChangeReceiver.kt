/*
 * Defines a remote call interface and a broadcast receiver that emits whether location is
 * currently enabled.
 */
package callbacks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.wrap.TaggedHolder
import bleutil.LocationModeSource
import observables.StreamEmitter

/** Makes a remote call and completes the caller's task when it answers. */
interface RemoteCall {
    fun transactRemote(client: Any?, completion: Any?)
}

/** On each location mode change, emits whether location is on now. */
class ModeChangeReceiver(private val holder: TaggedHolder, private val emitter: StreamEmitter) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The state is read fresh rather than from the intent, so every broadcast emits the
        // current value, whatever its action.
        emitter.emit((holder.value as LocationModeSource).locationState.isEnabled())
    }
}
