/*
 * Models one comment read from JSON and written back with the same field keys. The author's state
 * controls how the comment is shown and who may act on it: a deleted-author username hides the
 * name, blocks the author-details action and blocks deletion. Deleting calls the API, then clears
 * the container's cached comments and returns the container with its count lowered by one.
 */
package com.selvivan.comment

import android.content.Context

import com.selvivan.R
import com.selvivan.common.Identifiable
import com.selvivan.common.ui.BaseContextOrView
import com.selvivan.http.ApiCallResult
import com.selvivan.http.GMApiAccess
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.resource.AudioResource
import com.selvivan.user.LoginData
import com.selvivan.user.UserId
import com.selvivan.user.ui.UserDetailsActivity

import hirondelle.date4j.DateTime

data class Comment (
        override val id: CommentId,
        val authorUsername: String,
        val authorId: UserId?,
        val appId: String?,
        val created: DateTime,
        val positionInAudioFile: Int?,
        val rating: Int?,
        val text: String
): JsonSerializable, Identifiable<CommentId>
{

	/**
	 * Computed once from the username, and checked first by every author-related method below.
	 */
	private val userDeleted = authorUsername == DELETED_USERNAME


	companion object {

		const val PARENT_TYPE_TOUR = "tour"

		const val PARENT_TYPE_TOUR_POINT = "tourPoint"


		private const val ID = "id"

		private const val AUTHOR_USERNAME = "authorUsername"

		private const val AUTHOR_ID = "authorId"

		private const val APP_ID = "appId"

		private const val CREATED = "created"

		private const val POSITION_IN_AUDIOFILE = "positionInAudioFile"

		private const val RATING = "rating"

		private const val TEXT = "text"


		private const val DELETED_USERNAME = "[deleted]"

		// An all-zero author id means the comment has no registered author
		private const val NULL_OBJECT_ID = "000000000000000000000000"

	}


	/**
	 * Position and rating are read only when their fields are present; otherwise they stay null.
	 */
	constructor(json: JsonField) : this(
			CommentId(json.string(ID)),
			json.string(AUTHOR_USERNAME),
			json.field(AUTHOR_ID).optString()?.takeIf { it != NULL_OBJECT_ID }?.let { UserId(it) },
			json.field(APP_ID).optString(),
			DateTime(json.string(CREATED)),
			json.optField(POSITION_IN_AUDIOFILE)?.asInt(),
			json.optField(RATING)?.asInt(),
			json.string(TEXT)
	)


	suspend fun delete(apiAccess: GMApiAccess, container: CommentsContainer): ApiCallResult<Pair<CommentId, CommentsContainer>>
	{
		// The result pairs the deleted id with the container returned by adjusting its comment
		// count by -1, passing this comment to that adjustment.
		return apiAccess.deleteComment(id).mapSuspend { Comments.removeFromCache(container.id); Pair(id, container.incrementNumberOfComments(-1, this, apiAccess.context)) }
	}

	fun usernameText(context: Context): String
	{
		return if (userDeleted)
			context.resources.getString(R.string.comments_deleted_user)
		else
			authorUsername
	}

	/**
	 * Empty both when no position is set and when formatAsMinutes returns null.
	 */
	val positionFormatted: String get() = if (positionInAudioFile != null) (AudioResource.formatAsMinutes(positionInAudioFile) ?: "") else ""

	/**
	 * Does nothing for deleted authors. Unregistered authors, who have no id, get an alert, and
	 * registered authors open their details screen.
	 */
	fun showAuthorDetails(context: Context, base: BaseContextOrView)
	{
		if (!userDeleted)
			if (authorId == null)
				base.alert(base.msg(R.string.comments_unregistered_user))
			else
				UserDetailsActivity.show(context, authorId)
	}

	/**
	 * Example: with authorId null but appId equal to loginData.appUserId, this returns true. For a
	 * deleted author it is always false.
	 */
	fun mayUserDelete(loginData: LoginData): Boolean = if (userDeleted) false else ((authorId != null && authorId == loginData.userId) || appId == loginData.appUserId)

	fun isUserDeleted(): Boolean = userDeleted

	/**
	 * Writes the same keys the JSON constructor reads, with authorId written as its raw value.
	 */
	override fun toJson(): JsonBuilder {
		return JsonBuilder()
				.f(ID, id)
				.f(AUTHOR_USERNAME, authorUsername)
				.f(AUTHOR_ID, authorId?.value)
				.f(APP_ID, appId)
				.f(CREATED, created)
				.f(POSITION_IN_AUDIOFILE, positionInAudioFile)
				.f(RATING, rating)
				.f(TEXT, text)
	}

}
