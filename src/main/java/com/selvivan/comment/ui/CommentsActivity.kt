/*
 * Opens a screen listing the comments of a tour or one of its points, and loads that tour into the
 * screen's view model on first creation. The identifiers travel as intent extras from show() to
 * onCreate().
 */
package com.selvivan.comment.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.databinding.CommentListBinding
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId

class CommentsActivity : BaseActivity() {

    private val model: CommentListViewModel by viewModels()

    private lateinit var binding: CommentListBinding

    companion object {

        private const val TOUR_ID_PARAM = "tourId"

        private const val TOUR_POINT_ID_PARAM = "tourPointId"

        /**
         * Always puts the tour id as a string extra. The point id is added only when the container
         * has one, so its absence later means the comments belong to the whole tour.
         */
        fun show(context: Context, container: CommentsContainer) {
            val intent = Intent(context, CommentsActivity::class.java)
            intent.putExtra(TOUR_ID_PARAM, container.tourIdForComment.toString())
            container.tourPointIdForComment?.let {
                intent.putExtra(TOUR_POINT_ID_PARAM, it.value)
            }
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setContentViewFromBinding(CommentListBinding::inflate)

        // Updates the header subtitle each time the loaded container changes.
        model.commentsContainer.observe(this) {
            headerView?.setSubtitle(it.title)
        }

        model.tourLoading.bindToFullScreenSpinner(this)

        // The view model from viewModels() survives configuration changes, so a recreated activity
        // keeps its state instead of loading the tour again.
        if (savedInstanceState == null) {
            // Throws if the activity was started without the tour id extra. show() always sets it.
            val tourId = TourId(intentParameters.getString(TOUR_ID_PARAM)!!)
            model.tourPointId.value =
                intentParameters.getString(TOUR_POINT_ID_PARAM)?.let { TourPointId(it) }
            model.loadTour(tourId)
        }
    }

}
