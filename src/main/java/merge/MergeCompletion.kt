/*
 * ArraySource emits its items synchronously and then completes. MergeCompletion is
 * FlatMapCompletion under another name, and ObserverAdapter forwards every completion call to the
 * observer it wraps.
 */
package merge

import function.Mapper
import observables.FlatMapCompletion
import rx.CompletionObserver
import rx.StreamObserver
import rx.StreamSource

/** Emits each of its items, then ends. */
class ArraySource(@JvmField val kind: Int, private val items: Array<out Any?>) : StreamSource {
    override fun subscribe(observer: StreamObserver) {
        // All items go out synchronously inside subscribe, with no way to stop early.
        items.forEach { observer.onNext(it) }
        observer.onComplete()
    }
}

/** Completes when every completion the mapper makes of the source's items has, fails on the first error. */
class MergeCompletion(source: StreamSource, mapper: Mapper, bufferSize: Int) : FlatMapCompletion(source, mapper, bufferSize)

/** Hands a completion's end to the observer. */
class ObserverAdapter(observer: CompletionObserver) : CompletionObserver by observer
