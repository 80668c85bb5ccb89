/*
 * Container that recognises two tags, 3 and -127, each read as a four-byte element, and keeps any
 * other tag as an unknown element so it can be written back.
 */
package device.tlv

import bytes.ByteReader
import validation.ValidationException
import java.nio.ByteBuffer

class Bytes4PairContainer(declaredSize: Int = 0) : ContainerElement(declaredSize) {
    override val children: List<TlvElement>
        get() = listOfNotNull(firstChild, secondChild)

    @Throws(ValidationException::class)
    override fun readChild(buffer: ByteBuffer): TlvElement {
        // The tag at offset 0 picks the type, and child.read then reads the whole element, header
        // included.
        val child = when (val tag = ByteReader.readByte(buffer, 0)) {
            (3).toByte() -> Bytes4Element(tag).also {
                firstChild = it
            }
            (-127).toByte() -> Bytes4Element(tag).also {
                secondChild = it
            }
            else -> UnknownElement(tag)
        }
        child.read(buffer)
        return child
    }

    /**
     * A later element with the same tag replaces the earlier one here, which drops the earlier one
     * from children.
     */
    var firstChild: Bytes4Element? = null
    var secondChild: Bytes4Element? = null
}
