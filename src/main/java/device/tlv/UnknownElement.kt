/*
 * Holds an element of any tag as raw payload bytes so it can be written back byte for byte.
 */
package device.tlv

import validation.Validation
import java.nio.ByteBuffer

class UnknownElement(override val tag: Byte) : TlvElement() {
    override fun size(): Int {
        return headerSize + payload.size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        // With an empty payload size() is 2, so declaredLength 7 gives 5 payload bytes, 2 gives
        // none, and anything below 2 fails.
        val remainingSize = declaredLength - size()
        Validation.check(remainingSize >= 0)
        if (remainingSize > 0) {
            val tmp = ByteArray(remainingSize)
            buffer.get(tmp)
            payload = tmp
        }
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        buffer.put(payload)
    }

    private var payload: ByteArray = ByteArray(0)
}
