/*
 * Overlay view that shows compass, distance and accuracy toward a target by creating a
 * NavigationUtil bound to its child views, and that removes itself from layout when there is no
 * target or no support.
 */
package com.selvivan.map.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.selvivan.common.ui.BaseLinearLayout
import com.selvivan.databinding.NavigationMapOverlayBinding
import com.selvivan.geodata.GeoPoint
import com.selvivan.map.NavigationUtil

class NavigationMapOverlay(context: Context, attrs: AttributeSet) : BaseLinearLayout(context, attrs) {

    /**
     * At most one helper is live, and each one is destroyed before it is replaced or dropped.
     */
    var navigationUtil: NavigationUtil? = null
    val binding = NavigationMapOverlayBinding.inflate(inflater, this)


    init {
        // Not clickable, so touches are not handled by the overlay.
        isClickable = false
    }

    fun setTargetLocation(targetLocation: GeoPoint?) {
        if (targetLocation == null) {
            setInvisible()
        } else if (NavigationUtil.isNavigationSupported(activity())) {
            // The old helper is destroyed first, so two helpers never drive the same views.
            navigationUtil?.destroy()
            navigationUtil = NavigationUtil(
                activity(),
                targetLocation,
                binding.mapOverlayCompass,
                binding.mapOverlayDistance,
                binding.mapOverlayAccuracy,
                this
            )
        } else {
            setInvisible()
        }
    }

    /**
     * Releases the helper before hiding, and GONE also frees the overlay's layout space.
     */
    private fun setInvisible() {
        navigationUtil?.destroy()
        navigationUtil = null
        visibility = View.GONE
    }
}
