/*
 * Fixes the kind of every subclass to 0x8057, which is -32681 as a Short.
 */
package r5

abstract class ContainerMessage : BaseMessage() {
    // IPv6CP
    override fun getKind(): Short {
        return 0x8057.toShort()
    }
}
