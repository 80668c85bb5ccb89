/*
 * Top-level container that recognises tag 1 as an integer value and tag 3 as one of three
 * short-value element types, chosen by looking at bytes ahead of the read. Other tags become
 * unknown elements kept for write-back. Every tag-3 variant is stored in shortChild, so only the
 * last one read appears in children.
 */
package device.tlv

import bytes.ByteReader
import validation.ValidationException
import java.nio.ByteBuffer

class RootContainer(declaredSize: Int = 0) : ContainerElement(declaredSize) {
    override val children: List<TlvElement>
        get() = listOfNotNull(intChild, shortChild)

    @Throws(ValidationException::class)
    override fun readChild(buffer: ByteBuffer): TlvElement {
        val child = when (val tag = ByteReader.readByte(buffer, 0)) {
            (1).toByte() -> IntValueElement().also {
                intChild = it
            }
            (3).toByte() -> {
                // The element type depends on the magic and, for one magic, on the trailer byte
                val magic = ByteReader.readShort(buffer, 2)
                // Offset 2 lies past the tag and length bytes, where ShortValueElement keeps its
                // magic.
                when (magic) {
                    (-16349).toShort() -> {
                        ShortElement().also {
                            shortChild = it
                        }
                    }
                    (-15837).toShort() -> {
                        // Byte 4 follows the magic. A value of -127 is the trailer
                        // FlaggedShortElement requires, and any other byte means a variable
                        // payload under the same magic.
                        val flag = ByteReader.readByte(buffer, 4)
                        if (flag == (-127).toByte()) {
                            FlaggedShortElement().also {
                                shortChild = it
                            }
                        } else {
                            VariableShortElement(magic).also {
                                shortChild = it
                            }
                        }
                    }
                    else -> {
                        VariableShortElement(magic).also {
                            shortChild = it
                        }
                    }
                }
            }
            else -> {
                UnknownElement(tag)
            }
        }
        child.read(buffer)
        return child
    }

    var intChild: IntValueElement? = null
    var shortChild: ShortValueElement? = null
}
