/*
 * Holds one stop of a tour with its text, location, media, audio comments, pricing and counters,
 * and converts it to and from JSON using the key constants in the companion. The secondary
 * constructor and toJson use the same keys, and the audio data is stored flat in the same object
 * rather than under its own key. Audio helpers prefer the full audio file over the preview. A
 * comment change goes through the cached parent tour: the point is copied with a new comment list
 * and count, swapped into the tour's point list at its position, and the tour is written back to
 * the cache.
 */
package com.selvivan.tour

import android.content.Context

import com.selvivan.comment.Comment
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.DateUtil
import com.selvivan.common.HtmlParser
import com.selvivan.common.Identifiable
import com.selvivan.common.Logging
import com.selvivan.common.Money
import com.selvivan.geodata.GeoPoint
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.resource.AudioData
import com.selvivan.resource.AudioResource
import com.selvivan.resource.ImageDerivates
import com.selvivan.resource.Resource
import com.selvivan.user.UserId

data class FullTourPoint(
	override val id: TourPointId,
	val tourId: TourId,
	override val title: String,
	val authorId: UserId,
	val authorUsername: String,
	val location: GeoPoint,
	val connection: TourPointConnection,
	val description: String,
	val shortDescription: String,
	val photo: ImageDerivates,
	val extras: ExtraBundle,
	val audioData: AudioData,
	override val audioFileLengthInSeconds: Int?,
	val audioComments: List<Comment>,

	/** Position in parent tour */
	val positionInTour: Int,
	val tourTitle: String,
	val numberOfViews: Long,
	override val numberOfComments: Int,
	val contentType: ContentType,
	val fullPrice: Money?,
	val paidByUser: Boolean,
	val distanceForAutoPlay: Int?,
) : CommentsContainer, Identifiable<TourPointId>, JsonSerializable {

	/**
	 * The comment container is identified by the parent tour's id, this point's own id and the
	 * type string below.
	 */
	override val tourIdForComment: TourId
		get() = tourId

	override val tourPointIdForComment: TourPointId
		get() = id

	override val parentType: String
		get() = "tourPoint"

	/** Derived member, calculated lazily on first use. */
	val descriptionAsPlainText: String by lazy { HtmlParser.parse(description).toString() }

	/**
	 * A missing autoplay distance falls back to 20.
	 */
	val distanceForAutoPlayOrDefault: Int
		get() = distanceForAutoPlay ?: 20

	/**
	 * Fields read with optField fall back to an empty photo, an empty extra bundle, an empty
	 * comment list, false, or null. A short description whose value is null becomes an empty
	 * string.
	 */
	constructor(json: JsonField) : this(
		TourPointId(json.string(ID)),
		TourId(json.string(TOUR_ID)),
		json.string(TITLE),
		UserId(json.string(AUTHOR_ID)),
		json.string(AUTHOR_USERNAME),
		GeoPoint(json.field(LOCATION)),
		TourPointConnection(json.field(CONNECTION)),
		json.string(DESCRIPTION),
		json.field(SHORT_DESCRIPTION).optString() ?: "",
		json.optField(PHOTO)?.let { f -> ImageDerivates(f) } ?: ImageDerivates.EMPTY,
		json.optField(EXTRAS)?.let { f -> ExtraBundle(f) } ?: ExtraBundle(),
		AudioData(json),
		json.optField(AUDIO_LENGTH_IN_SECONDS)?.asInt(),
		json.optField(AUDIO_COMMENTS)?.toList()?.map { f -> Comment(f) } ?: emptyList(),
		json.field(POSITION_IN_TOUR).asInt(),
		json.string(TOUR_TITLE),
		json.field(NUMBER_OF_VIEWS).asLong(),
		json.field(NUMBER_OF_COMMENTS).asInt(),
		ContentType.fromString(json.string(CONTENT_TYPE)),
		json.optField(FULL_PRICE)?.let { Money.fromJson(it) },
		json.optField(PAID_BY_USER)?.asBoolean() ?: false,
		json.optField(DISTANCE_FOR_AUTOPLAY)?.asInt(),
	)

	fun previewOrAudioFileUrl() = this.previewOrAudioFile()?.url

	/**
	 * The full file wins over the preview, so a point that has only a preview still counts as
	 * having audio.
	 */
	fun previewOrAudioFile(): AudioResource? {
		return audioData.audioFile ?: audioData.audioPreview
	}

	fun hasAudio(): Boolean = this.previewOrAudioFile() != null

	fun audioFile(): AudioResource? {
		return audioData.audioFile
	}

	/**
	 * Each newline becomes two spaces, so "a\nb" turns into "a  b" and the text stays on one line
	 * in the list.
	 */
	fun shortDescriptionForStationList(): String = shortDescription.replace("\n", "  ")

	/**
	 * Order is the full audio file, then photo resources, then extras. A preview alone is not
	 * included.
	 */
	fun allResources(): List<Resource> {
		val result = mutableListOf<Resource>()
		audioFile()?.let { result.add(it) }
		result.addAll(photo.allResources)
		result.addAll(extras.allResources())
		return result
	}

	fun photoAsExtra(): Extra {
		// The photo is wrapped as an extra with an empty id and no title.
		return Extra(id = ExtraId(""), title = null, image = this.photo)
	}

	fun audioFileLengthInMinutes() = audioFileLengthInSeconds?.let { AudioResource.formatAsMinutes(it) }

	/**
	 * Returns this point unchanged when the parent tour is not in the cache; nothing is updated or
	 * stored in that case.
	 */
	override suspend fun incrementNumberOfComments(number: Int, comment: Comment, context: Context): FullTourPoint {
		// If the tour is not cached, the point is returned unchanged.
		return TourWithPoints.getFromCache(tourId, null)?.let {
			incrementNumberOfComments(it, number, comment, context)
		} ?: this
	}

	// Add  or remove comment from audioComments list.
	private suspend fun incrementNumberOfComments(
		tourWithPoints: TourWithPoints,
		number: Int,
		comment: Comment?,
		context: Context
	): FullTourPoint {
		// The comment list changes only when the comment has a position in the audio file. A
		// positive number inserts the comment and re-sorts by position, so positions 10 and 30
		// plus a new 20 give 10, 20, 30. Otherwise the comment is removed by id.
		val comments = comment?.positionInAudioFile?.let {
			if (number > 0) {
				(listOf(comment!!) + audioComments).sortedBy { it.positionInAudioFile }
			} else {
				// Delete comment from local list.
				audioComments.filter { it.id != comment!!.id }
			}
		} ?: audioComments

		// The count shifts by number even when the comment has no audio position and the list is
		// left unchanged.
		val updatedPoint = copy(audioComments = comments, numberOfComments = numberOfComments + number)
		// The point at index positionInTour is replaced, so that field must match the point's
		// index in the tour's list.
		val updatedPoints = tourWithPoints.points.mapIndexed { i, point -> if (i == positionInTour) updatedPoint else point }
		// The tour gets the current time as lastLocalChange before it is written back to the
		// cache.
		val updatedTour = tourWithPoints.copy(lastLocalChange = DateUtil.now(), points = updatedPoints)
		updatedTour.putIntoCache(context)
		return updatedPoint
	}

	/**
	 * Keys match the JSON constructor. addAll writes the audio fields at the top level, which
	 * AudioData(json) reads back.
	 */
	override fun toJson(): JsonBuilder {
		return JsonBuilder()
			.f(ID, id)
			.f(TOUR_ID, tourId)
			.f(TITLE, title)
			.f(AUTHOR_ID, authorId)
			.f(AUTHOR_USERNAME, authorUsername)
			.f(LOCATION, location)
			.f(CONNECTION, connection)
			.f(DESCRIPTION, description)
			.f(SHORT_DESCRIPTION, shortDescription)
			.f(PHOTO, photo)
			.f(EXTRAS, extras)
			.addAll(audioData)
			.f(AUDIO_COMMENTS, audioComments)
			.f(POSITION_IN_TOUR, positionInTour)
			.f(TOUR_TITLE, tourTitle)
			.f(NUMBER_OF_VIEWS, numberOfViews)
			.f(NUMBER_OF_COMMENTS, numberOfComments)
			.f(CONTENT_TYPE, contentType.typeAsString)
			.f(FULL_PRICE, fullPrice)
			.f(PAID_BY_USER, paidByUser)
			.f(AUDIO_LENGTH_IN_SECONDS, audioFileLengthInSeconds)
			.f(DISTANCE_FOR_AUTOPLAY, distanceForAutoPlay)
	}

	/**
	 * These keys are shared by reading and writing, so renaming one changes the JSON format on
	 * both sides.
	 */
	companion object : Logging {
		private const val AUDIO_COMMENTS = "audioComments"
		private const val AUDIO_LENGTH_IN_SECONDS = "audioLengthInSeconds"
		private const val AUTHOR_ID = "authorId"
		private const val AUTHOR_USERNAME = "authorUsername"
		private const val CONNECTION = "connection"
		private const val CONTENT_TYPE = "contentType"
		private const val DESCRIPTION = "description"
		private const val DISTANCE_FOR_AUTOPLAY = "distanceForAutoPlay"
		private const val EXTRAS = "extras"
		private const val FULL_PRICE = "fullPrice"
		private const val ID = "id"
		private const val LOCATION = "location"
		private const val NUMBER_OF_COMMENTS = "numberOfComments"
		private const val NUMBER_OF_VIEWS = "numberOfViews"
		private const val PAID_BY_USER = "paidByUser"
		private const val PHOTO = "photo"
		private const val POSITION_IN_TOUR = "positionInTour"
		private const val SHORT_DESCRIPTION = "shortDescription"
		private const val TITLE = "title"
		private const val TOUR_ID = "tourId"
		private const val TOUR_TITLE = "tourTitle"
	}
}
