/*
 * Disposal plumbing. An emitter keeps one current disposable, which DisposableRefs sets and which
 * disposing the emitter disposes. CancellableHandle runs its task at most once.
 */
package disposables

import java.util.concurrent.atomic.AtomicBoolean

/** Ends a subscription or a registration. */
fun interface Disposable {
    fun dispose()
}

/** An emitter: disposing it disposes what DisposableRefs tied to it. */
interface Emitter : Disposable {
    var disposable: Disposable?

    override fun dispose() {
        disposable?.dispose()
    }
}

/** Ties disposables to emitters. */
object DisposableRefs {
    fun set(emitter: Emitter?, disposable: Disposable) {
        // Replaces any earlier disposable without disposing it; a null emitter ignores the call.
        emitter?.disposable = disposable
    }
}

/** Runs its task once, when first disposed. */
class CancellableHandle(private val task: Runnable) : Disposable {
    private val disposed = AtomicBoolean()

    override fun dispose() {
        // compareAndSet lets only the first of concurrent dispose calls run the task.
        if (disposed.compareAndSet(false, true)) task.run()
    }
}
