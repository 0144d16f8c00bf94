/*
 * Shows a paged list of comments and shares its model with the host activity, so every fragment of
 * that activity sees the same tour and container. Each row is given the model's current
 * commentsContainer and a delete callback. After a delete, the callback tells lastChangedContainer
 * observers and reloads the tour.
 */
package com.selvivan.comment.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.selvivan.R
import com.selvivan.comment.Comment
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.ui.BasePagedListFragment

class CommentListFragment : BasePagedListFragment<Comment, CommentView>() {

    override val model: CommentListViewModel by activityViewModels()

    override fun createItemView(): CommentView {
        return CommentView(activity() as Context)
    }

    override fun setItemInView(view: CommentView, item: Comment, itemBefore: Comment?, itemAfter: Comment?) {
        // The !! needs commentsContainer to hold a value before any row is bound; binding a row
        // throws otherwise.
        val container = model.commentsContainer.value!!
        view.setComment(item, container) { comment, container -> commentDeleted(comment, container) }
    }

    /**
     * Tells observers of lastChangedContainer, then reloads the whole tour rather than dropping
     * the single comment; the reload does nothing when no tour is loaded yet.
     */
    private fun commentDeleted(comment: Comment, container: CommentsContainer) {
        // postValue can be called from any thread and delivers the value on the main thread.
        CommentsContainer.lastChangedContainer.postValue(container)
        model.tour.value?.let { tour ->
            model.loadTour(tour.id)
        }
    }

    override fun emptyMessageText(): LiveData<String> {
        return MutableLiveData(msg(R.string.comments_no_comments))
    }

    /**
     * No arguments are read; all input comes from the shared model.
     */
    override fun extractParameters(arguments: Bundle?) {
    }
}
