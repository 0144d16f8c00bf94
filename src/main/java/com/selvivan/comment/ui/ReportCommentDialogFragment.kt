/*
 * Shows a dialog where the user types a reason for reporting a comment. On send, a blank reason
 * becomes an error on the view model; otherwise the bundle arguments and the reason are formatted
 * into one feedback text and passed to ReportCommentViewModel.reportComment. The fragment observes
 * the model's error, reporting and result LiveData to show an error label, a spinner dialog and an
 * alert. It dismisses itself only on success. Callers build the arguments with createBundle, since
 * requireArguments throws if none are set.
 */
package com.selvivan.comment.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.selvivan.R
import com.selvivan.comment.Comment
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.ui.BaseDialogFragment
import com.selvivan.common.ui.bindToSpinnerDialog
import com.selvivan.databinding.ReportCommentDialogBinding

class ReportCommentDialogFragment : BaseDialogFragment<ReportCommentDialogBinding>(ReportCommentDialogBinding::inflate) {

    val model: ReportCommentViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model.reporting.bindToSpinnerDialog(baseActivity(), R.string.report_comment_transferring)

        requireDialog().setTitle(msg(R.string.comments_report))
        binding.cancel.setOnClickListener { requireDialog().dismiss() }
        binding.send.setOnClickListener {
            // Blank includes whitespace-only input, so a reason of spaces is rejected without a
            // network call.
            if (binding.reportReason.text.toString().isBlank())
                model.error.value = msg(R.string.report_comment_reason_empty)
            else
                model.reportComment(createFeedbackMessageText(binding.reportReason.text.toString()))
        }

        model.error.observe(this) {
            if (it != null)
                binding.error.text = it

            // Null hides the label but leaves the old text in place.
            binding.error.visibility = if (it != null) View.VISIBLE else View.GONE
        }

        model.result.observe(this) {
            when {
                // Null is the initial value before any report finishes, so nothing is shown.
                it == null -> Unit
                it -> {
                    alert(msg(R.string.report_comment_success))
                    dismiss()
                }
                else -> alert(msg(R.string.report_comment_failure))
            }
        }
    }

    /**
     * Creates the required message for the backend
     *
     * @param reason The reason why this comment should be deleted
     * @return The formatted message
     */
    private fun createFeedbackMessageText(reason: String): String = requireArguments().run {
        // A missing tour point id means the comment belongs to a tour, so the label reads Tour
        // instead of Station and the station id line is left out.
        val tourPointId = getString(TOUR_POINT_ID)
        val sb = StringBuilder()
                .append("Ein Kommentar von ").append(getString(COMMENT_AUTHOR))
                .append(" soll gelöscht werden:\n\n")
                .append(getString(COMMENT_TEXT)!!).append("\n\n")
                .append(if (tourPointId == null) "Tour: " else "Station: ").append(getString(PARENT_TITLE))
                .append("\nTour-ID: ").append(getString(TOUR_ID))
                .append(if (tourPointId != null) "\nStations-ID: ${getString(TOUR_POINT_ID)}" else "")
                .append("\n\nGrund:\n").append(reason)
        sb.toString()
    }

    companion object {
        private const val COMMENT_ID = "commentId"
        private const val COMMENT_TEXT = "commentText"
        private const val COMMENT_AUTHOR = "commentAuthor"
        private const val TOUR_ID = "tourId"
        private const val TOUR_POINT_ID = "tourPointId"
        private const val PARENT_TITLE = "parentTitle"

        fun createBundle(comment: Comment, container: CommentsContainer, context: Context) = Bundle().apply {
            putString(COMMENT_ID, comment.id.toString())
            putString(COMMENT_TEXT, comment.text)
            putString(COMMENT_AUTHOR, comment.usernameText(context))
            putString(TOUR_ID, container.tourIdForComment?.value)
            putString(PARENT_TITLE, container.title)
            // The key is set only when the container has a tour point id, so its absence tells the
            // dialog to treat the comment as a tour comment.
            container.tourPointIdForComment?.let {
                putString(TOUR_POINT_ID, it.value)
            }
        }
    }
}
