/*
 * Binds a header of two spinners and a location label to the settings LiveData of the view model.
 * Each spinner is filled from an enum's values in declaration order, so the enum ordinal is also
 * the spinner position in both directions. Settings changes move the selection to the ordinal. A
 * user pick is mapped back with values()[index] and stored through model.update as a copied
 * settings object.
 */
package com.selvivan.tour.ui.lists

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.map
import com.selvivan.R
import com.selvivan.common.ui.BaseViewGroup
import com.selvivan.common.ui.onItemSelected
import com.selvivan.common.ui.setValues
import com.selvivan.databinding.NearToursHeaderBinding
import com.selvivan.tour.NearToursListRadius
import com.selvivan.tour.TourListSortOrder

class NearToursHeaderView(context: Context, private val model: TourListViewModel, lifecycleOwner: LifecycleOwner) : FrameLayout(context, null), BaseViewGroup {

    override fun viewGroup(): ViewGroup = this

    val binding = NearToursHeaderBinding.inflate(inflater, this)

    init {
        model.settings.map { it.referenceLocation }.observe(lifecycleOwner) { location ->
            val fromWhere = location?.nearToursHeaderText(resources) ?: ""
            binding.fromWhere.text = fromWhere
        }
        binding.radiusLabel.setText(R.string.nearby_guides_radius)
        binding.sortingLabel.setText(R.string.nearby_guides_sorting)
        val radius = binding.radius
        // Item order must match NearToursListRadius.values(), because positions are read back as
        // ordinals; for example, position 1 stands for the second declared radius.
        radius.setValues(NearToursListRadius.values().map({ listRadiusItem -> "${listRadiusItem.kilometers} km" }))
        model.settings.map { it.radius }.observe(lifecycleOwner) { radius.setSelection(it.ordinal) }
        // Only the radius field changes in the copied settings, and the other settings stay as
        // they were.
        radius.onItemSelected { selectedRadius -> model.update { it.copy(radius = NearToursListRadius.values()[selectedRadius]) } }

        val sorting = binding.sorting
        sorting.setValues(TourListSortOrder.values().map({ msg(it.messageKey) }))
        model.settings.map { it.sortOrder }.observe(lifecycleOwner) { sorting.setSelection(it.ordinal) }
        // This uses the same index-to-ordinal mapping as radius, so sorting items must stay in
        // TourListSortOrder.values() order.
        sorting.onItemSelected { newSortOrderIndex -> model.update { it.copy(sortOrder = TourListSortOrder.values()[newSortOrderIndex]) } }
    }

}
