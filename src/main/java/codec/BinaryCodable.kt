package codec

import java.nio.ByteBuffer

interface BinaryCodable {
    fun size(): Int

    fun read(buffer: ByteBuffer)

    fun write(buffer: ByteBuffer)
}
