/*
 * Lets a value give its encoded size in bytes and read or write itself on a ByteBuffer.
 */
package codec

import validation.ValidationException
import java.nio.ByteBuffer

interface BinaryCodable {
    fun size(): Int

    @Throws(ValidationException::class)
    fun read(buffer: ByteBuffer)

    fun write(buffer: ByteBuffer)
}
