/*
 * Reads and writes a type 0x04 message whose whole body after the header is raw data, sized from
 * the header's length.
 */
package r5

import validation.Validation
import java.nio.ByteBuffer

class DataMessage : HeaderMessage() {
    override val type: Byte
        get() = 0x04

    private var data: ByteArray

    init {
        data = ByteArray(0)
    }

    override fun size(): Int {
        return headerSizeValue + data.size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        val remaining = lengthValue - size()
        Validation.check(remaining >= 0)
        // When nothing remains, data keeps its earlier contents, which are empty on a new
        // instance.
        if (remaining > 0) {
            val bytes = ByteArray(remaining)
            buffer.get(bytes)
            data = bytes
        }
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        buffer.put(data)
    }
}
