/*
 * Reads and writes a type 0x01 message whose body is a length byte checked against 16, then the
 * 16-byte key, then a payload made of whatever bytes the header's length leaves.
 */
package r5

import validation.Validation
import bytes.UnsignedByteCodec
import java.nio.ByteBuffer

class ChallengeMessage : HeaderMessage() {
    override val type: Byte
        get() = 0x01
    val key: ByteArray

    init {
        key = ByteArray(16)
    }

    private var payload: ByteArray
    
    init {
        payload = ByteArray(0)
    }

    override fun size(): Int {
        return headerSizeValue + 1 + key.size + payload.size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        Validation.check(UnsignedByteCodec.decode(buffer.get()) == key.size)
        buffer.get(key)
        // With an empty payload, a length of header size + 17 + 3 leaves 3 payload bytes.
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
        buffer.put(key.size.toByte())
        buffer.put(key)
        buffer.put(payload)
    }
}
