/*
 * Element with fixed tag 1, the two-byte header and eight raw data bytes, which read fills in
 * place.
 */
package device.tlv

import java.nio.ByteBuffer

class Bytes8Element : TlvElement() {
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

    override val tag: Byte = 1
    val data: ByteArray = ByteArray(8)
    /**
     * Computed after data exists: 2 + 8 = 10.
     */
    private val size: Int = headerSize + data.size
}
