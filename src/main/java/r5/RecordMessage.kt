/*
 * Base for messages carrying one Bytes4PairContainer after the header. read builds the container
 * with the length left past size(), lets it parse the buffer, then stores it in record; write
 * emits the header and the current record.
 */
package r5

import validation.ValidationException
import device.tlv.Bytes4PairContainer
import java.nio.ByteBuffer

abstract class RecordMessage : ChildContainerMessage() {
    var record: Bytes4PairContainer

    init {
        record = Bytes4PairContainer()
    }

    override fun size(): Int {
        return headerSizeValue + record.size()
    }

    @Throws(ValidationException::class)
    override fun read(buffer: ByteBuffer) {
        readHeader(buffer)
        val record = Bytes4PairContainer(lengthValue - size())
        record.read(buffer)
        this.record = record
    }

    override fun write(buffer: ByteBuffer) {
        writeHeader(buffer)
        record.write(buffer)
    }
}
