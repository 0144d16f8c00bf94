/*
 * Lets the user write a comment on a tour or one of its points. show() packs the ids into intent
 * extras, onCreate reads them on first creation only and asks the view model to load the tour,
 * whose container then drives initUi. The terms checkbox state lives in model.termsAccepted, which
 * gates the OK button. On OK the inputs are parsed, validated and turned into a seconds offset
 * before saveComment; the screen closes once createdComment emits.
 */
package com.selvivan.comment.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.activity.viewModels
import com.selvivan.R
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.common.ui.bindToSpinnerDialog
import com.selvivan.databinding.CreateCommentBinding
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId

class CreateCommentActivity : BaseActivity() {
  private val model: CreateCommentViewModel by viewModels()
  private lateinit var binding: CreateCommentBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = setContentViewFromBinding(CreateCommentBinding::inflate)

    model.loading.bindToFullScreenSpinner(this)
    model.creatingComment.bindToSpinnerDialog(this, R.string.createcomment_tranferring_new_comment)
    model.container.observe(this) { initUi(it) }
    model.createdComment.observe(this) { showToast(msg(R.string.createcomment_saved)); finish() }

    binding.acceptTermsText.movementMethod = LinkMovementMethod.getInstance()
    binding.acceptTermsText.isClickable = true
    // Tapping the text flips acceptance by writing the inverse of the checkbox's current state;
    // the observer below then syncs the checkbox itself.
    binding.acceptTermsText.setOnClickListener { model.termsAccepted.value = !binding.acceptTerms.isChecked }

    binding.acceptTerms.setOnClickListener { model.termsAccepted.value = binding.acceptTerms.isChecked }
    // termsAccepted is the single source for both click paths; this observer mirrors it onto the
    // OK button and the checkbox.
    model.termsAccepted.observe(this) {
      binding.okButton.isEnabled = it
      binding.acceptTerms.isChecked = it
    }

    binding.okButton.setOnClickListener {
      // Until the container has loaded, OK does nothing.
      model.container.value?.also { container ->
        val text = binding.text.text.toString()
        val username = binding.username.text.toString().toStringOptionIfNotBlank()
        val positionChecked = binding.audioPositionCheckbox.isChecked
        val positionMinutes: Int? = binding.audioPositionMinutes.text.toString().toIntOption()
        val positionSeconds: Int? = binding.audioPositionSeconds.text.toString().toIntOption()

        if (validate(
            positionChecked, positionMinutes, positionSeconds,
            text,
            username,
            container
          )
        ) {
          model.saveComment(text, extractPosition(positionChecked, positionMinutes, positionSeconds), username)
          // The name is stored only after validation passes and only if one was typed, so initUi
          // can prefill it next time.
          username?.also { preferences.usernameForComments = it }
        }
      }
    }

    binding.audioPositionCheckbox.setOnCheckedChangeListener { _, isChecked ->
      binding.audioPositionInputs.visibility = when {
        isChecked -> View.VISIBLE
        else      -> View.GONE
      }
    }

    binding.cancelButton.setOnClickListener { finish() }

    // The ids are read only on first creation, so a recreated activity does not load the tour
    // again. The tour id extra must be present; the tour point id may be absent, leaving
    // tourPointId null.
    if (savedInstanceState == null) {
      val tourId = TourId(intentParameters.getString(TOUR_ID_PARAM)!!)
      model.tourPointId.value = intentParameters.getString(TOUR_POINT_ID_PARAM)?.let { TourPointId(it) }

      model.loadTour(tourId)
    }
  }

  private fun initUi(container: CommentsContainer) {
    headerView?.setSubtitle(container.title)
    binding.audioPositionContainer.visibility =
    if (container.audioFileLengthInSeconds != null) View.VISIBLE else View.GONE

    // Logged-in users get no name field, and validate skips the name check for them.
    val notLoggedIn = loginData.userId == null
    binding.username.visibility = if (notLoggedIn) View.VISIBLE else View.GONE
    if (notLoggedIn) preferences.usernameForComments?.also { binding.username.setText(it) }
  }

  private fun String.toIntOption() = if (isBlank()) null else toInt()

  private fun String.toStringOptionIfNotBlank() = if (isBlank()) null else this

  private fun extractPosition(positionChecked: Boolean, positionMinutes: Int?, positionSeconds: Int?) =
    if (positionChecked) toSeconds(positionMinutes, positionSeconds) else null

  /**
   * Either field alone is enough: minutes 2 with blank seconds gives 120. Both blank gives null,
   * which validate reports as a missing position.
   */
  private fun toSeconds(minutes: Int?, seconds: Int?) = when {
    minutes != null || seconds != null ->
      (minutes?.let { minutes * 60 } ?: 0) +
      (seconds ?: 0)
    else                               -> null
  }

  private fun validate(
    positionChecked: Boolean, positionMinutes: Int?, positionSeconds: Int?,
    text: String,
    username: String?,
    container: CommentsContainer
  ): Boolean {
    // Checks run in order: text, then name, then position. A failing text or name check shows its
    // alert and falls through to the final return false. With the position box unchecked, the
    // result is true.
    when {
      text.isBlank()                    -> alert(msg(R.string.createcomment_text_required))
      username == null && loginData.userId == null -> alert(msg(R.string.createcomment_username_required))
      positionChecked -> {
        val positionInSeconds = toSeconds(positionMinutes, positionSeconds)
        if (positionInSeconds == null) {
          alert(msg(R.string.createcomment_audio_position_required))

          return false
        } else if (positionInSeconds > (container.audioFileLengthInSeconds ?: 0)) {
          alert(msg(R.string.createcomment_audio_position_too_long))

          return false
        } else if (positionInSeconds < 0) {
          alert(msg(R.string.createcomment_audio_position_smaller_than_0))

          return false
        } else return true
      }
      else                              -> return true
    }

    return false
  }

  companion object {
    private const val TOUR_POINT_ID_PARAM = "tourPointId"
    private const val TOUR_ID_PARAM = "tourId"

    fun show(context: Context, container: CommentsContainer) {
      val intent = Intent(context, CreateCommentActivity::class.java)

      // The tour point extra is only put when present, so a missing point reads back as null in
      // onCreate.
      container.tourPointIdForComment?.also { intent.putExtra(TOUR_POINT_ID_PARAM, it.value) }
      intent.putExtra(TOUR_ID_PARAM, container.tourIdForComment?.value)

      context.startActivity(intent)
    }
  }
}
