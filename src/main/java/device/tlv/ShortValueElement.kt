/*
 * Base for tag-3 elements whose header carries a two-byte magic after tag and length; read checks
 * it against the subclass's magic and write emits it.
 */
package device.tlv

import validation.Validation
import java.nio.ByteBuffer

abstract class ShortValueElement : TlvElement() {
    override val tag: Byte = 3

    abstract val magic: Short

    override fun readHeader(buffer: ByteBuffer) {
        super.readHeader(buffer)
        val actualMagic = buffer.short
        Validation.check(actualMagic == magic)
    }

    override fun writeHeader(buffer: ByteBuffer) {
        super.writeHeader(buffer)
        buffer.putShort(magic)
    }
}
