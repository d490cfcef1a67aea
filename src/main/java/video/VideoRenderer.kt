/*
 * Holders and callbacks for a video renderer's state. EventDispatcher pairs an optional handler
 * with a first-frame listener. VideoRenderer keeps its output, a first-frame flag and running
 * totals of skipped and dropped frames.
 */
package video

import android.os.Handler

/** Told of frames to flush and frames rendered. */
interface FrameListener {
    fun requestFlush()

    fun notifyFrameRendered()
}

/** Told that the first frame was rendered. */
fun interface RenderListener {
    fun onRenderedFirstFrame(output: Any?, renderTimeMs: Long)
}

/** Hands renderer events to the listener on the handler's thread. */
class EventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: RenderListener)

/** The state of a video renderer: its output, frame counters and events. */
class VideoRenderer(@JvmField val eventDispatcher: EventDispatcher, @JvmField var outputSurface: Any?) {
    @JvmField var renderedFirstFrame = false
    @JvmField var skippedFrames = 0
    @JvmField var droppedFrames = 0

    /**
     * The deltas add to the running totals, which start at zero: skipped 1 and then 2 leaves 3.
     */
    fun updateFrameCounters(skipped: Int, dropped: Int) {
        skippedFrames += skipped
        droppedFrames += dropped
    }
}
