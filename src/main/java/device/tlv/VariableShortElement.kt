package device.tlv

import validation.Validation
import java.nio.ByteBuffer

class VariableShortElement(override val magic: Short) : ShortValueElement() {
    private var payload: ByteArray = ByteArray(0)

    override fun size(): Int {
        return headerSize + 2 + payload.size
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        // declaredLength is the whole element length, so removing header and magic leaves the
        // payload, e.g. 10 - 4 = 6 bytes.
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
}
