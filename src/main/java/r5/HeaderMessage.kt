/*
 * Fixes the kind of every subclass to 0xC223, which is -15837 as a Short.
 */
package r5

abstract class HeaderMessage : BaseMessage() {
    // CHAP
    override fun getKind(): Short {
        return 0xC223.toShort()
    }
}
