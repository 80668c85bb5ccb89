/*
 * Base for tag-length elements: one tag byte and one length byte, where the length is the
 * element's full size including the header.
 */
package device.tlv

import bytes.UnsignedByteCodec
import codec.BinaryCodable
import validation.Validation
import java.nio.ByteBuffer

abstract class TlvElement : BinaryCodable {
    abstract val tag: Byte

    protected var declaredLength: Int = 0
        private set

    protected val headerSize: Int = 2

    protected open fun readHeader(buffer: ByteBuffer) {
        val actualTag = buffer.get()
        Validation.check(tag == actualTag)
        // Kept for subclasses with variable payloads, which subtract their current size from it.
        declaredLength = UnsignedByteCodec.decode(buffer.get())
    }

    protected open fun writeHeader(buffer: ByteBuffer) {
        buffer.put(tag)
        buffer.put(size().toByte())
    }
}
