/*
 * Four-byte element with no payload: tag 3, length and a fixed magic, all handled by the
 * ShortValueElement header methods.
 */
package device.tlv

import java.nio.ByteBuffer

class ShortElement : ShortValueElement() {
    override fun size(): Int {
        return size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
    }

    override val magic: Short = -16349 // 0xc023
    private val size: Int = headerSize + 2
}
