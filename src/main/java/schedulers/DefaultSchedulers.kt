/*
 * One shared single-thread scheduler; its thread is a daemon, so it never keeps the process alive.
 */
package schedulers

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** The shared schedulers. */
object DefaultSchedulers {
    val background: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it, "background").apply { isDaemon = true } }
}
