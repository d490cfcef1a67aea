/*
 * Reads big-endian unsigned values from a fixed byte array at a cursor that callers set or skip.
 */
package bytes

/** Reads big-endian values from its data. */
class ByteReader(size: Int) {
    @JvmField val data = ByteArray(size)
    private var position = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun skipBytes(count: Int) {
        position += count
    }

    /**
     * Masking with 0xFF turns the signed byte into 0..255; for example, byte -1 becomes 255.
     * Reading past the end throws.
     */
    private fun readUnsignedByte() = data[position++].toInt() and 0xFF

    /**
     * The first byte is the most significant; bytes 01 02 03 give 66051.
     */
    fun readUnsignedInt24() = (readUnsignedByte() shl 16) or (readUnsignedByte() shl 8) or readUnsignedByte()

    /** Four bytes of seven bits each. */
    fun readSynchSafeInt() = (readUnsignedByte() shl 21) or (readUnsignedByte() shl 14) or (readUnsignedByte() shl 7) or readUnsignedByte()
}

/** Argument checks. */
object Checks {
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException()
}
