/*
 * Fixes the kind of every subclass to 0xC023, which is -16349 as a Short.
 */
package r5

abstract class TwoPartMessage : BaseMessage() {
    // PAP
    override fun getKind(): Short {
        return 0xC023.toShort()
    }
}
