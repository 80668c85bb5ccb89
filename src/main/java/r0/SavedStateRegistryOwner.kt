package r0

/**
 * The owner that androidx.savedstate.Recreator takes, so any androidx owner can be handed to
 * Restarter.create.
 */
typealias SavedStateRegistryOwner = androidx.savedstate.SavedStateRegistryOwner
