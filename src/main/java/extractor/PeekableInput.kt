/*
 * Peeks ahead through an in-memory byte array by advancing a peek position, then copying the bytes
 * it moved past.
 */
package extractor

import java.io.EOFException

/** Input over the bytes it is given, read ahead from the peek position. */
class PeekableInput(private val data: ByteArray) {
    var peekPosition = 0

    /** Copies the next bytes; false at the end of input when that is allowed, else EOFException if too few remain. */
    fun peekFully(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
        if (!advancePeekPosition(length, allowEndOfInput)) return false
        // advancePeekPosition has already moved the position, so the copy starts length bytes back
        // from it.
        System.arraycopy(data, peekPosition - length, target, offset, length)
        return true
    }

    fun advancePeekPosition(length: Int, allowEndOfInput: Boolean): Boolean {
        // On false or a throw, the position stays where it was.
        if (peekPosition + length > data.size) {
            // Returns false only when no bytes remain at all; a partial read, such as 4 requested
            // with 3 left, always throws.
            if (allowEndOfInput && peekPosition == data.size) return false
            throw EOFException()
        }
        peekPosition += length
        return true
    }
}
