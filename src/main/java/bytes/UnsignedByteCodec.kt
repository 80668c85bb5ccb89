/*
 * Widens a signed byte to its unsigned value, so (byte) -1 gives 255.
 */
package bytes

object UnsignedByteCodec {
    fun decode(value: Byte): Int {
        return value.toInt() and 0xFF
    }
}
