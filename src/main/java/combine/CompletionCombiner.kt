/*
 * Runs two completions in order: the second first, then the first only after the second completes.
 * An error from the second reaches the observer, and the first never runs.
 */
package combine

import rx.Completion
import rx.CompletionObserver
import rx.CompletionSource

/** Kind 2 waits for the second completion, then runs the first. */
class CompletionCombiner(@JvmField val kind: Int, private val first: CompletionSource, private val second: CompletionSource) : Completion() {
    override fun subscribeActual(observer: CompletionObserver) = second.subscribe(object : CompletionObserver by observer {
        override fun onComplete() = first.subscribe(observer)
    })
}
