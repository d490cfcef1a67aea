/*
 * Reads whether location is on through the system LocationManager, and passes a completion's end
 * to an emitter at most once. EmitterObserver uses one atomic flag for both terminal calls and
 * disposal.
 */
package bleutil

import android.content.Context
import android.location.LocationManager
import completables.CompletionEmitter
import rx.CompletionObserver
import disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/** Whether location is on. */
class LocationState(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun isEnabled() = manager.isLocationEnabled
}

/** Where the location mode is read and its changes are heard. */
class LocationModeSource(@JvmField val context: Context) {
    @JvmField val locationState = LocationState(context)
}

/** An event of a GATT operation on its target. */
class GattEvent(@JvmField val target: Any?)

/** Hands a completion's end to the emitter once, unless disposed first. */
class EmitterObserver(private val emitter: CompletionEmitter?, @JvmField val kind: Int) : CompletionObserver, Disposable {
    private val done = AtomicBoolean()

    override fun onComplete() {
        // compareAndSet lets only the first of onComplete, onError or dispose win, even across
        // threads; a null emitter drops the event.
        if (done.compareAndSet(false, true)) emitter?.onComplete()
    }

    override fun onError(e: Throwable) {
        if (done.compareAndSet(false, true)) emitter?.onError(e)
    }

    /**
     * Disposing only sets the flag so that later ends are dropped; the emitter itself is not
     * disposed.
     */
    override fun dispose() = done.set(true)
}
