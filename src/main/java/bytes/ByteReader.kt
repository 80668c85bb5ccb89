/*
 * Reads a byte or a short at an offset from the buffer's position without moving it, moves the
 * position forward, or writes zero bytes.
 */
package bytes

import java.nio.ByteBuffer

object ByteReader {
    // Reads at offset from the current position without moving it
    fun readByte(buffer: ByteBuffer, offset: Int): Byte {
        return buffer.get(buffer.position() + offset)
    }

    fun readShort(buffer: ByteBuffer, offset: Int): Short {
        // Uses the buffer's byte order, which is big-endian unless it was changed.
        return buffer.getShort(buffer.position() + offset)
    }

    fun skip(buffer: ByteBuffer, count: Int) {
        buffer.position(buffer.position() + count)
    }

    fun pad(buffer: ByteBuffer, count: Int) {
        repeat(count) {
            buffer.put(0)
        }
    }
}
