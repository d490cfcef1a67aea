/*
 * Defines a completion emitter, a completion that runs an action on each subscription, and an
 * identity mapper.
 */
package completables

import disposables.Emitter
import function.Mapper
import rx.Completion
import rx.CompletionObserver

/** Where a completion's end goes. */
interface CompletionEmitter : Emitter {
    fun onComplete()

    fun onError(e: Throwable)
}

/** Kind 3 runs the action when subscribed, then completes, or fails with what the action threw. */
class ActionCompletion(@JvmField val kind: Int, private val action: Runnable) : Completion() {
    override fun subscribeActual(observer: CompletionObserver) {
        try {
            action.run()
        } catch (e: Exception) {
            observer.onError(e)
            // Returns so the observer gets exactly one terminal call, never onComplete after
            // onError.
            return
        }
        observer.onComplete()
    }
}

/** Maps each value to itself. */
enum class IdentityFunction : Mapper {
    INSTANCE;

    override fun apply(obj: Any?) = obj
}
