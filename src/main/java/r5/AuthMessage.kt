/*
 * Reads and writes a type 0x02 message. After the header come a length byte checked against 49, a
 * 16-byte key, 8 bytes skipped on read and filled by ByteReader.pad on write, a 24-byte iv and a
 * checksum byte. Any bytes the header's length leaves after these are kept as payload.
 */
package r5

import validation.Validation
import bytes.ByteReader
import bytes.UnsignedByteCodec
import java.nio.ByteBuffer

class AuthMessage : HeaderMessage() {
    override val type: Byte
        get() = 0x02

    val key: ByteArray
    val iv: ByteArray

    init {
        key = ByteArray(16)
        iv = ByteArray(24)
    }

    private var checksum: Byte = 0
    /**
     * 16 + 8 + 24 + 1 counts the key, gap, iv and checksum, but not the length byte itself.
     */
    private val valueSize: Int = key.size + iv.size + 9
    private var payload: ByteArray

    init {
        payload = ByteArray(0)
    }

    override fun size(): Int {
        return headerSizeValue + 1 + valueSize + payload.size
    }
    
    fun setPayload(payload: ByteArray) {
        this.payload = payload
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        Validation.check(UnsignedByteCodec.decode(buffer.get()) == valueSize)
        buffer.get(key)
        ByteReader.skip(buffer, 8)
        buffer.get(iv)
        checksum = buffer.get()
        // With an empty payload, size() covers only the fixed part, so the difference is the
        // payload length.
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
        buffer.put(valueSize.toByte())
        buffer.put(key)
        ByteReader.pad(buffer, 8)
        buffer.put(iv)
        buffer.put(checksum)
        buffer.put(payload)
    }
}
