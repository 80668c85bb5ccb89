/*
 * Fixes the kind of every subclass to 0x8021, which is -32735 as a Short.
 */
package r5

abstract class ChildContainerMessage : BaseMessage() {
    // IPCP
    override fun getKind(): Short {
        return 0x8021.toShort()
    }
}
