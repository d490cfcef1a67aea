/*
 * A minimal push model. A Stream keeps its subscribers and calls them directly on the caller's
 * thread whenever its owner calls accept, complete or fail, with no buffering or replay. delay
 * wraps the stream so that each signal is rescheduled on an executor. asCompletion drops the items
 * and passes on only the ending. Completion and the observer interfaces are the shapes these
 * adapters produce and consume.
 */
package rx

import observables.StreamEmitter
import reactive.ValueConsumer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Told once that a completion completed or failed. */
interface CompletionObserver {
    fun onComplete()

    fun onError(e: Throwable)
}

/** Something that completes or fails. */
fun interface CompletionSource {
    fun subscribe(observer: CompletionObserver)
}

/** A completion whose work starts when an observer subscribes. */
abstract class Completion : CompletionSource {
    abstract fun subscribeActual(observer: CompletionObserver)

    override fun subscribe(observer: CompletionObserver) = subscribeActual(observer)

    companion object {
        const val bufferSize = 128
    }
}

/** Told of a stream's items and its end. */
interface StreamObserver : CompletionObserver {
    fun onNext(item: Any?)
}

/** Something a stream observer can subscribe to. */
fun interface StreamSource {
    fun subscribe(observer: StreamObserver)
}

/** A stream its owner pushes items into; each goes to the observers subscribed at the time. */
open class Stream : StreamSource, ValueConsumer {
    /**
     * Copy-on-write, so observers may subscribe in the middle of a delivery. Each delivery walks a
     * snapshot, so a newcomer gets only later signals.
     */
    private val observers = CopyOnWriteArrayList<StreamObserver>()

    override fun subscribe(observer: StreamObserver) {
        // Nothing prevents a second add, so an observer subscribed twice receives every signal
        // twice.
        observers.add(observer)
    }

    /**
     * Items go straight to the current observers on the caller's thread. With none subscribed, an
     * item is lost, since nothing is buffered.
     */
    override fun accept(obj: Any?) = observers.forEach { it.onNext(obj) }

    fun complete() = observers.forEach { it.onComplete() }

    fun fail(e: Throwable) = observers.forEach { it.onError(e) }

    /** Re-emits each item and the end on the scheduler, the given time later. */
    fun delay(time: Long, unit: TimeUnit, scheduler: ScheduledExecutorService) = StreamSource { observer ->
        subscribe(object : StreamObserver {
            override fun onNext(item: Any?) {
                scheduler.schedule({ observer.onNext(item) }, time, unit)
            }

            override fun onComplete() {
                scheduler.schedule({ observer.onComplete() }, time, unit)
            }

            override fun onError(e: Throwable) {
                scheduler.schedule({ observer.onError(e) }, time, unit)
            }
        })
    }

    /** Completes or fails as the stream ends, ignoring its items. */
    fun asCompletion() = CompletionSource { observer ->
        subscribe(object : StreamObserver, CompletionObserver by observer {
            // Items are dropped here. onComplete and onError pass straight to the downstream
            // observer through the delegation above.
            override fun onNext(item: Any?) {
            }
        })
    }
}

/** Turns a stream into another. */
interface StreamTransformer {
    fun createObservable(upstream: Stream): StreamSource
}

/** Emits into the emitter it is given. */
interface EmitterSource {
    fun observeLocation(emitter: StreamEmitter)
}
