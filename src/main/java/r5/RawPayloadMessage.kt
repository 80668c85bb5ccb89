/*
 * Base for messages, typed by their subclasses, whose body after the header is raw payload bytes.
 * read takes the header's length minus the current size as the payload length and leaves the
 * payload unchanged when that is zero.
 */
package r5

import validation.Validation
import java.nio.ByteBuffer

abstract class RawPayloadMessage : ExtendedMessage() {
    private var payload: ByteArray

    init {
        payload = ByteArray(0)
    }

    override fun size(): Int {
        return headerSizeValue + payload.size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        val remaining = lengthValue - size()
        Validation.check(remaining >= 0)
        if (remaining > 0) {
            val bytes = ByteArray(remaining)
            buffer.get(bytes)
            payload = bytes
        }
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        buffer.put(payload)
    }
}
