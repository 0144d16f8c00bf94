// Stand-in for androidx.viewbinding (not served here): ViewBindings.findChildViewById, which the
// generated bindings use to look up their child views.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindings {
    /**
     * Finds the view with the given id below rootView (rootView itself is not checked): direct
     * children first, then their subtrees depth-first. Returns null when there is none.
     */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View?, id: Int): T? {
        if (rootView !is ViewGroup) return null
        // Unlike the library, direct children are checked before any subtree.
        for (i in 0 until rootView.childCount) {
            val child = rootView.getChildAt(i)
            if (child.id == id) {
                @Suppress("UNCHECKED_CAST")
                return child as T
            }
        }
        for (i in 0 until rootView.childCount) {
            val found = findChildViewById<T>(rootView.getChildAt(i), id)
            if (found != null) return found
        }
        return null
    }
}
