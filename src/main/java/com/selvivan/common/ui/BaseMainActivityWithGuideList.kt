/*
 * Sets the HomeBinding layout as the home content, then lets the subclass configure the action
 * bar, then handles a possible /voucherAppId deep link.
 */
package com.selvivan.common.ui

import com.selvivan.databinding.HomeBinding
import com.selvivan.tour.ui.lists.TourImageListFragment

abstract class BaseMainActivityWithGuideList : BaseMainActivity(), TourImageListFragment.HeaderSource {

    private lateinit var binding: HomeBinding

    abstract fun configureActionBar()

    override fun createHomeContent() {
        binding = setContentViewFromBinding(HomeBinding::inflate)
        configureActionBar()

        checkVoucherAppIdRequest()
    }
}
