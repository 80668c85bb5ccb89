/*
 * Element with a caller-chosen tag, the shared two-byte header and four raw data bytes.
 */
package device.tlv

import java.nio.ByteBuffer

class Bytes4Element(override val tag: Byte) : TlvElement() {
    override fun size(): Int {
        return size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        buffer.get(data)
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        buffer.put(data)
    }

    val data: ByteArray = ByteArray(4)
    /**
     * Declared after data, so data.size is already 4 here: 2 + 4 = 6.
     */
    private val size: Int = headerSize + data.size
}
