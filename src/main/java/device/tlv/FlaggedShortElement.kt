/*
 * Five-byte element made of tag, length and a fixed magic, then a trailer byte that read requires
 * to be -127 and write emits.
 */
package device.tlv

import validation.Validation
import java.nio.ByteBuffer

class FlaggedShortElement : ShortValueElement() {
    override fun size(): Int {
        return size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        val actualTrailer = buffer.get()
        Validation.check(actualTrailer == trailer)
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        buffer.put(trailer)
    }

    override val magic: Short = -15837 // 0xc223
    /**
     * headerSize 2 plus magic 2 plus trailer 1 = 5.
     */
    private val size: Int = headerSize + 3
    private val trailer: Byte = -127 // 0x81
}
