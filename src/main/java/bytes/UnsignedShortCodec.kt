/*
 * Widens a signed short to its unsigned value, so (short) -1 gives 65535.
 */
package bytes

object UnsignedShortCodec {
    fun decode(value: Short): Int {
        return value.toInt() and 0xFFFF
    }
}
