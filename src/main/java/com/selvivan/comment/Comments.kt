/*
 * Holds one window of comments for a parent, starting at the absolute offset from, and keeps a
 * small per-parent cache of overview windows. loadForOverview answers from that cache or fetches
 * the first few comments and stores them. createComment posts through the API, clears the parent's
 * cached overview so the next load refetches, and returns the new comment with an updated
 * container.
 */
package com.selvivan.comment

import com.selvivan.common.CacheMap
import com.selvivan.common.Id
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.http.GMApiAccess
import com.selvivan.json.JsonField

data class Comments(
    val parentId: Id,
    val from: Int,
    val limit: Int,
    val comments: List<Comment>
) {

    constructor(
        parentId: Id,
        from: Int,
        limit: Int,
        json: JsonField
    ) : this(
        parentId, from, limit,
        json.field("comments").toList().map { Comment(it) }
    )

    val size: Int = comments.size

    /**
     * Absolute positions map to list index position - from, so with from = 10 and size = 5,
     * positions 10..14 resolve (12 gives index 2) and 15 gives null.
     */
    fun getByAbsolutePosition(position: Int): Comment? =
        if (from <= position && size + from > position) {
            comments[position - from]
        } else null

    /**
     * Only the first and last positions are checked, which is enough because the window is
     * contiguous.
     */
    fun isInRange(position: Int, limit: Int): Boolean =
        getByAbsolutePosition(position) != null &&
                getByAbsolutePosition(position + limit - 1) != null


    companion object {

        val NUMBER_OF_COMMENTS_FOR_OVERVIEW = 3

        internal val overviewCache = CacheMap<Id, Comments>(30)

        fun getFromCacheForOverview(parentId: Id): Comments? =
            overviewCache[parentId]

        suspend fun loadForOverview(
            parentId: Id,
            apiAccess: GMApiAccess
        ): ApiCallResult<Comments> {
            val existingComments = overviewCache[parentId]
            if (existingComments != null) {
                return ApiCallSuccess(existingComments)
            }
            // An overview is always the first NUMBER_OF_COMMENTS_FOR_OVERVIEW comments, starting
            // at offset 0.
            val callResult = apiAccess.getComments(parentId, 0, NUMBER_OF_COMMENTS_FOR_OVERVIEW)
            // Only successful results are cached, so a failed call is retried on the next load.
            return callResult.onSuccess {
                overviewCache.put(parentId, it)
            }
        }

        fun removeFromCache(parentId: Id) {
            overviewCache.remove(parentId)
        }

        suspend fun createComment(
            apiAccess: GMApiAccess,
            container: CommentsContainer,
            text: String,
            positionInAudioFile: Int?,
            username: String?
        ): ApiCallResult<Pair<Comment, CommentsContainer>> {

            val commentCallResult = apiAccess.createComment(
                container, text, positionInAudioFile, username
            )

            // On success, the parent's cached overview is dropped before building the container,
            // so a later overview load fetches a list that includes the new comment.
            return commentCallResult.mapSuspend { comment ->
                removeFromCache(container.id)
                val containerCopy = container.incrementNumberOfComments(
                    1, comment, apiAccess.context
                )
                Pair(comment, containerCopy)
            }
        }

    }

}
