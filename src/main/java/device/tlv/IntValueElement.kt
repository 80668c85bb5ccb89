/*
 * Four-byte element with tag 1 carrying a two-byte value, which read passes through
 * UnsignedShortCodec.decode into an Int.
 */
package device.tlv

import bytes.UnsignedShortCodec
import java.nio.ByteBuffer

class IntValueElement : TlvElement() {
    override fun size(): Int {
        return size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        value = UnsignedShortCodec.decode(buffer.short)
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        // toShort keeps only the low 16 bits of value.
        buffer.putShort(value.toShort())
    }

    override val tag: Byte = 1
    var value: Int = 0
    private val size: Int = headerSize + 2
}
