/*
 * Shows two tabbed pages in a ViewPager2: the tour list at position 0 and the tour point list at
 * position 1. TabLayoutMediator titles each tab from the same position, so both mappings must stay
 * in step.
 */
package com.selvivan.tour.ui.lists

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.selvivan.R
import com.selvivan.common.ui.BaseFragmentWithLocationProvider
import com.selvivan.databinding.TourAndStationListsBinding

class TourAndStationListsFragment : BaseFragmentWithLocationProvider<TourAndStationListsBinding>(TourAndStationListsBinding::inflate) {

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val pager = binding.pager
        // FragmentStateAdapter(this) hosts the page fragments in this fragment's child fragment
        // manager and ties them to its lifecycle.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return 2
            }

            // Any position other than 0 yields the point list, and getItemCount keeps positions to
            // 0 and 1.
            override fun createFragment(position: Int): Fragment = if (position == 0)
                TourListFragment() else TourPointListFragment()
        }
        // The mediator needs the adapter already set on the pager before attach() links the tabs
        // to the pages.
        TabLayoutMediator(binding.tabLayout, pager) { tab, position ->
            tab.text = msg(
                if (position == 0)
                    R.string.history_guides else R.string.history_stations
            )
        }.attach()
    }
}
