/*
 * Builds one list row made of a tour point view and, beneath it, the walking distance to the next
 * point.
 */
package com.selvivan.tour.ui.details

import android.content.Context
import android.view.View
import com.selvivan.common.TalkBackUtil
import com.selvivan.common.ui.BaseLinearLayout
import com.selvivan.databinding.TourpointListitemWithConnectionBinding
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.Tour

class TourPointListItemViewWithConnection(context: Context) : BaseLinearLayout(context) {

    val binding = TourpointListitemWithConnectionBinding.inflate(inflater, this)

    init {
        orientation = VERTICAL
    }

    fun setPointAndTour(point: FullTourPoint, tour: Tour) {
        binding.tourpoint.setTourPoint(point, tour)
        binding.tourpoint.removeTourInfo()
        binding.connectionLength.text = point.connection.lengthInMeters.toString() + " m"
        // The distance is shown only for tours with connected points, only when it is above zero,
        // and only while TalkBack is off.
        binding.connectionLength.visibility =
            if (tour.pointsConnected && point.connection.lengthInMeters > 0 && !TalkBackUtil.isTalkBackActive(
                    context
                )
            ) View.VISIBLE else View.GONE
        // The connector is hidden on the last point. With 5 points, positions 0 to 3 show it,
        // while position 4 fails 4 < 4 and hides it.
        binding.connectionContainer.visibility =
            if (point.positionInTour < tour.numberOfPoints - 1) View.VISIBLE else View.GONE
    }
}
