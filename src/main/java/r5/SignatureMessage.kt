/*
 * Reads and writes a type 0x03 message whose body is a 42-byte signature, then a payload filling
 * the rest of the header's length. Reading checks the signature's text form only after the payload
 * is read, so a signature rejected by isValid has already consumed its bytes and left them in the
 * fields. write emits the fields without checking them.
 */
package r5

import validation.ValidationException
import validation.Validation
import java.nio.ByteBuffer

class SignatureMessage : HeaderMessage() {
    override val type: Byte
        get() = 0x03

    val signature: ByteArray

    init {
        signature = ByteArray(42)
    }

    private var payload: ByteArray

    init {
        payload = ByteArray(0)
    }

    // Expects "S=" followed only by digits or the letters A-F
    private fun isValid(): Boolean {
        if (signature[0] != 'S'.code.toByte()) {
            return false
        }
        if (signature[1] != '='.code.toByte()) {
            return false
        }
        // Checks the 40 bytes after the prefix; lowercase a to f fall outside both ranges.
        for (b in signature.sliceArray(2 until signature.size)) {
            if (0x30 <= b && b < 0x3A || 0x41 <= b && b < 0x47) {
                continue
            }
            return false
        }
        return true
    }

    override fun size(): Int {
        return headerSizeValue + signature.size + payload.size
    }

    @Throws(ValidationException::class)
    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        buffer.get(signature)
        val remaining = lengthValue - size()
        Validation.check(remaining >= 0)
        if (remaining > 0) {
            val bytes = ByteArray(remaining)
            buffer.get(bytes)
            payload = bytes
        }
        if (!isValid()) {
            throw ValidationException()
        }
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        buffer.put(signature)
        buffer.put(payload)
    }
}
