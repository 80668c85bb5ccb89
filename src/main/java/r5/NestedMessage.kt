/*
 * Base for messages whose body after the header is one Bytes8Container. Reading sizes a new
 * container from the header's length and swaps it in only after its read returns, so a throwing
 * read keeps the old body.
 */
package r5

import validation.ValidationException
import device.tlv.Bytes8Container
import java.nio.ByteBuffer

abstract class NestedMessage : ContainerMessage() {
    var body: Bytes8Container

    init {
        body = Bytes8Container()
    }

    override fun size(): Int {
        return headerSizeValue + body.size()
    }

    @Throws(ValidationException::class)
    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        val body = Bytes8Container(lengthValue - size())
        body.read(buffer)
        this.body = body
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        body.write(buffer)
    }
}
