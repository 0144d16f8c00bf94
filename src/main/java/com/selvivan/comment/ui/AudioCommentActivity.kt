/*
 * Displays one comment left at a tour point, with its author, creation time, position and text.
 * The companion builds the launch intent: tour and tour-point ids go in as strings, and the
 * comment id is added only when given. On first creation the activity reads those extras back into
 * the view model and starts loading the tour. LiveData observers then fill the header subtitle and
 * the bound fields whenever the model publishes a tour point or comment.
 */
package com.selvivan.comment.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.selvivan.comment.Comment
import com.selvivan.comment.CommentId
import com.selvivan.common.DateUtil
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.databinding.AudioCommentBinding
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import android.content.Context

class AudioCommentActivity : BaseActivity() {


  companion object {
    fun show(context: Context, tourId: TourId, tourPointId: TourPointId, commentId: CommentId?) {
      context.startActivity(createIntent(context, tourId, tourPointId, commentId))
    }
    fun createIntent(context: Context, tourId: TourId, tourPointId: TourPointId, commentId: CommentId?): Intent {
      val intent = Intent(context, AudioCommentActivity::class.java)
      intent.putExtra(TOUR_ID_PARAM, tourId.toString())
      intent.putExtra(TOUR_POINT_ID_PARAM, tourPointId.toString())
      commentId?.let { intent.putExtra(COMMENT_ID_PARAM, it.value) }
      // Starting an activity from a non-Activity context, such as an application context, requires
      // FLAG_ACTIVITY_NEW_TASK, so show accepts any Context.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      return intent
    }
  }

  private val model: AudioCommentActivityViewModel by viewModels()
  private lateinit var binding: AudioCommentBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = setContentViewFromBinding(AudioCommentBinding::inflate)
    // Until the comment has loaded, model.comment.value is null and a tap does nothing.
    binding.username.setOnClickListener { model.comment.value?.showAuthorDetails(this, this) }
    model.tourPoint.observe(this) { headerView?.setSubtitle(it?.title) }
    model.comment.observe(this) { it?.let { initWithComment(it) } }

    model.loadingInfo.bindToFullScreenSpinner(this)

    // After recreation the viewModels() instance survives with its ids and data, so the intent is
    // read and loading started only once.
    if (savedInstanceState==null){
      extractParametersAndLoad()
    }
  }

  private fun initWithComment(comment: Comment) {
    binding.username.setText(comment.usernameText(this))
    binding.created.setText(DateUtil.formatWithTime(comment.created))
    binding.position.setText(comment.positionFormatted)
    binding.text.setText(comment.text)
  }

  private fun extractParametersAndLoad() {
    // The !! throws if an intent was built without createIntent; createIntent always sets both
    // tour extras.
    model.tourPointId.value = TourPointId(intentParameters.getString(TOUR_POINT_ID_PARAM)!!)
    // commentId is optional in createIntent; without it no comment is found and the fields keep
    // their defaults.
    model.commentId.value = intentParameters.getString(COMMENT_ID_PARAM)?.let { CommentId(it) }
    model.loadTour(TourId(intentParameters.getString(TOUR_ID_PARAM)!!))
  }
}

/**
 * These keys are shared by createIntent and extractParametersAndLoad, so both must change
 * together.
 */
private const val TOUR_ID_PARAM = "tourId"
private const val TOUR_POINT_ID_PARAM = "tourPointId"
private const val COMMENT_ID_PARAM = "commentId"
