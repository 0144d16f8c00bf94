/*
 * Shows a compact comment block for a tour container: a title with the comment count, the current
 * comments, a "show all" link and a create button. setViewModel() must run before anything else.
 * It sets the lateinit model that the container getter reads, and it subscribes the views to the
 * model's count, loading-state and comment LiveData. The click handlers read the container lazily
 * and do nothing while it is null. A deleted comment is reported by posting the container to
 * CommentsContainer.lastChangedContainer.
 */
package com.selvivan.comment.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.map
import com.selvivan.R
import com.selvivan.comment.Comment
import com.selvivan.comment.Comments
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.DrawableUtil
import com.selvivan.common.ui.BaseRelativeLayout
import com.selvivan.databinding.CommentsOverviewBinding
import org.apache.commons.lang.StringUtils

class CommentsOverviewView(context: Context, attrs: AttributeSet) : BaseRelativeLayout(context, attrs) {

    val binding = CommentsOverviewBinding.inflate(inflater, this)

    lateinit var model: CommentsOverviewViewModel

    init {
        DrawableUtil.tintLeftIcon(
            resources, binding.title, R.drawable.ic_comment_white_18dp, R.color.lighter_text
        )

        binding.title.setOnClickListener {
            container?.let { CommentsActivity.show(context, it) }
        }

        binding.createComment.setOnClickListener {
            container?.let { CreateCommentActivity.show(context, it) }
        }

        binding.showAll.setOnClickListener {
            container?.let { CommentsActivity.show(context, it) }
        }
    }

    /**
     * Reading this before setViewModel() throws, because model is still uninitialized.
     */
    val container: CommentsContainer?
        get() = model.commentsContainer.value

    fun setViewModel(
        viewModel: CommentsOverviewViewModel, lifecycleOwner: LifecycleOwner
    ) {
        this.model = viewModel
        // Only the count is observed here, and it drives both the title and the "show all" link.
        viewModel.commentsContainer.map { it.numberOfComments }.observe(lifecycleOwner) {
            setTitle(it)

            // The link appears only when the count is strictly greater than the overview limit. A
            // count equal to the limit keeps it hidden.
            binding.showAll.visibility = if (it > Comments.NUMBER_OF_COMMENTS_FOR_OVERVIEW) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        viewModel.loadingInfo.observe(lifecycleOwner) {
            binding.spinner.visibility = if (it.loading) View.VISIBLE else View.GONE
            // Spinner and error visibility are set independently, so both can show at once.
            binding.commentsLoadingError.visibility = if (it.errorText != null) View.VISIBLE else View.GONE
        }

        viewModel.comments.observe(lifecycleOwner) {
            addCommentsToContainer(it)
        }
    }

    /**
     * With 0 the title is only the capitalized "no comments" text. With 5 it is the capitalized
     * comments text followed by " (5)".
     */
    private fun setTitle(numberOfComments: Int) {
        val title = when {
            numberOfComments == 0 -> StringUtils.capitalize(msg(R.string.comments_no_comments))
            else -> "${StringUtils.capitalize(msg(R.string.comments_comments))} ($numberOfComments)"
        }
        binding.title.text = title
    }

    /**
     * postValue can be called from any thread and delivers the container to lastChangedContainer
     * observers on the main thread.
     */
    private fun commentDeleted(comment: Comment, container: CommentsContainer?) {
        // Only notify observers that this container changed
        CommentsContainer.lastChangedContainer.postValue(container)
    }

    private fun addCommentsToContainer(comments: Comments) {
        val commentsContainer = binding.commentsContainer
        // Each emission rebuilds the list from scratch, so repeated updates never duplicate views.
        commentsContainer.removeAllViews()

        if (comments.comments.isEmpty()) {
            commentsContainer.visibility = View.GONE
            return
        }

        commentsContainer.visibility = View.VISIBLE

        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 3 dp is converted to whole pixels. The same params object is reused for every child
        // view.
        layoutParams.topMargin = dipToFullPixels(3)

        // Without a container no comment views are added, even though the list is already visible.
        container?.let {
            comments.comments.forEach {comment ->
                val commentView = CommentView(context)
                // commentDeleted is passed as the callback that runs when this comment is removed.
                commentView.setComment(comment, it, ::commentDeleted)
                commentView.setBackgroundResource(R.color.light_text)

                commentsContainer.addView(commentView, layoutParams)
            }
        }
    }

}
