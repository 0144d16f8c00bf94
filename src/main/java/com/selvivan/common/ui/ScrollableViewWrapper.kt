/*
 * Lets callers scroll either a ScrollView or a RecyclerView through one object, using whichever of
 * the two is non-null.
 */
package com.selvivan.common.ui

import android.graphics.Rect
import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView


data class ScrollableViewWrapper(val scrollView: ScrollView?, val recyclerView: RecyclerView?) {

    constructor(scrollView: ScrollView) : this(scrollView, null)

    constructor(recyclerView: RecyclerView) : this(null, recyclerView)

    fun scrollToTopOfView(view: View) {
        // Asks the scroll view to bring the 1x1 rectangle at the view's top-left corner on screen,
        // animated because immediate is false.
        scrollView?.requestChildRectangleOnScreen(view, Rect(0, 0, 1, 1), false)
        // The RecyclerView ignores the view and smooth-scrolls to its first item.
        recyclerView?.smoothScrollToPosition(0)
    }

}
