/*
 * Shows tours as an image grid whose first row is a full-width header supplied by the hosting
 * activity, backed by a list-loading view model. onViewCreated configures the RecyclerView, seeds
 * the adapter with a null header placeholder on first creation, then passes the model, adapter,
 * layout manager and loading views to BaseListLoadingViewModel.bindToUI. The layout manager
 * recomputes its span count on every measure, and the span lookup, the adapter's edge flags and
 * the bindToUI size lambda all read that current value.
 */
package com.selvivan.tour.ui.lists

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.selvivan.common.ui.BaseFragmentWithLocationProvider
import com.selvivan.common.ui.BaseListLoadingViewModel
import com.selvivan.common.ui.IdentifiableDiffCallback
import com.selvivan.common.ui.SimpleViewHolder
import com.selvivan.databinding.TourImageListFragmentBinding
import com.selvivan.tour.Tour

abstract class TourImageListFragment<T : BaseListLoadingViewModel<Tour>> :
    BaseFragmentWithLocationProvider<TourImageListFragmentBinding>(TourImageListFragmentBinding::inflate) {

    companion object {
        const val HEADER_VIEW_TYPE = 1
        const val DEFAULT_VIEW_TYPE = 2
        const val BATCH_SIZE = 30
    }

    /**
     * The hosting activity must implement this, since onCreateViewHolder casts activity to it with
     * as and would throw ClassCastException otherwise.
     */
    interface HeaderSource {
        val tourImageListHeaderView: View
    }

    protected abstract val model: T

    protected abstract val generalErrorMessage: Int

    /**
     * Target column width of 180 dp in pixels, which onMeasure divides into the measured width to
     * choose the span count.
     */
    private val columnWidth: Int by lazy {
        dipToPixels(180).toInt()
    }

    private val adapter = TourImageListAdapter(IdentifiableDiffCallback())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerview.setHasFixedSize(true)
        binding.loadingView.showTextAtBottom()
        binding.recyclerview.adapter = adapter
        val lm = setUpLayoutManager()
        binding.recyclerview.itemAnimator = null
        if (savedInstanceState == null) {
            // The first item is a placeholder for the header view
            adapter.submitList(listOf(null))
        }
        // The span-based lambda is evaluated on each call, so it follows the count set in
        // onMeasure: three columns give 9.
        BaseListLoadingViewModel.bindToUI(
            model,
            viewLifecycleOwner,
            binding.recyclerview,
            adapter,
            lm,
            binding.loadingView,
            binding.swipeRefresh,
            { lm.spanCount * 3 },
            { showGeneralError() },
            { showToast(it) },
            HEADER_VIEW_TYPE
        )
    }

    private fun setUpLayoutManager(): GridLayoutManager {
        val lm: GridLayoutManager = (object : GridLayoutManager(activity, 1) {
            override fun onMeasure(
                recycler: RecyclerView.Recycler,
                state: RecyclerView.State,
                widthSpec: Int,
                heightSpec: Int
            ) {
                super.onMeasure(recycler, state, widthSpec, heightSpec)
                val size = View.MeasureSpec.getSize(widthSpec)
                if (columnWidth > 0) {
                    // Columns are width divided by columnWidth, clamped to 2..5; for example, 1000
                    // px over 540 px gives 1, raised to 2.
                    val spanCount = 2.coerceAtLeast((size / columnWidth))
                        .coerceAtMost(5)
                    setSpanCount(spanCount)
                    // The cache holds 2·span² views but at least 20, so 3 columns give 20 and 5
                    // give 50.
                    binding.recyclerview.setItemViewCacheSize(
                        (2 * spanCount * spanCount).coerceAtLeast(20)
                    )
                }
            }
        })
        lm.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Position 0 is the header, so it takes every column; each tour cell takes
                    // one.
                    return if (position == 0) lm.spanCount else 1
                }
            }
        lm.isSmoothScrollbarEnabled = true
        binding.recyclerview.layoutManager = lm
        return lm
    }

    /**
     * The loading view is made visible first so the error shows even if it was hidden earlier.
     */
    private fun showGeneralError() {
        binding.loadingView.visibility = View.VISIBLE
        binding.loadingView.showError(msg(generalErrorMessage))
    }

    /**
     * By default null is passed as the second argument to setTour; subclasses can override this to
     * pass something else.
     */
    protected open fun setTourInListItem(listItem: TourImageListItem, tour: Tour, left: Boolean, right: Boolean){
        listItem.setTour(tour, null, left, right)
    }
    private inner class TourImageListAdapter(callback: IdentifiableDiffCallback<Tour>) :
        ListAdapter<Tour, SimpleViewHolder>(callback) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            return if (viewType == HEADER_VIEW_TYPE) {
                SimpleViewHolder((activity as HeaderSource).tourImageListHeaderView)
            } else {
                SimpleViewHolder(TourImageListItem(baseActivity()))
            }
        }

        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            // Position 0 holds the header placeholder, so it has no tour to bind.
            if (position != 0) {
                val layoutManager =
                    binding.recyclerview.layoutManager as GridLayoutManager
                val spanCount = layoutManager.spanCount
                // The header shifts tours by one, so position p sits in column (p-1) % span. With
                // 3 columns, positions 1 and 4 are left edges and 3 and 6 are right edges.
                setTourInListItem(
                    holder.view as TourImageListItem,
                    getItem(position),
                    (position - 1) % spanCount == 0,
                    position % spanCount == 0
                )
            }
        }

        override fun getItemViewType(position: Int) =
            if (position == 0) HEADER_VIEW_TYPE else DEFAULT_VIEW_TYPE

    }


}
