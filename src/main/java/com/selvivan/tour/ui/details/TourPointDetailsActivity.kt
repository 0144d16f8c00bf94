/*
 * Shows the points of one tour as pages in a ViewPager2, one fragment per point, while the view
 * model holds the loaded tour and the selected point. Data is loaded either from intent extras
 * (tour ID plus point ID) or from a link whose last path segment names a point. Swiping a page
 * selects that point in the model, and a change of selection moves the pager, so the two stay in
 * step. The tour is reloaded on resume, on refresh, and when the paid-tours preference newly
 * reports the shown, not yet paid tour as paid.
 */
package com.selvivan.tour.ui.details

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.Transformations
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.selvivan.R
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.databinding.TourpointDetailsActivityBinding
import com.selvivan.map.ui.MapActivity
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.lists.NearGuidesReferencePoint
import com.selvivan.tour.ui.lists.TourListActivity

class TourPointDetailsActivity : BaseActivity() {
	private lateinit var binding: TourpointDetailsActivityBinding
	private val model: TourPointDetailsViewModel by viewModels()

	private val tourPoint get() = model.selectedTourPoint.value
	internal val pointWithTour get() = model.getPointWithTour()
	/**
	 * Empty until a tour is loaded, so page callbacks that fire earlier select nothing.
	 */
	private val tourPoints get() = model.tourWithPoints.value?.points ?: emptyList()

	override fun currentlyDisplayedTourPoint() = pointWithTour

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = setContentViewFromBinding(TourpointDetailsActivityBinding::inflate)
		model.primaryLoadingInfo.bindToFullScreenSpinner(this, null, R.string.guidedetails_load_tourdata)

		binding.tourSmallInfo.init(model.getTourSmallInfoViewModel(), showCloseButton = false, lifecycleOwner = this)

		// The adapter is a property set up when the activity is constructed, so it already exists
		// here.
		binding.tourpointPager.adapter = adapter

		// Reacts only to real changes of the preference value, and reloads only when the tour was
		// not paid before but now counts as paid.
		Transformations.distinctUntilChanged(preferences.paidToursLiveData).observe(this) {
			if (model.tour.value?.paidByUser != true && model.tour.value?.id.let{id -> it.isPaid(id)}) {
				model.reload()
			}
		}

		// The page count is derived from the loaded tour, so every new tour data set needs a full
		// refresh of the pager.
		model.tourWithPoints.observe(this) { adapter.notifyDataSetChanged() }
		binding.tourpointPager.run {
			registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
				override fun onPageSelected(position: Int) {
					val tourPointList = tourPoints
					// Guards against page events that arrive before the data or after the list has
					// shrunk.
					if (position < tourPointList.size)
						model.selectTourPoint(tourPointList[position].id)
				}
			})
		}

		model.selectedTourPoint.observe(this) { point ->
			if (point != null) {
				val position = point.positionInTour
				// positionInTour doubles as the page index; moving from page 2 to 3 is animated,
				// while moving from 2 to 7 jumps directly.
				binding.tourpointPager.setCurrentItem(position, Math.abs(binding.tourpointPager.currentItem - position) <= 1)
			}
		}

		// After a configuration change the view model still holds the data, so the intent is not
		// read again.
		if (model.tourWithPoints.value == null) {
			extractParameters()
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// The activity is reused via SINGLE_TOP, so the new intent is stored before its parameters
		// are read.
		setIntent(intent)
		extractParameters()
	}

	private fun extractParameters() {
		val tourId: String? = getIntentParameters().getString(TOUR_ID_PARAM)
		if (tourId != null) {
			model.load(TourId(tourId))
			val tpId: String? = getIntentParameters().getString(TOUR_POINT_ID_PARAM)
			// A missing point ID passes null as the selection.
			model.selectTourPoint(tpId?.let { TourPointId(it) })
		} else {
			extractParametersFromUrl()
		}
	}

	override fun onResume() {
		super.onResume()
		// Silent refresh, skipped before the first load has produced data.
		if (model.tourWithPoints.value != null)
			model.reload(showLoadingSpinner = false)
	}

	private fun extractParametersFromUrl() {
		val url = intent.data
		var selvivanId = url?.lastPathSegment
		if (url != null && selvivanId != null) {
			//try to find ID pattern, else assume plain ID
			val dashIndex = selvivanId.lastIndexOf("-")  // -1 means not found
			// For example, "old-town-123" gives "123", while "123" stays as it is.
			if (dashIndex != -1) selvivanId = selvivanId.substring(dashIndex + 1) // start reading after the "-"
			val tourPointId = TourPointId(selvivanId)
			// Any value, even an empty one, turns the reload on.
			val reload: Boolean = url.getQueryParameter("reload") != null

			model.loadTourByStationId(tourPointId, reload)
		} else
			alert("Keine gültige Stations-ID gefunden.") { finish() }
	}

	override fun shareTourOrApp() {
		val tour = model.tourWithPoints.value
		// Shares the app while no tour is loaded yet.
		if (tour == null)
			shareApp()
		else
			shareTour(tour.tour)
	}

	override fun showMap() {
		model.getPointWithTour()?.let { pointAndTour -> MapActivity.showTourPoint(this, pointAndTour.point, pointAndTour.tourWithPoints) }
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		super.onCreateOptionsMenu(menu)
		menuInflater.inflate(R.menu.tourpointdetails_menu, menu)
		return true
	}

	override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
		val result = super.onOptionsItemSelected(menuItem)
		when (menuItem.itemId) {
			R.id.player_menu_tour_details -> {
				// Does nothing while no point is selected, but the menu item is still consumed.
				tourPoint?.run { TourDetailsActivity.show(tourId, this@TourPointDetailsActivity) }
				return true
			}
			R.id.player_menu_near_list -> {
				tourPoint?.run { TourListActivity.showNearTours(this@TourPointDetailsActivity, location, NearGuidesReferencePoint.OTHER_GUIDE, name = title) }
				return true
			}
			R.id.player_menu_navigation -> {
				pointWithTour?.run { showGoogleRoute(this) }
				return true
			}
			R.id.player_menu_refresh -> {
				model.reload(true)
				return true
			}
		}
		return result
	}

	private fun showGoogleRoute(point: PointWithTour) {
		val lastPoint = point.previousPoint()

        // Starts the route at the previous point; if there is none, saddr is left out. For
        // example, a previous point at 48.1,11.5 gives "saddr=48.1,11.5&".
        val sourcePart = lastPoint?.let{"saddr=${it.location.lat},${it.location.lng}&" } ?: ""
        var routeString = "https://maps.google.com/maps?${sourcePart}daddr=${point.point.location.lat},${point.point.location.lng}"

		// Every mode other than "CAR" gets the walking flag.
		if (point.tour.meansOfTransport != "CAR") {
			routeString += "&dirflg=w"
		}
		val intent = Intent(Intent.ACTION_VIEW, Uri.parse(routeString))
		intent.component = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
		startActivity(intent)
	}

	/**
	 * Up navigation leads to the selected point's tour, otherwise to the default parent.
	 */
	override fun getSupportParentActivityIntent() = tourPoint?.let { TourDetailsActivity.createIntent(it.tourId, this) } ?: super.getSupportParentActivityIntent()


	override fun shouldShowMapButton() = true


	private val adapter = object : FragmentStateAdapter(this) {
		// Zero pages until a tour with points is available.
		override fun getItemCount() = pointWithTour?.points?.size ?: 0
		// Each fragment receives only its page index.
		override fun createFragment(position: Int) = TourPointDetailsFragment().apply { arguments = TourPointDetailsFragment.createArgs(position) }
	}

	companion object {
		private const val TOUR_ID_PARAM = "tourId"
		private const val TOUR_POINT_ID_PARAM = "tourPointId"

		fun show(context: Context, tourId: TourId, tourPointId: TourPointId) {
			context.startActivity(createIntent(context, tourId, tourPointId))
		}

		fun createIntent(context: Context, tourId: TourId, tourPointId: TourPointId): Intent {
			val intent = Intent(context, TourPointDetailsActivity::class.java)
			// Brings an existing instance to the front and hands it the intent through onNewIntent
			// instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
			intent.putExtra(TOUR_ID_PARAM, tourId.toString())
			intent.putExtra(TOUR_POINT_ID_PARAM, tourPointId.toString())
			return intent
		}

		/**
		 * Opens the map view of the point if lastSeenActivityWasMap is set, otherwise these
		 * details.
		 */
		fun createIntentForMapOrDetails(
			context: Context,
			tour: TourWithPoints,
			tourPoint: FullTourPoint
		) = if (lastSeenActivityWasMap)
			MapActivity.createIntentForTourPoint(context, tourPoint, tour)
		else
			createIntent(context, tour.id, tourPoint.id)
	}
}
