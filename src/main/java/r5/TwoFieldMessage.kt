/*
 * Reads and writes a type 0x01 message whose body is two byte arrays. Each is preceded by a length
 * byte read as unsigned, so each field spans 0 to 255 bytes.
 */
package r5

import bytes.UnsignedByteCodec
import java.nio.ByteBuffer

class TwoFieldMessage : TwoPartMessage() {
    override val type: Byte
        get() = 0x01

    private var first: ByteArray
    private var second: ByteArray

    init {
        first = ByteArray(0)
        second = ByteArray(0)
    }

    override fun size(): Int {
        // Two length bytes plus both arrays: a 2-byte first and an empty second add 4 to the
        // header size.
        return headerSizeValue + 1 + first.size + 1 + second.size
    }

    fun setFirst(first: ByteArray) {
        this.first = first
    }

    fun setSecond(second: ByteArray) {
        this.second = second
    }

    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        var data = ByteArray(UnsignedByteCodec.decode(buffer.get()))
        buffer.get(data)
        first = data
        data = ByteArray(UnsignedByteCodec.decode(buffer.get()))
        buffer.get(data)
        second = data
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        buffer.put(first.size.toByte())
        buffer.put(first)
        buffer.put(second.size.toByte())
        buffer.put(second)
    }
}
