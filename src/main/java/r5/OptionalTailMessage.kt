package r5

import validation.ValidationException
import validation.Validation
import bytes.UnsignedByteCodec
import java.nio.ByteBuffer

abstract class OptionalTailMessage : TwoPartMessage() {
    private var tail: ByteArray

    init {
        tail = ByteArray(0)
    }

    // The tail is written with a leading length byte only when it is not empty
    override fun size(): Int {
        return headerSizeValue + if (tail.isEmpty()) {
            0
        } else {
            1 + tail.size
        }
    }

    @Throws(ValidationException::class)
    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        // The bytes past the header, from the header's length; 0 means no tail.
        val excess = lengthValue - headerSizeValue
        if (excess == 0) {
            return
        }
        if (excess !in 1..Int.MAX_VALUE) {
            throw ValidationException()
        }
        val length = UnsignedByteCodec.decode(buffer.get())
        // The length byte excludes itself, e.g. an excess of 6 must carry 5.
        Validation.check(length == excess - 1)
        val bytes = ByteArray(length)
        buffer.get(bytes)
        tail = bytes
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        // An empty tail writes no length byte at all, matching size().
        if (tail.isNotEmpty()) {
            buffer.put(tail.size.toByte())
            buffer.put(tail)
        }
    }
}
