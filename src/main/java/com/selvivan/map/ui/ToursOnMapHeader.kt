/*
 * Header view that shows how many tours and stations are on the map, a subtitle, and one of three
 * action buttons. init must be called once: it wires the button callbacks and observes the
 * LiveData, and each emitted value is drawn by initWithPoints. Which button shows depends on the
 * tour count: exactly one tour shows the show-tour button, more than one shows the list button,
 * and zero shows zoom out. A null value means loading and hides all three buttons.
 */
package com.selvivan.map.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.selvivan.R
import com.selvivan.common.HtmlParser
import com.selvivan.common.ui.BaseRelativeLayout
import com.selvivan.databinding.ToursOnMapHeaderBinding
import com.selvivan.map.TourPointsForMap
import com.selvivan.tour.TourId

class ToursOnMapHeader(context: Context, attrs: AttributeSet?) : BaseRelativeLayout(context, attrs) {
    val binding = ToursOnMapHeaderBinding.inflate(inflater, this)

    fun init(points: LiveData<TourPointsForMap?>, owner: LifecycleOwner, showList: () -> Unit, zoomOut: () -> Unit, selectTour: (TourId) -> Unit) {
        points.observe(owner) { tp -> initWithPoints(tp) }
        // Reads the latest value when the button is clicked. Nothing happens if there is no value
        // or no tour id.
        binding.showTourButton.setOnClickListener { points.value?.tourIds?.firstOrNull()?.let { t -> selectTour(t) } }
        binding.showListButton.setOnClickListener { showList() }
        binding.zoomOutButton.setOnClickListener { zoomOut() }
    }

    fun initWithPoints(points: TourPointsForMap?) {
        // Null is shown as loading, with an empty subtitle.
        if (points == null) {
            binding.numToursOnMap.setText(msg(R.string.common_loading))
            binding.toursOnMapSubtitle.setText("")
        } else {
            if (points.numberOfTours == 0) {
                binding.numToursOnMap.setText(msg(R.string.tours_on_map_no_guides))
            } else {
                // The counts and their plural nouns are put into an HTML string, which is then
                // parsed into styled text.
                binding.numToursOnMap.setText(
                    HtmlParser.parse(
                        msg(
                            R.string.tours_on_map_title,
                            points.numberOfTours, resources.getQuantityString(R.plurals.common_guides, points.numberOfTours),
                            points.numberOfPoints, resources.getQuantityString(R.plurals.common_stations, points.numberOfPoints)
                        )
                    )
                )
            }
            binding.toursOnMapSubtitle.setText(
                when {
                    points.tourTitles.size == 1 && points.numberOfTours == 1 -> points.tourTitles.first()
                    points.tourTitles.isNotEmpty() -> msg(R.string.tours_on_map_for_example_tours, points.tourTitles.take(4).joinToString())
                    points.numberOfTours == 1 -> msg(R.string.tours_on_map_press_for_details)
                    points.numberOfTours > 1 -> msg(R.string.tours_on_map_press_for_list)
                    else -> msg(R.string.tours_on_map_zoom_out)
                }
            )
        }
        binding.showTourButton.visibility = if (points != null && points.numberOfTours == 1) View.VISIBLE else View.GONE
        binding.showListButton.visibility = if ((points?.numberOfTours ?: 0) > 1) View.VISIBLE else View.GONE
        binding.zoomOutButton.visibility = if (points != null && points.numberOfTours == 0) View.VISIBLE else View.GONE
    }
}
