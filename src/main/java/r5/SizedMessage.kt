/*
 * Base for messages with a 4-byte integer value after the header, then data covering the rest of
 * the header's length.
 */
package r5

import validation.Validation
import java.nio.ByteBuffer

abstract class SizedMessage : ExtendedMessage() {
    /**
     * There is no setter, so write emits the value from the last read, or 0 on a new instance.
     */
    private var value: Int = 0
    private var data: ByteArray

    init {
        data = ByteArray(0)
    }

    override fun size(): Int {
        return headerSizeValue + 4 + data.size
    }

    fun setData(data: ByteArray) {
        this.data = data
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        value = buffer.int
        val remaining = lengthValue - size()
        Validation.check(remaining >= 0)
        if (remaining > 0) {
            val bytes = ByteArray(remaining)
            buffer.get(bytes)
            data = bytes
        }
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        buffer.putInt(value)
        buffer.put(data)
    }
}
