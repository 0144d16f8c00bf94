/*
 * Builds a vertical layout from the inflated tour-details bottom binding. Depending on
 * appVariant.showComments, the comments view is either bound to the view model's comments model
 * under the given lifecycle owner or removed from layout.
 */
package com.selvivan.tour.ui.details

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.selvivan.common.ui.BaseViewGroup
import com.selvivan.databinding.TourdetailsBottomBinding

class TourDetailsBottomPart(context: Context, model: TourDetailsViewModel, lifecycleOwner: LifecycleOwner) : LinearLayout(context), BaseViewGroup {
    override fun viewGroup(): ViewGroup = this

    val binding = TourdetailsBottomBinding.inflate(inflater, this)

    init {
        orientation = VERTICAL

        val comments = binding.comments
        // GONE rather than INVISIBLE, so the hidden comments view takes no space in the vertical
        // layout.
        if (appVariant.showComments)
            comments.setViewModel(model.commentsOverviewModel, lifecycleOwner)
        else
            comments.visibility = View.GONE
    }
}
