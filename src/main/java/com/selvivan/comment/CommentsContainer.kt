/*
 * Describes anything comments can be attached to: its id, parent type, title, comment count and
 * optional tour or audio context. Adding comments yields a container with a raised count.
 * lastChangedContainer is a shared observable holder, starting as null, for a container that has
 * changed.
 */
package com.selvivan.comment

import androidx.lifecycle.MutableLiveData

import com.selvivan.common.Id
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId

import android.content.Context

interface CommentsContainer {

    companion object {

        val lastChangedContainer = MutableLiveData<CommentsContainer?>(null)

    }

    val id: Id
    val parentType: String
    val title: String
    val numberOfComments: Int

    val tourPointIdForComment: TourPointId?
    val tourIdForComment: TourId?
    val audioFileLengthInSeconds: Int?

    /**
     * Returns the container with its number of comments raised by [number].
     */
    suspend fun incrementNumberOfComments(
        number: Int, comment: Comment, context: Context
    ): CommentsContainer

}
