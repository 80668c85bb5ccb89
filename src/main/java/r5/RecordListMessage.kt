/*
 * Base for messages whose body after the header is one RootContainer. The container is created
 * with the byte count the header's length leaves past size(), and it is assigned to records only
 * once its read returns.
 */
package r5

import validation.ValidationException
import device.tlv.RootContainer
import java.nio.ByteBuffer

abstract class RecordListMessage : ExtendedMessage() {
    var records: RootContainer

    init {
        records = RootContainer()
    }

    override fun size(): Int {
        return headerSizeValue + records.size()
    }

    @Throws(ValidationException::class)
    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        val records = RootContainer(lengthValue - size())
        records.read(buffer)
        this.records = records
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        records.write(buffer)
    }
}
