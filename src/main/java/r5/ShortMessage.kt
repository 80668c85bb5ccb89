/*
 * Reads and writes a type 0x08 message holding a 2-byte value in the buffer's byte order, then
 * data filling the rest of the header's length.
 */
package r5

import validation.Validation
import java.nio.ByteBuffer

class ShortMessage : ExtendedMessage() {
    override val type: Byte
        get() = 0x08

    private var value: Short = 0
    private var data: ByteArray

    init {
        data = ByteArray(0)
    }

    override fun size(): Int {
        return headerSizeValue + 2 + data.size
    }

    fun setData(data: ByteArray) {
        this.data = data
    }

    fun setValue(value: Short) {
        this.value = value
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        value = buffer.short
        // size() already counts the 2 value bytes, so a length of header size + 2 + 5 leaves 5
        // data bytes.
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
        buffer.putShort(value)
        buffer.put(data)
    }
}
