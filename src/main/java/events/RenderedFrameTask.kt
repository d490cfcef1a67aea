/*
 * Runnable that, when run, reports the first rendered frame, with its output and render time in
 * milliseconds, to the dispatcher's listener.
 */
package events

import video.EventDispatcher

/** Tells the dispatcher's listener that the first frame was rendered on the output at the time. */
class RenderedFrameTask(private val dispatcher: EventDispatcher, private val output: Any?, private val renderTimeMs: Long) : Runnable {
    override fun run() = dispatcher.listener.onRenderedFirstFrame(output, renderTimeMs)
}
