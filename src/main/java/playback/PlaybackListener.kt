/*
 * Callback told of playback progress as one integer value.
 */
package playback

/** Told of playback progress. */
interface PlaybackListener {
    fun onProgress(progress: Int)
}
