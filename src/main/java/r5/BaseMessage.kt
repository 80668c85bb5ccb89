/*
 * Holds the 12-byte header that message types share, and checks it or writes it around each
 * subclass's body. readHeader rejects a wrong magic, marker, kind or type and records the total
 * length and flags. writeHeader takes both length fields from size().
 */
package r5

import validation.Validation
import bytes.UnsignedShortCodec
import codec.BinaryCodable
import java.nio.ByteBuffer

abstract class BaseMessage : BinaryCodable {
    /**
     * Total length from the last readHeader; subclasses read it through lengthValue to size their
     * trailing data, and writing never changes it.
     */
    private var length: Int = 0
    private var flags: Byte = 0
    /**
     * The first 8 bytes are the magic, total length, marker and kind. The trailing length field
     * counts everything after them, so a 30-byte message carries 22 there.
     */
    private val baseSize = 8
    private val headerSize = baseSize + 4

    abstract val type: Byte

    val flagsValue: Byte
        get() = flags

    fun setFlags(flags: Byte) {
        this.flags = flags
    }

    protected val headerSizeValue: Int
        get() = headerSize

    abstract fun getKind(): Short

    protected val lengthValue: Int
        get() = length

    // Fixed header: magic, total length, marker, kind, type, flags, length after the base part
    protected fun readHeader(buffer: ByteBuffer) {
        Validation.check(buffer.short == 0x1000.toShort())
        length = UnsignedShortCodec.decode(buffer.short)
        Validation.check(buffer.short == 0xFF03.toShort())
        Validation.check(buffer.short == getKind())
        Validation.check(buffer.get() == type)
        flags = buffer.get()
        Validation.check(baseSize + UnsignedShortCodec.decode(buffer.short) == length)
    }

    protected fun writeHeader(buffer: ByteBuffer) {
        buffer.putShort(0x1000.toShort())
        buffer.putShort(size().toShort())
        buffer.putShort(0xFF03.toShort())
        buffer.putShort(getKind())
        buffer.put(type)
        buffer.put(flags)
        buffer.putShort((size() - baseSize).toShort())
    }

}
