/*
 * Tour is an immutable record of one guided tour, read with fromJson and written back with toJson,
 * both using the private key constants at the end of the companion. Its helper methods turn raw
 * fields into display text such as the price, length, station count and audio length, using string
 * resources and HtmlParser for bold markup. Language checks go through localeFromCodeLanguageOnly,
 * which reduces any stored code to a language-only Locale. As a CommentsContainer it never changes
 * itself: a new comment count is written into a copy held in the TourWithPoints cache.
 * Map-download state is kept outside the object, in PreferencesStore, keyed by the tour id.
 */
package com.selvivan.tour

import android.content.Context
import android.content.res.Resources
import com.selvivan.R
import com.selvivan.comment.Comment
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.DateUtil
import com.selvivan.common.DrawableUtil
import com.selvivan.common.HtmlParser
import com.selvivan.common.Identifiable
import com.selvivan.common.Money
import com.selvivan.common.PreferencesStore
import com.selvivan.geodata.GeoRect
import com.selvivan.http.GMServerData
import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable
import com.selvivan.resource.AudioResource
import com.selvivan.resource.ImageDerivates
import com.selvivan.resource.Resource
import com.selvivan.user.UserId
import hirondelle.date4j.DateTime
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Being a data class, copy() is what incrementNumberOfComments uses to produce the updated tour,
 * and equality compares every constructor property, including counts and flags.
 */
data class Tour(
        override val id: TourId,
        override val title: String,
        val description: String,
        val plainTextDescription: String,
        val authorUsername: String,
        val authorId: UserId,
        val created: DateTime,
        val language: String,
        val otherLanguages: List<String>,
        val location: TourLocationData,
        val meansOfTransport: String,
        override val numberOfComments: Int,
        val numberOfPoints: Int,
        val numberOfLikes: Int,
        val isLikedByUser: Boolean,
        val audioLengthInSeconds: Int,
        val pointsConnected: Boolean,
        val autoPlayAllowed: Boolean,
        val photo: ImageDerivates,
        val fullPrice: Money?,
        val paidByUser: Boolean,
        val stationFinishedAction: StationFinishedAction,
        val autoPlayOptions: TourAutoPlayOptions):
        CommentsContainer, Identifiable<TourId>, JsonSerializable {


    /**
     * A tour acts as its own comment target, so it reports its own id, no point id and no audio
     * length.
     */
    override val tourIdForComment: TourId? get() = id
    override val parentType = "tour"
    override val tourPointIdForComment: Nothing? = null
    override val audioFileLengthInSeconds: Int? = null

    /**
     * Only the photo derivatives are listed as resources; no audio resource of the tour is
     * included.
     */
    fun allResources(): List<Resource> =
            photo.allResources

    fun bounds() = location.bounds

    fun lengthInMeters() = location.lengthInMeters

    fun city() = location.city

    /**
     * A length of zero seconds means the tour has no audio, and audioLengthFormatted shows the
     * no-audio text for the resulting null.
     */
    fun audioLengthInMinutes(): String? =
            if (audioLengthInSeconds == 0)
                null
            else
                AudioResource.formatAsMinutes(audioLengthInSeconds)

    /**
     * Returns this tour unchanged when the tour is not in the cache; otherwise the
     * cached entry is replaced by a copy with the adjusted comment count and a fresh lastLocalChange, and
     * the stored tour is returned. A negative number lowers the count.
     */
    override suspend fun incrementNumberOfComments(number: Int, comment: Comment, context: Context):
            CommentsContainer =
            TourWithPoints.getFromCache(id, null)?.let { tourWithPoints ->
                val updated = tourWithPoints.copy(
                        tour = copy(numberOfComments = numberOfComments + number),
                        lastLocalChange = DateUtil.now())
                updated.putIntoCache(context).tour
            } ?: this

    /**
     * The null check comes first so fullPrice is smart-cast to non-null in the last branch; a
     * bought tour shows the paid text whatever its price.
     */
    fun priceText(context: Context) =
            if (fullPrice == null)
                context.resources.getString(R.string.guide_free)
            else if (paidByUser)
                context.resources.getString(R.string.guide_paid)
            else
                fullPrice.format(withCurrency = true)

    /**
     * Delegates to the companion function so other code can format a bare length the same way.
     */
    fun readableLength(): String =
            readableLength(location.lengthInMeters)

    /**
     * The bold tags only take effect because HtmlParser parses the string; for 1500 m the input is
     * "<b>1.5 km</b>" followed by the guide_long text.
     */
    fun lengthFormatted(context: Context, highlightLength: Boolean = true) =
            HtmlParser.parse("${if (highlightLength) "<b>${readableLength()}</b>"
            else readableLength()} ${context.resources.getString(R.string.guide_long)}")

    /**
     * Only exactly one station takes the singular string; zero uses the plural, as any count other
     * than 1 does.
     */
    fun numberOfPointsFormatted(context: Context, highlightNumber: Boolean = true) =
            HtmlParser.parse("${if (highlightNumber) "<b>${numberOfPoints.toString()}</b> "
            else numberOfPoints.toString()} " + context.resources.getString(if (numberOfPoints == 1)
                R.string.guide_station
            else
                R.string.guide_stations)
            )

    /**
     * Falls back to the no-audio text whenever audioLengthInMinutes returns null, which happens
     * only for a zero audio length.
     */
    fun audioLengthFormatted(context: Context, highlightLength: Boolean = true) =
            audioLengthInMinutes()?.let { audioLengthInMinutes ->
                HtmlParser.parse(context.resources.getString(R.string.guide_audio) +
                        ": " + if (highlightLength) "<b>${audioLengthInMinutes}</b>" else audioLengthInMinutes)
            } ?: HtmlParser.parse(context.resources.getString(R.string.guide_no_audio))

    /**
     * Stored codes like "pt_BR" are cut to "pt", so only the language part is compared later.
     */
    fun localeLanguageOnly(): Locale =
            localeFromCodeLanguageOnly(language)

    /**
     * Only language codes are compared, so a tour in "en_US" counts as current for a device locale
     * of British English.
     */
    fun isInCurrentLanguage(): Boolean =
            localeLanguageOnly().language == Locale.getDefault().language

    /**
     * Displaying the languages is only needed for tour lists for non-German locales.
     * So, if you are German and German is selected by the user, you get no hint about the language.
     */
    fun shouldLanguageBeDisplayedInLists(): Boolean =
            Locale.getDefault().language != "de" || !isInCurrentLanguage()

    /**
     * The downloaded flag is stored per tour id in preferences, so it is not part of the data
     * class and survives copies and JSON round trips.
     */
    fun isMapDataDownloaded(context: Context) =
            PreferencesStore.getInstance(context).isMapDownloadedForTour(id)

    fun setMapDataDownloaded(downloaded: Boolean, context: Context) =
            PreferencesStore.getInstance(context).storeMapDownloadedForTour(downloaded, id)

    /**
     * The UTF-8 bytes of the tour id are used as the offline region's metadata.
     */
    fun offlineRegionMetaData(): ByteArray =
            id.value.toByteArray()

    /**
     * displayName is rendered in the device's default locale, e.g. "Deutsch" or "German" depending
     * on the device.
     */
    fun readableLanguage() = localeLanguageOnly().displayName

    /**
     * No separator is added, so this relies on baseUrl ending with a slash.
     */
    fun url(serverData: GMServerData) =
    serverData.baseUrl + "guide/${id.value}"

    /**
     * Matching is case-sensitive; unknown values and walking tours both get the walking icon, and
     * TRAM and TRAIN share the railway icon.
     */
    fun transportResourceId(): Int = when (meansOfTransport) {
        "SUBWAY" -> R.drawable.ic_directions_subway_white_18dp
        "BUS" -> R.drawable.ic_directions_bus_white_18dp
        "CAR" -> R.drawable.ic_directions_car_white_18dp
        "BIKE" -> R.drawable.ic_directions_bike_white_18dp
        "TRAM", "TRAIN" -> R.drawable.ic_directions_railway_white_18dp
        else -> R.drawable.ic_directions_walk_white_18dp
    }

    /**
     * Tints the icon chosen by transportResourceId with the given color resource.
     */
    fun transportDrawable(resources: Resources, colorResource: Int) =
            DrawableUtil.tintDrawable(resources, colorResource,  transportResourceId())

    /**
     * Quotes the title and brackets the id so log lines stay readable when the title is empty or
     * has spaces.
     */
    val titleAndIdForLogging: String get() = "'$title' [${id.value}]"

    /**
     * TourLocationData is written flat as separate city, country code, bounds and length keys,
     * which fromJson reassembles; stationFinishedAction is written as its asString value, the same
     * string fromJson matches on.
     */
    override fun toJson(): JsonBuilder = JsonBuilder()
            .f(ID, id)
            .f(TITLE, title)
            .f(DESCRIPTION, description)
            .f(PLAIN_TEXT_DESCRIPTION, plainTextDescription)
            .f(AUTHOR_USERNAME, authorUsername)
            .f(AUTHOR_ID, authorId)
            .f(CREATED, created)
            .f(LANGUAGE, language)
            .stringList(OTHER_LANGUAGES, otherLanguages)
            .f(CITY, location.city)
            .f(COUNTRY_CODE, location.countryCode)
            .f(MEANS_OF_TRANSPORT, meansOfTransport)
            .f(NUMBER_OF_COMMENTS, numberOfComments)
            .f(NUMBER_OF_POINTS, numberOfPoints)
            .f(NUMBER_OF_LIKES, numberOfLikes)
            .f(IS_LIKED_BY_USER, isLikedByUser)
            .f(BOUNDS, location.bounds)
            .f(LENGTH_IN_METERS, location.lengthInMeters)
            .f(AUDIO_LENGTH_IN_SECONDS, audioLengthInSeconds)
            .f(POINTS_CONNECTED, pointsConnected)
            .f(PHOTO, photo)
            .f(FULL_PRICE, fullPrice)
            .f(PAID_BY_USER, paidByUser)
            .f(STATION_FINISHED_ACTION, stationFinishedAction.asString)
            .f(AUTO_PLAY_ALLOWED, autoPlayAllowed)
            .f(AUTO_PLAY_OPTIONS, autoPlayOptions)

    companion object {

        // Fields read through string or field are treated as required, while optional ones fall
        // back to defaults: zero likes, not liked, zero audio, points connected, autoplay allowed,
        // an empty photo, no price (shown as free), not paid, and default autoplay options; a
        // missing or unknown stationFinishedAction string becomes ASK.
        fun fromJson(json: JsonField) = Tour(
                location = TourLocationData(
                        json.string(CITY),
                        json.string(COUNTRY_CODE),
                        GeoRect.fromJson(json.field(BOUNDS)),
                        json.field(LENGTH_IN_METERS).asLong()),
                id = TourId(json.string(ID)),
                title = json.string(TITLE),
                description = json.string(DESCRIPTION),
                plainTextDescription = json.field(PLAIN_TEXT_DESCRIPTION).optString() ?: "",
                authorUsername = json.string(AUTHOR_USERNAME),
                authorId = UserId(json.string(AUTHOR_ID)),
                created = json.field(CREATED).asDateTime(),
                language = json.string(LANGUAGE),
                otherLanguages = ArrayList<String>().apply {
                    // List entries for which optString gives null are dropped rather than kept as
                    // empty strings.
                    json.field(OTHER_LANGUAGES).toList().forEach { jsonField ->
                        jsonField.optString()?.let { add(it) }
                    }
                },
                meansOfTransport = json.string(MEANS_OF_TRANSPORT),
                numberOfComments = json.field(NUMBER_OF_COMMENTS).asInt(),
                numberOfPoints = json.field(NUMBER_OF_POINTS).asInt(),
                numberOfLikes = json.optField(NUMBER_OF_LIKES)?.asInt()?: 0,
                isLikedByUser = json.optField(IS_LIKED_BY_USER)?.asBoolean() ?: false,
                audioLengthInSeconds = json.optField(AUDIO_LENGTH_IN_SECONDS)?.asInt() ?: 0,
                pointsConnected = json.field(POINTS_CONNECTED).optBoolean() ?: true,
                autoPlayAllowed = json.field(AUTO_PLAY_ALLOWED).optBoolean() ?: true,
                photo = json.optField(PHOTO)?.let { ImageDerivates(it) } ?: ImageDerivates.EMPTY,
                fullPrice = json.optField(FULL_PRICE)?.let { Money.fromJson(it) },
                paidByUser = json.optField(PAID_BY_USER)?.asBoolean() ?: false,
                stationFinishedAction = json.optField(STATION_FINISHED_ACTION)?.optString()?.let {string ->
                    StationFinishedAction.values().firstOrNull { (string == it.asString) } } ?:
                        StationFinishedAction.ASK, // this is the default
                autoPlayOptions = json.optField(AUTO_PLAY_OPTIONS)?.let {
                    // A missing options object yields TourAutoPlayOptions(), so older JSON without
                    // this key still parses.
                    TourAutoPlayOptions.fromJson(it)} ?: TourAutoPlayOptions())

        // Three ranges: 999 gives "999 m", 1500 gives "1.5 km", and 150400 gives "150 km" after
        // rounding to a whole number; values below 1000, including negative ones, are shown in
        // meters.
        fun readableLength(lengthInMeters: Long): String {
            return when {
                lengthInMeters < 1000 -> "$lengthInMeters m"
                lengthInMeters < 100000 -> {
                    val formatter = NumberFormat.getNumberInstance()
                    // The number format follows the default locale, so the separator may be a
                    // comma, as in "12,34 km"; trailing zeros are dropped, so 2000 m gives "2 km".
                    formatter.maximumFractionDigits = 2
                    "${formatter.format(lengthInMeters.toDouble() / 1000)} km"
                }
                else -> "${(lengthInMeters.toDouble() / 1000).roundToInt()} km"
            }
        }

        // A null, blank or "german" code gives German and "english" or "eng" gives English; any
        // other code keeps only its language part.
        fun localeFromCodeLanguageOnly(code: String?) =
                if (code == null || code.isBlank() || code == "german")
                    Locale.GERMAN
                else  {
                    when (code) {
                        "english", "eng" -> Locale.ENGLISH
                        else -> {
                            // For "pt_BR" the first part is "pt", and a code without an underscore
                            // is used whole.
                            val parts = code.split('_')
                            if (parts.isEmpty())
                                Locale(code)
                            else
                                Locale(parts.first()) // only the part before the first '_'
                        }
                    }
                }

        // These keys are shared by toJson and fromJson, so renaming one means JSON written under
        // the old name no longer yields that field when read back.
        private const val ID = "id"
        private const val TITLE = "title"
        private const val DESCRIPTION = "description"
        private const val PLAIN_TEXT_DESCRIPTION = "plainTextDescription"
        private const val AUTHOR_USERNAME = "authorUsername"
        private const val AUTHOR_ID = "authorId"
        private const val CREATED = "created"
        private const val LANGUAGE = "language"
        private const val OTHER_LANGUAGES = "otherLanguages"
        private const val CITY = "city"
        private const val COUNTRY_CODE = "countryCode"
        private const val MEANS_OF_TRANSPORT = "meansOfTransport"
        private const val NUMBER_OF_COMMENTS = "numberOfComments"
        private const val NUMBER_OF_POINTS = "numberOfPoints"
        private const val NUMBER_OF_LIKES = "numberOfLikes"
        private const val IS_LIKED_BY_USER = "isLikedByUser"
        private const val BOUNDS = "bounds"
        private const val LENGTH_IN_METERS = "lengthInMeters"
        private const val AUDIO_LENGTH_IN_SECONDS = "audioLengthInSeconds"
        private const val POINTS_CONNECTED = "pointsConnected"
        private const val PHOTO = "photo"
        private const val FULL_PRICE = "fullPrice"
        private const val PAID_BY_USER = "paidByUser"
        private const val STATION_FINISHED_ACTION = "stationFinishedAction"
        private const val AUTO_PLAY_OPTIONS = "autoPlayOptions"
        private const val AUTO_PLAY_ALLOWED = "autoPlayAllowed"
    }
}
