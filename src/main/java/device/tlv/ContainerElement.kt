/*
 * Reads a header-less run of tag-length elements totalling declaredSize bytes. Subclasses decode
 * each element in readChild and hold the known ones in fields exposed as children, while unknown
 * ones land in parsedChildren. read records each tag's stream position in indexByTag, and write
 * sorts by those positions so elements keep the order they were read in.
 */
package device.tlv

import codec.BinaryCodable
import validation.Validation
import validation.ValidationException
import java.nio.ByteBuffer

abstract class ContainerElement(private val declaredSize: Int) : BinaryCodable {
    abstract val children: List<TlvElement>

    var parsedChildren: List<TlvElement> = emptyList()

    val allChildren: List<TlvElement>
        get() = children + parsedChildren

    var indexByTag: MutableMap<Byte, Int> = mutableMapOf()

    // Gives every child whose tag has no write position yet the next one
    private fun assignIndices() {
        // One past the highest position in use, so a new tag goes after every known one.
        var nextIndex = (indexByTag.values.maxOrNull() ?: -1) + 1
        for (e in allChildren) {
            if (!indexByTag.containsKey(e.tag)) {
                indexByTag[e.tag] = nextIndex
                nextIndex++
            }
        }
    }

    override fun size(): Int {
        return allChildren.sumOf { it.size() }
    }

    @Throws(ValidationException::class)
    override fun read(buffer: ByteBuffer) {
        // With no children held yet, size() is 0. For example, declaredSize 10 with children of 6
        // and 4 goes 10, 4, 0 and stops, but children of 6 and 6 reach -2 and fail the check.
        var remainingSize = declaredSize - size()
        val indexByTag = mutableMapOf<Byte, Int>()
        val parsedChildren = mutableListOf<TlvElement>()
        var index = 0
        while (true) {
            Validation.check(remainingSize >= 0)
            if (remainingSize == 0) {
                break
            }
            val child = readChild(buffer)
            indexByTag[child.tag] = index
            remainingSize -= child.size()
            // Unrecognised elements are kept so they can be written back
            if (child is UnknownElement) {
                parsedChildren += child
            }
            index += 1
        }
        // These are swapped in only after the loop finishes, so a failed read keeps the previous
        // positions and unknown children.
        this.indexByTag = indexByTag
        this.parsedChildren = parsedChildren.toList()
    }

    override fun write(buffer: ByteBuffer) {
        assignIndices()
        // Every tag has a position after assignIndices, and children that share a position keep
        // their list order.
        for (child in allChildren.sortedWith { a, b -> compareValues(indexByTag[a.tag], indexByTag[b.tag]) }) {
            child.write(buffer)
        }
    }

    @Throws(ValidationException::class)
    protected abstract fun readChild(buffer: ByteBuffer): TlvElement
}
