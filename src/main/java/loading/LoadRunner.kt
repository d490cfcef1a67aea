/*
 * Defines the callback a loader reports to when a load starts, completes or fails, where the
 * failure call returns a RetryAction. Also defines a task that holds its result, and a shared
 * no-retry action.
 */
package loading

import loaderrors.RetryAction
import java.io.IOException

/** Told how a load went. */
interface LoadCallback {
    fun onLoadError(loadable: LoadTask?, elapsedMs: Long, durationMs: Long, error: IOException?, errorCount: Int): RetryAction

    fun onLoadCompleted(loadable: LoadTask?, elapsedMs: Long, durationMs: Long)

    fun onLoadStarted(loadable: LoadTask?, elapsedMs: Long, durationMs: Long, released: Boolean)
}

/** Something loaded, holding its result once loaded. */
open class LoadTask {
    /**
     * Volatile, so a result written on one thread is visible to readers on another.
     */
    @Volatile @JvmField var result: Any? = null
}

/** What a loader does after an error. */
object LoadRunner {
    @JvmField val DONT_RETRY = RetryAction(false)
}
