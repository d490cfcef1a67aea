/*
 * A one-shot task built on a CountDownLatch of one. complete opens it, after which isComplete is
 * true and await returns at once. Further complete calls change nothing. TaskSource owns the task
 * that its owner completes.
 */
package tasks

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Told of a success. */
interface SuccessListener {
    fun onResult(result: Any?)
}

/** A task that completes once; whoever waits on it goes on then. */
class Task {
    private val done = CountDownLatch(1)

    fun complete() = done.countDown()

    fun isComplete() = done.count == 0L

    fun await(timeout: Long, unit: TimeUnit) = done.await(timeout, unit)
}

/** The source of a task: its owner completes the task. */
class TaskSource {
    @JvmField val task = Task()
}

/** Work waiting on its source's task. */
class PendingTask(@JvmField val source: TaskSource)
