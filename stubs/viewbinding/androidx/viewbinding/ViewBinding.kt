// Stand-in for androidx.viewbinding (not served here): the ViewBinding interface that the
// generated bindings in com.selvivan.databinding implement.
package androidx.viewbinding

import android.view.View

/**
 * A binding object for a layout. Declared as a property so Kotlin code can read `binding.root`
 * on a type parameter bound by ViewBinding; its JVM getter is getRoot(), which the Java bindings
 * override with their own root view type.
 */
interface ViewBinding {
    val root: View
}
