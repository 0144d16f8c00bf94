/*
 * Renders one tour as a list row, filling its bound views from a Tour and an optional map of
 * search matches keyed by field. setTour stores the tour in currentTour, which both the click
 * listener and the reference-location observer read, so neither does anything until setTour has
 * run. The observer is registered on attach and removed on detach, so the distance text follows
 * location changes only while the row is in a window. When highlightMatches is true, plain values
 * lose their bold styling so that matched fragments stand out.
 */
package com.selvivan.tour.ui.lists

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.selvivan.R
import com.selvivan.common.DateUtil
import com.selvivan.common.HtmlParser
import com.selvivan.common.ui.BaseRelativeLayout
import com.selvivan.databinding.TourListitemBinding
import com.selvivan.tour.Tour
import com.selvivan.tour.TourSearchResult
import com.selvivan.tour.TourSearchResult.Field
import com.selvivan.tour.ui.details.TourDetailsActivity

import org.apache.commons.lang.StringUtils

class TourListItemView(context: Context,
                       private val lifecycleOwner: LifecycleOwner,
                       private val referenceLocation: LiveData<ReferenceLocation?>
) : BaseRelativeLayout(context) {

    private val binding = TourListitemBinding.inflate(inflater, this)
    /**
     * Null until setTour is called, so clicks and location updates before then are ignored.
     */
    private var currentTour: Tour? = null
    private val referenceLocationObserver = Observer<ReferenceLocation?> { referenceLocation ->
        currentTour?.let { setDistanceText(it, referenceLocation) }
    }

    init {
        setOnClickListener {
            currentTour?.let { TourDetailsActivity.show(it.id, activity()) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        referenceLocation.observe(lifecycleOwner, referenceLocationObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        referenceLocation.removeObserver(referenceLocationObserver)
    }

    /**
     * Picks the first case that applies: if a location is known, the distance to the centre of the
     * tour's bounds. Otherwise, if the resource flag is set, the creation date prefixed with "- ".
     * Otherwise the text is cleared, so no value from an earlier tour is left behind.
     */
    private fun setDistanceText(tour: Tour, referenceLocation: ReferenceLocation?) {
        if (referenceLocation != null) {
            binding.distance.text = referenceLocation.distanceText(tour.bounds().center(), false, resources)
        } else if (resources.getBoolean(R.bool.show_guide_creation_date)) {
            binding.distance.text = "- " + DateUtil.formatDateOnly(tour.created)
        } else {
            binding.distance.text = ""
        }
    }

    fun setTour(tour: Tour, matches: Map<TourSearchResult.Field, String?> = emptyMap(), highlightMatches: Boolean = false) {
        currentTour = tour

        setTextWithHighlight(highlightMatches, matches, binding.title, tour.title, Field.TITLE)
        // An AUTHOR match replaces the username. Without one, the username is wrapped in <b> tags
        // only when not highlighting, matching the bold rule in setTextWithHighlight.
        binding.username.text = HtmlParser.parse(msg(R.string.guide_by) + " " +
                (matches[TourSearchResult.Field.AUTHOR] ?: if (highlightMatches) tour.authorUsername else "<b>" + tour.authorUsername + "</b>"))
        // Reads the LiveData value once for the first render; later changes arrive through
        // referenceLocationObserver.
        setDistanceText(tour, referenceLocation.value)
        binding.numberOfPoints.text = tour.numberOfPointsFormatted(activity(), highlightNumber = !highlightMatches)

        binding.price.text = tour.priceText(baseContext())

        val showLanguage = tour.shouldLanguageBeDisplayedInLists()
        if (showLanguage) {
            binding.language.visibility = View.VISIBLE
            binding.language.text = tour.readableLanguage()
        } else {
            binding.language.visibility = View.GONE
        }

        val citySearchResult = matches[TourSearchResult.Field.CITY]
        // The tour's own city phrase is cut to at most 30 characters by StringUtils.abbreviate, so
        // a 40-character phrase becomes 27 characters plus "...". A CITY match is shown in full.
        val city = if (tour.city().isNotBlank()) StringUtils.abbreviate(msg(R.string.guidelist_in_city, tour.city()), 30) else ""
        if (citySearchResult == null) {
            binding.city.text = city
        } else {
            binding.city.text = HtmlParser.parse(msg(R.string.guidelist_in_city, citySearchResult))
        }

        binding.likes.setTour(tour)
        binding.length.text = tour.lengthFormatted(activity(), highlightLength = !highlightMatches)
        binding.length.visibility = if (tour.pointsConnected) View.VISIBLE else View.GONE

        binding.audioLength.text = tour.audioLengthFormatted(activity(), highlightLength = !highlightMatches)

        binding.transport.setImageDrawable(tour.transportDrawable(resources, R.color.lighter_text))
        binding.transport.visibility = if (tour.pointsConnected) View.VISIBLE else View.GONE

        // Visibility is set on every call, so a second setTour with a photo hides a placeholder
        // left over from an earlier tour. The lambda passed to setImage shows the placeholder
        // again whenever setImage calls it.
        binding.noImageContainer.visibility = if (tour.photo.quadraticMiddle == null) View.VISIBLE else View.GONE
        binding.image.setImage(tour.photo.quadraticMiddle, tour.id, false) {
            binding.noImageContainer.visibility = View.VISIBLE
        }


        // The "found in" section is only shown for matches in descriptions or station titles
        binding.foundInContainer.visibility = if (!matches.containsKey(Field.DESCRIPTION) && !matches.containsKey(Field.POINT_DESCRIPTION) && !matches.containsKey(Field.POINT_TITLE)) View.GONE else View.VISIBLE
        // The divider and the three match rows are updated only when the container is visible;
        // otherwise they keep whatever they showed before.
        binding.foundInDivider.visibility = if (binding.foundInContainer.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        if (binding.foundInContainer.visibility == View.VISIBLE) {
            displayMatch(matches, Field.DESCRIPTION, binding.foundInDescriptionLabel, binding.foundInDescription)
            displayMatch(matches, Field.POINT_TITLE, binding.foundInStationTitleLabel, binding.foundInStationTitle)
            displayMatch(matches, Field.POINT_DESCRIPTION, binding.foundInStationDescriptionLabel, binding.foundInStationDescription)
        }
    }

    /**
     * Passing view.typeface keeps the current font family and changes only its style. Any match
     * for the field replaces the plain text.
     */
    private fun setTextWithHighlight(highlightMatches: Boolean, matches: Map<TourSearchResult.Field, String?>, view: TextView, text: CharSequence, field: Field) {
        view.setTypeface(view.typeface, if (highlightMatches) Typeface.NORMAL else Typeface.BOLD)
        val match = matches[field]
        if (match == null) {
            view.text = text
        } else {
            view.text = HtmlParser.parse(match)
        }
    }

    /**
     * The label and the text are hidden together when the field has no match. The text is still
     * set to an empty parse, so content from a previous tour is cleared.
     */
    private fun displayMatch(matches: Map<Field, String?>, field: Field, label: View, view: TextView) {
        val match = matches[field]
        label.visibility = if (match != null) View.VISIBLE else View.GONE
        view.visibility = if (match != null) View.VISIBLE else View.GONE
        view.text = HtmlParser.parse(match ?: "")
    }

}
