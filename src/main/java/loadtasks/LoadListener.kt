/*
 * Bridges a load task to a Guava SettableFuture, completing it with the task's result when
 * onLoaded is called.
 */
package loadtasks

import com.google.common.util.concurrent.SettableFuture
import loading.LoadTask

/** Waits for a load: its future gets what was loaded, or the error. */
class LoadListener(private val task: LoadTask) {
    @JvmField val future: SettableFuture<Any?> = SettableFuture.create()

    fun onLoaded() {
        future.set(task.result)
    }
}
