/*
 * Shows one comment row and handles its delete, report and author actions. setComment stores the
 * comment, container and delete callback, then fills the bound views, or shows only a spinner when
 * the comment is null. The click listeners are set once in init and read those fields when
 * clicked. As a result, a reused view acts on whatever was passed to setComment last. Deleting
 * asks a yes/no question first, then calls the API under a spinner. Success is passed to the
 * callback and failure is shown as an alert.
 */
package com.selvivan.comment.ui

import android.content.Context
import com.selvivan.R
import com.selvivan.comment.Comment
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.DateUtil
import com.selvivan.common.DrawableUtil
import com.selvivan.common.ui.BaseRelativeLayout
import com.selvivan.databinding.CommentViewBinding
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.resource.AudioResource

class CommentView(context: Context) : BaseRelativeLayout(context) {

    val binding = CommentViewBinding.inflate(inflater, this)

    var currentComment: Comment? = null
    /**
     * Only the listeners set up in init read this and container. They do so at click time, not at
     * setup.
     */
    var deleteCallback: ((Comment, CommentsContainer) -> Unit)? = null
    var container: CommentsContainer? = null

    init {
        binding.username.setOnClickListener {
            currentComment?.showAuthorDetails(context, this)
        }

        binding.delete.setOnClickListener {
            yesNoDialog(msg(R.string.comments_really_delete)) {
                deleteComment()
            }
        }
        binding.delete.setImageDrawable(
            DrawableUtil.tintDrawable(
                resources, R.color.icon_dark,
                R.drawable.ic_delete_white_24dp
            )
        )

        // Reporting needs both a comment and a container. If either is null, the click does
        // nothing.
        binding.report.setOnClickListener {
            currentComment?.let { comment ->
                container?.let { container ->
                    val fragment = ReportCommentDialogFragment()
                    fragment.arguments =
                        ReportCommentDialogFragment.createBundle(comment, container, activity())
                    fragment.show(activity().supportFragmentManager, "reportComment")
                }
            }
        }
    }

    /**
     * A null comment means the row is still loading. Only the spinner and content visibility
     * change in that case, so old text stays in the hidden content views.
     */
    fun setComment(
        comment: Comment?, container: CommentsContainer,
        deleteCallback: (Comment, CommentsContainer) -> Unit
    ) {
        this.currentComment = comment
        this.deleteCallback = deleteCallback
        this.container = container

        binding.spinner.visibility = if (comment == null) VISIBLE else GONE
        binding.content.visibility = if (comment == null) GONE else VISIBLE
        if (comment != null) {
            with(binding) {
                text.text = comment.text
                username.text = comment.usernameText(context)
                delete.visibility =
                    if (comment.mayUserDelete(loginData)) VISIBLE else GONE
                // Exactly one of delete and report is visible: delete when mayUserDelete allows
                // it, report otherwise.
                report.visibility =
                    if (delete.visibility == VISIBLE) GONE else VISIBLE
                created.text = DateUtil.formatWithTime(comment.created)
                // The position text is written only when a position exists. Without one, the row
                // is hidden, so stale text from a reused view never shows.
                position.visibility =
                    if (comment.positionInAudioFile == null) GONE else VISIBLE
                comment.positionInAudioFile?.let { positionInAudioFile ->
                    position.text =
                        msg(R.string.comments_audio_position) +
                                ": " + AudioResource.formatAsMinutes(positionInAudioFile)
                }
            }
        }
    }

    /**
     * Does nothing unless both a comment and a container are set.
     */
    private fun deleteComment() {
        currentComment?.let { comment ->
            container?.let { container ->
                showSpinner(msg(R.string.comments_deleting),
                    false,
                    {
                        comment.delete(apiAccess, container)
                    },
                    { result ->
                        when (result) {
                            is ApiCallSuccess ->
                                deleteCallback?.invoke(comment, result.value.second)
                            is ApiCallFailure -> {
                                // On failure the comment stays in place, and the error text is
                                // shown.
                                alert(result.errorAsString)
                            }
                        }
                    })
            }
        }

    }

}
