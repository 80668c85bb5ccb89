/*
 * Fixes the kind of every subclass to 0xC021, which is -16351 as a Short.
 */
package r5

abstract class ExtendedMessage : BaseMessage() {
    // LCP
    override fun getKind(): Short {
        return 0xC021.toShort()
    }
}
