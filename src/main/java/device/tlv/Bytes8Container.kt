/*
 * Container that recognises only tag 1, reading it as an eight-byte element held in child; every
 * other tag is read as an unknown element.
 */
package device.tlv

import bytes.ByteReader
import validation.ValidationException
import java.nio.ByteBuffer

class Bytes8Container(declaredSize: Int = 0) : ContainerElement(declaredSize) {
    override val children: List<TlvElement>
        get() = listOfNotNull(child)

    @Throws(ValidationException::class)
    override fun readChild(buffer: ByteBuffer): TlvElement {
        val element = when (val tag = ByteReader.readByte(buffer, 0)) {
            (1).toByte() -> Bytes8Element().also {
                child = it
            }
            else -> UnknownElement(tag)
        }
        element.read(buffer)
        return element
    }

    /**
     * Set by readChild; if tag 1 repeats, only the last one read is kept.
     */
    var child: Bytes8Element? = null
}
