/*
 * Wraps a SavedStateRegistry for one SavedStateRegistryOwner and runs its attach, restore and save
 * steps. performAttach throws unless the owner's lifecycle is still INITIALIZED. performRestore
 * first attaches if that has not happened, then throws once the owner is at least STARTED.
 * performSave hands the registry's state to the given bundle. The suppression lets the file use
 * androidx.savedstate declarations that Kotlin visibility would otherwise reject.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package r0

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

class Restarter private constructor(
    private val owner: SavedStateRegistryOwner,
) {
    private val controller = SavedStateRegistry()
    /**
     * Lets performRestore skip attaching when performAttach already ran; performAttach itself
     * never reads it.
     */
    private var attached = false

    companion object {
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): Restarter {
            return Restarter(owner)
        }
    }

    fun getController(): SavedStateRegistry {
        return controller
    }

    fun performAttach() {
        val lifecycle = this.owner.lifecycle
        if (lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            throw IllegalStateException("Restarter must be created only during owner's initialization stage")
        } else {
            lifecycle.addObserver(Recreator(this.owner))
            controller.performAttach(lifecycle)
            attached = true
            return
        }
    }

    fun performRestore(bundle: Bundle?) {
        if (!attached) {
            performAttach()
        }
        val lifecycle = this.owner.lifecycle
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("performRestore cannot be called when owner is " + lifecycle.currentState)
        } else {
            controller.performRestore(bundle)
            return
        }
    }

    fun performSave(outBundle: Bundle) {
        controller.performSave(outBundle)
    }

}
