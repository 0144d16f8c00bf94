/*
 * Publishes the comment list for an overview of one container. Each parent container is replaced
 * by the most recently changed container when both share an id. Repeated equal containers are
 * filtered out, and each new container starts a fresh load that either emits an empty list
 * directly or fetches comments while updating loadingInfo.
 */
package com.selvivan.comment.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap

import com.selvivan.comment.Comments
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.loadingWhile
import com.selvivan.http.GMApiAccess

class CommentsOverviewViewModel(val apiAccess: GMApiAccess, private val parentCommentsContainer: LiveData<out CommentsContainer>) {

    /**
     * Starts as not loading; loadingWhile updates it around each overview fetch.
     */
    val loadingInfo: MutableLiveData<LoadingInfo> = MutableLiveData(LoadingInfo.notLoading)

    // Prefers the most recently changed container when it refers to the same id as the parent's.
    val commentsContainer: LiveData<CommentsContainer> = parentCommentsContainer.switchMap { container ->
        CommentsContainer.lastChangedContainer.map {
            if (it?.id == container.id) it
            else container
        }
    }

    /**
     * distinctUntilChanged keeps an equal container from restarting the load.
     */
    val comments = commentsContainer.distinctUntilChanged().switchMap { container ->
        liveData<Comments> {
            // A container reporting zero comments skips the fetch and emits an empty list right
            // away.
            if (container.numberOfComments == 0) {
                val comments = Comments(container.id, 0, Comments.NUMBER_OF_COMMENTS_FOR_OVERVIEW, listOf())
                emit(comments)}
            else {
                val comments = loadingWhile(loadingInfo) {
                    Comments.loadForOverview(container.id, apiAccess)
                }
                // A null result emits nothing for this container.
                comments?.let { emit(it) }
            }
        }
    }



}
