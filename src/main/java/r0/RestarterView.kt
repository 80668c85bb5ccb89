/*
 * Attaches a saved-state owner to a view under the R.id.restarterOwner tag key.
 */
package r0

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Stores the owner as a view tag; passing null stores null, replacing any earlier owner.
 */
fun View.setRestarter(owner: SavedStateRegistryOwner?) {
    setTag(R.id.restarterOwner, owner)
}
