package com.selvivan.tour.ui.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivan.R
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.SimpleViewHolder
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.common.ui.bindToSpinnerDialog
import com.selvivan.databinding.TourdetailsActivityBinding
import com.selvivan.tour.TourId

/**
 * Shows one tour: the info header above a list of the top part (image, description, start), the
 * stations and the bottom part (comments).
 */
class TourDetailsActivity : BaseActivity() {
	private lateinit var binding: TourdetailsActivityBinding
	private val model: TourDetailsViewModel by viewModels()

	private lateinit var topPart: TourDetailsTopPart
	private lateinit var bottomPart: TourDetailsBottomPart

	/**
	 * Empty while nothing is loaded, so the adapter needs no null check for the size.
	 */
	private val tourPoints get() = model.tourWithPoints.value?.points ?: emptyList()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = setContentViewFromBinding(TourdetailsActivityBinding::inflate)
		model.primaryLoadingInfo.bindToFullScreenSpinner(this, binding.swipeRefresh, R.string.guidedetails_load_tourdata)
		model.secondaryLoadingInfo.bindToSpinnerDialog(this)

		binding.infoHeader.init(model, this)

		val list = binding.tourpointsList
		list.layoutManager = LinearLayoutManager(this)
		// Top and bottom are single view instances handed to their holders as they are; this works
		// because only row 0 and the last row use those types.
		topPart = TourDetailsTopPart(this, model, this, list)
		bottomPart = TourDetailsBottomPart(this, model, this)
		list.adapter = adapter

		// Any new tour value rebinds every row, including the step from 0 rows to stations plus 2.
		model.tourWithPoints.observe(this) { adapter.notifyDataSetChanged() }

		binding.swipeRefresh.setOnRefreshListener { model.reload(true) }

		// When the ViewModel already holds data, as after a configuration change, the intent is
		// not read again.
		if (model.tourWithPoints.value == null) {
			// Without a tour id extra nothing is loaded and the list stays empty.
			extractParameters()
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// The new intent must be stored first, because extractParameters reads its extras.
		setIntent(intent)
		// Loads the tour of the new intent into the same ViewModel.
		extractParameters()
	}

	private fun extractParameters() {
		getIntentParameters().getString(TOUR_ID_PARAM)?.let { model.load(TourId(it)) }
	}

	override fun shareTourOrApp() {
		shareTour(model.tour.value)
	}

	/**
	 * The top part comes first and the bottom part last, with one row per station in between;
	 * nothing is shown until the tour is loaded.
	 */
	private val adapter = object : RecyclerView.Adapter<SimpleViewHolder>() {
		// Top, stations, bottom: 5 stations give 7 rows (top at 0, stations 1–5, bottom at 6); a
		// loaded tour with no stations still gives 2.
		override fun getItemCount() = if (model.tourWithPoints.value == null) 0 else tourPoints.size + 2

		override fun getItemViewType(position: Int) = when (position) {
			0 -> TOP_VIEW_TYPE
			itemCount - 1 -> BOTTOM_VIEW_TYPE
			else -> STATION_VIEW_TYPE
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
			val view: View = when (viewType) {
				TOP_VIEW_TYPE -> topPart
				BOTTOM_VIEW_TYPE -> bottomPart
				else -> TourPointListItemViewWithConnection(this@TourDetailsActivity)
			}
			view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			return SimpleViewHolder(view)
		}

		override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
			// Top and bottom parts bind nothing here.
			val tourWithPoints = model.tourWithPoints.value ?: return
			// Row 0 is the top part, so row n shows points[n - 1].
			if (getItemViewType(position) == STATION_VIEW_TYPE) {
				(holder.view as TourPointListItemViewWithConnection).setPointAndTour(tourWithPoints.points[position - 1], tourWithPoints.tour)
			}
		}
	}

	companion object {
		private const val TOUR_ID_PARAM = "tourId"
		private const val TOP_VIEW_TYPE = 1
		private const val STATION_VIEW_TYPE = 2
		private const val BOTTOM_VIEW_TYPE = 3

		fun show(tourId: TourId, context: Context) {
			context.startActivity(createIntent(tourId, context))
		}

		fun createIntent(tourId: TourId, context: Context): Intent {
			val intent = Intent(context, TourDetailsActivity::class.java)
			// Stored as a plain String, read back with getString in extractParameters.
			intent.putExtra(TOUR_ID_PARAM, tourId.value)
			return intent
		}
	}
}
