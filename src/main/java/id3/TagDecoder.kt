/*
 * Parses an ID3v2 tag held in a byte array into frames, each a frame id with either decoded text
 * or raw bytes. It reads the major version from byte 3 and the flags from byte 5, and skips an
 * extended header when flag 0x40 is set. It then walks ten-byte frame headers until fewer than ten
 * bytes remain or a zero byte marks padding.
 */
package id3

import media.MediaTags
import java.nio.ByteBuffer
import java.nio.charset.Charset

/** Picks the frames to decode by id. */
fun interface FrameFilter {
    fun accepts(id: String): Boolean
}

/** Decodes the frames of an ID3 v2.3 or v2.4 tag that the filter accepts. */
class TagDecoder(private val filter: FrameFilter?) {
    fun decode(length: Int, data: ByteArray): MediaTags {
        val buffer = ByteBuffer.wrap(data, 0, length)
        val version = data[3].toInt()
        // Skips the ten-byte tag header.
        buffer.position(10)
        if (data[5].toInt() and 0x40 != 0) {
            // Skips the extended header; in v2.3 its size leaves out its own four bytes.
            val size = if (version == 4) synchSafe(buffer.int) - 4 else buffer.int
            buffer.position(buffer.position() + size)
        }
        val frames = ArrayList<Pair<String, Any>>()
        while (buffer.remaining() >= 10 && data[buffer.position()].toInt() != 0) {
            val id = String(data, buffer.position(), 4, Charsets.ISO_8859_1)
            buffer.position(buffer.position() + 4)
            // Version 4 frame sizes are synchsafe and earlier ones plain; the size counts only the
            // frame body.
            val size = if (version == 4) synchSafe(buffer.int) else buffer.int
            // Skips the two flag bytes after the size, so the body starts ten bytes after the id.
            val start = buffer.position() + 2
            buffer.position(start + size)
            // The position has already moved past a rejected frame, so continue resumes at the
            // next one.
            if (filter != null && !filter.accepts(id)) continue
            // Text frames with a non-empty body become strings; all other frames keep a copy of
            // their bytes.
            frames.add(id to if (id[0] == 'T' && size > 0) text(data, start, size) else data.copyOfRange(start, start + size))
        }
        return MediaTags(frames)
    }

    /**
     * Keeps the low seven bits of each byte; 0x00000201 gives 2*128 + 1 = 257.
     */
    private fun synchSafe(value: Int) =
        (value shr 24 and 0x7F shl 21) or (value shr 16 and 0x7F shl 14) or (value shr 8 and 0x7F shl 7) or (value and 0x7F)

    private fun text(data: ByteArray, start: Int, size: Int): String {
        // The first body byte picks the encoding: 0 ISO-8859-1, 1 UTF-16, 2 UTF-16BE, 3 UTF-8. The
        // text follows that byte, and trailing NULs are trimmed.
        val charset = Charset.forName(arrayOf("ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8")[data[start].toInt()])
        return String(data, start + 1, size - 1, charset).trimEnd('\u0000')
    }
}
