/*
 * Stream operators over the untyped StreamSource. MappedStream applies a mapper to each item on
 * its way downstream. FlatMapCompletion maps each item to a completion and subscribes to it at
 * once, with no limit on how many run together. It counts the source itself as one active party,
 * so it completes only after the source and every inner completion have, and it passes on only the
 * first terminal event.
 */
package observables

import disposables.Emitter
import function.Mapper
import rx.Completion
import rx.CompletionObserver
import rx.CompletionSource
import rx.StreamObserver
import rx.StreamSource
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/** Where a stream's items go. */
interface StreamEmitter : Emitter {
    fun emit(value: Any?)
}

/** The upstream's items, each mapped by the mapper. */
class MappedStream(private val upstream: StreamSource, private val mapper: Mapper, @JvmField val kind: Int) : StreamSource {
    override fun subscribe(observer: StreamObserver) = upstream.subscribe(object : StreamObserver, CompletionObserver by observer {
        // Completion and errors pass straight through by delegation; an exception from the mapper
        // propagates to the upstream's caller.
        override fun onNext(item: Any?) = observer.onNext(mapper.apply(item))
    })
}

/** Maps each item of the source to a completion; completes when the source and all those have, fails on the first error. */
open class FlatMapCompletion(private val source: StreamSource, private val mapper: Mapper, @JvmField val prefetch: Int) : Completion() {
    override fun subscribeActual(observer: CompletionObserver) {
        // Starts at 1 for the source; two items raise it to 3, and the source's completion plus
        // both inner ones bring it back to 0.
        val active = AtomicInteger(1)
        // Once an error or the final completion has won, later ends are dropped.
        val done = AtomicBoolean()
        val inner = object : CompletionObserver {
            override fun onComplete() {
                if (active.decrementAndGet() == 0 && done.compareAndSet(false, true)) observer.onComplete()
            }

            override fun onError(e: Throwable) {
                if (done.compareAndSet(false, true)) observer.onError(e)
            }
        }
        source.subscribe(object : StreamObserver, CompletionObserver by inner {
            override fun onNext(item: Any?) {
                // The count goes up before the subscribe, so an inner completion that finishes
                // synchronously cannot bring it to 0 early.
                active.incrementAndGet()
                (mapper.apply(item) as CompletionSource).subscribe(inner)
            }
        })
    }
}
