/*
 * Wraps each server endpoint as a suspend function that builds a string parameter map and a lambda
 * turning the reply into a domain object, all returning ApiCallResult. Every call funnels through
 * performGetRequest or performRequest into performGenericRequest, which builds an HttpRequest from
 * serverData and runs it. Before sending, appendCommonParameters merges login data, app-variant
 * client parameters and a locale into every request. A counting idling resource in the companion
 * object is shared by all instances; it rises while a request runs and falls when it ends.
 */
package com.selvivan.http

import android.content.Context
import android.os.Build
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.idling.CountingIdlingResource
import com.selvivan.comment.Comment
import com.selvivan.comment.CommentId
import com.selvivan.comment.Comments
import com.selvivan.comment.CommentsContainer
import com.selvivan.common.Id
import com.selvivan.common.Logging
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.json.JsonField
import com.selvivan.json.JsonUtil
import com.selvivan.map.AggregatedTourPoints
import com.selvivan.map.GeoCodeResult
import com.selvivan.map.TourPointForMap
import com.selvivan.map.TourPointsForMap
import com.selvivan.purchase.PaidTours
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.NearToursListRadius
import com.selvivan.tour.Tour
import com.selvivan.tour.TourId
import com.selvivan.tour.TourListSortOrder
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourSearchResult
import com.selvivan.tour.TourWithPoints
import com.selvivan.user.FacebookLoginFailure
import com.selvivan.user.FacebookLoginNewUser
import com.selvivan.user.FacebookLoginResult
import com.selvivan.user.FacebookLoginUserExists
import com.selvivan.user.LoginData
import com.selvivan.user.User
import com.selvivan.user.UserId
import java.util.Locale

/**
 * The loginData given here is merged into the parameters of every request, including requests that
 * pass their own login data.
 */
class GMApiAccess(private val serverData: GMServerData, val loginData: LoginData, val context: Context): Logging {

    companion object {
        /**
         * Lives in the companion object, so one counter covers the requests of every GMApiAccess
         * instance at once.
         */
        val idlingResource = CountingIdlingResource("apiAccess")

        init {
            // Runs once, when the companion is first used, so the counter is registered with
            // Espresso a single time however many instances exist.
            IdlingRegistry.getInstance().register(idlingResource)
        }
    }

    /**
     * The from and limit values page through the list, and the reply is expected to be a JSON
     * array whose elements each parse into a Tour.
     */
    suspend fun loadNewestTours(from: Int, limit: Int): ApiCallResult<List<Tour>> {
        return performGetRequest("newestTours", mapOf(
                "from" to from.toString(),
                "limit" to limit.toString()
        )) { json -> json.toList().map { Tour.fromJson(it) } }
    }

    suspend fun getToursNear(point: GeoPoint, from: Int, limit: Int): ApiCallResult<List<Tour>> {
        // The point's own parameter map is added after the paging entries, so on a shared key the
        // point's value replaces the paging one.
        return performGetRequest("toursNear", mapOf(
            "from" to from.toString(),
            "limit" to limit.toString()
        ) + point.asApiRequestParameters()) { json -> json.toList().map { Tour.fromJson(it) } }
    }

    suspend fun getMyTours(from: Int, limit: Int): ApiCallResult<List<Tour>> {
        return performGetRequest("myTours", mapOf(
            "from" to from.toString(),
            "limit" to limit.toString()
        )) { json -> json.toList().map { Tour.fromJson(it) } }
    }

    suspend fun loadMostPopularTours(from: Int, limit: Int, authorId: UserId? = null): ApiCallResult<List<Tour>> {
        val baseParams = mapOf(
            "from" to from.toString(),
            "limit" to limit.toString()
        )
        // Filtering by author also adds onlyWithPhoto=true, so an author listing never includes
        // tours without a photo; with no author only paging is sent.
        val params = if (authorId == null) baseParams else {
                baseParams + mapOf("authorId" to authorId.value, "onlyWithPhoto" to "true")
        }
        return performGetRequest("popularTours", params,
            { it.toList().map { Tour.fromJson(it) } }
        )
    }

    /**
     * The center is sent as two bracketed keys, sortBy uses the enum constant's name and radius is
     * in kilometers; the reply is an object whose "tours" array wraps each tour in a "tour" field.
     */
    suspend fun loadToursAround(point: GeoPoint, radius: NearToursListRadius, sortOrder: TourListSortOrder, from: Int, limit: Int): ApiCallResult<List<Tour>> {
        return performGetRequest("searchForTours", mapOf(
            "from" to from.toString(),
            "limit" to limit.toString(),
            "center[latitude]" to point.lat.toString(),
            "center[longitude]" to point.lng.toString(),
            "sortBy" to sortOrder.name,
            "radius" to radius.kilometers.toString()
        ),
        { it.field("tours").toList().map { Tour.fromJson(it.field("tour")) } }
        )
    }

    /**
     * The whole JSON reply goes to TourSearchResult, not just a list.
     */
    suspend fun fullTextSearchForTours(from: Int, limit: Int, query: String): ApiCallResult<TourSearchResult> {
        return performGetRequest("fullTextSearchForTours", mapOf(
            "from" to from.toString(),
            "limit" to limit.toString(),
            "query" to query
        )) { TourSearchResult(it) }
    }

    suspend fun getTourPointsNear(point: GeoPoint, from: Int, limit: Int): ApiCallResult<List<FullTourPoint>> {
        return performGetRequest("tourPointsNear", mapOf(
            "from" to from.toString(),
            "limit" to limit.toString()
        ) + point.asApiRequestParameters()) { json -> json.toList().map { FullTourPoint(it) } }
    }

    suspend fun loadLikedTours(from: Int, limit: Int): ApiCallResult<List<Tour>> {
        return performGetRequest("myLikedTours", mapOf(
                "from" to from.toString(),
                "limit" to limit.toString()
        )) { json -> json.toList().map { Tour.fromJson(it) } }
    }

    suspend fun loadTourIdForStationId(stationId: TourPointId): ApiCallResult<TourId> {
        return performGetRequest("tourIdByStationId", mapOf(
                "tourPointId" to stationId.value
        )) { json -> TourId(json.string("tourId")) }
    }

    /**
     * Sent as POST with the store purchase token, and on success returns the full tour with its
     * points.
     */
    suspend fun confirmPayment(tourId: TourId, purchaseToken: String): ApiCallResult<TourWithPoints> {
        return performRequest(HttpRequest.HttpMethod.POST,"confirmGoogleTourPayment", mapOf(
                "tourId" to tourId.value,
                "purchaseToken" to purchaseToken
        )) { TourWithPoints(it) }
    }

    /**
     * The result keeps the requested rect and zoom next to both the single tour points and the
     * aggregated clusters from the same reply.
     */
    suspend fun getTourPointsForMap(rect: GeoRect, zoom: Int): ApiCallResult<TourPointsForMap> = performGetRequest("tours.json", mapOf(
        "zoom" to zoom.toString()
    ) + rect.asApiRequestParameters()) {
        TourPointsForMap(rect, zoom,
                it.field("tourPoints").toList().map { TourPointForMap(it) },
                it.field("aggregatedTourPoints").toList().map { AggregatedTourPoints(it) }
        )
    }

    suspend fun getPaidTours(): ApiCallResult<PaidTours> = performGetRequest("paidTourIds", mapOf()) {
        // Each JSON element is turned into a TourId through toString, and the set drops repeated
        // ids.
        PaidTours(it.field("paidTourIds").toList().map { TourId(it.toString()) }.toSet())
    }

    suspend fun loadTourData(tourId: TourId, language: String?): ApiCallResult<TourWithPoints> {
        val baseParams = mapOf("tourId" to tourId.value)
        // With a null language no selectedGuideLocale key is sent at all, rather than an empty
        // value.
        val params = if (language != null) baseParams + ("selectedGuideLocale" to language) else baseParams
        return performGetRequest("tourData.json", params, { TourWithPoints(it) })
    }

    suspend fun loadTours(ids: List<TourId>): ApiCallResult<List<Tour>> {
        // The whole id list is serialized into one JSON string held by a single "ids" parameter.
        return performGetRequest("toursByIds", mapOf(
                "ids" to JsonUtil.asJsonString(ids)
        )) { json -> json.toList().map { Tour.fromJson(it) } }
    }

    suspend fun loadTourPoints(points: List<TourPointId>): ApiCallResult<List<FullTourPoint>> {
        return performGetRequest("tourPoints", mapOf(
            "ids" to JsonUtil.asJsonString(points)
        )) { json -> json.toList().map { FullTourPoint(it) } }
    }

    /**
     * Goes straight to performGenericRequest with requestString, so the raw reply text is returned
     * without JSON parsing; complete is sent as "1" or "0".
     */
    suspend fun incrementNumberOfViews(tourPointId: TourPointId, tourId: TourId, complete: Boolean): ApiCallResult<String> {
        return performGenericRequest(HttpRequest.HttpMethod.POST, "incrementNumberOfViews", mapOf(
                "tourPointId" to tourPointId.value,
                "tourId" to tourId.value,
                "complete" to if (complete) "1" else "0"
        )) { it.requestString() }
    }

    suspend fun incrementNumberOfTourDownloads(tourId: TourId): ApiCallResult<String> = performGenericRequest(
        HttpRequest.HttpMethod.POST, "incrementNumberOfTourDownloads", mapOf(
            "tourId" to tourId.value
        )) { it.requestString() }

    suspend fun getComments(parentId: Id, first: Int, limit: Int): ApiCallResult<Comments> {
        logInfo("Loading comments for parent Id $parentId from $first ($limit items)...")
        return performGetRequest("comments", mapOf(
                "parentId" to parentId.value,
                "first" to first.toString(),
                "limit" to limit.toString()
        )) { Comments(parentId, first, limit, it) }
    }

    suspend fun loadUser(userId: UserId): ApiCallResult<User> {
        return performGetRequest("user", mapOf(
                "id" to userId.value
        )) {
            User(it)
        }
    }

    /**
     * The argument's map is the request parameters, but appendCommonParameters still puts the
     * instance's loginData map first, so keys from the argument replace same-named keys from the
     * stored login data.
     */
    suspend fun checkLoginData(loginData: LoginData): ApiCallResult<UserId> {
        return performGetRequest("checkLoginData", loginData.toParamMap()) {
            UserId(it.string("userId"))
        }
    }

    suspend fun loginFacebookUser(accessToken: String): ApiCallResult<FacebookLoginResult> {
        return performGetRequest("facebookLogin", mapOf(
            "accessToken" to accessToken
        )) {
            // Order matters: an "error" field wins even if "userId" is also present, a userId
            // alone means an existing account, and neither means a new user who must register
            // through registerUrl.
            when {
                !it.field("error").isInvalid() -> FacebookLoginFailure
                !it.field("userId").isInvalid() -> FacebookLoginUserExists(UserId(it.field("userId").toString()), it.string("username"), accessToken)
                else -> FacebookLoginNewUser(it.string("registerUrl"), accessToken)
            }
        }
    }

    /**
     * The JSON step yields the "error" field or null; a success then carries an empty string.
     */
    suspend fun register(email: String): ApiCallResult<String> {
        return performRequest(
            HttpRequest.HttpMethod.POST,
            "register",
            mapOf("email" to email)
        ) { it.field("error").optString() }
            // A returned error message means the registration was rejected
            .flatMap { error -> error?.let { ApiCallValidationError(it) } ?: ApiCallSuccess("") }
    }

    suspend fun geoCode(city: String): ApiCallResult<GeoCodeResult> {
        return performGetRequest("geoCode", mapOf(
                "address" to city
        )) { GeoCodeResult(it) }
    }

    suspend fun createComment(container: CommentsContainer, text: String, positionInAudioFile: Int?, username: String?): ApiCallResult<Comment> {
        // Optional values are added only when non-null, so the server sees a missing key rather
        // than a "null" text.
        val params = mapOf("parentId" to container.id.value, "parentType" to container.parentType, "text" to text)
                .let { if (positionInAudioFile == null) it else it + ("positionInAudioFile" to positionInAudioFile.toString()) }
                .let { if (username == null) it else it + ("username" to username) }
        return performRequest(HttpRequest.HttpMethod.POST, "createComment", params) { Comment(it) }
    }

    suspend fun deleteComment(id: CommentId): ApiCallResult<CommentId> {
        // Uses the DELETE method, and the reply echoes the deleted comment's id.
        return performRequest(HttpRequest.HttpMethod.DELETE,"comment", mapOf(
                "id" to id.value
        )) { CommentId(it.string("id")) }
    }

    suspend fun toggleTourLike(tourId: TourId): ApiCallResult<Tour> {
        // The reply wraps the tour, with its updated like state, in a "tour" field.
        return performRequest(HttpRequest.HttpMethod.POST,"toggleTourLikeForUser", mapOf(
                "tourId" to tourId.toString()
        )) { Tour.fromJson(it.field("tour"))}
    }

    /**
     * The OS release and device model from Build are sent with every feedback message; name and
     * email are added only when given.
     */
    suspend fun sendFeedback(name: String?, email: String?, message: String): ApiCallResult<Boolean> {
        val params = mapOf(
                "message" to message,
                "osVersion" to Build.VERSION.RELEASE,
                "phoneModel" to Build.MODEL
        ).let { if (name == null) it else it + ("name" to name) }
         .let { if (email == null) it else it + ("email" to email) }

        return performRequest(HttpRequest.HttpMethod.POST, "sendFeedback",
                params
        ) { it.string("ok") == "ok" }
    }

    private suspend fun <T> performGetRequest(path: String, parameters: Map<String, String>,
                                              transformJson: (JsonField) -> T)
            = performRequest(HttpRequest.HttpMethod.GET, path, parameters, transformJson)

    /**
     * The body is parsed as JSON by requestJson and the caller's transform is applied through the
     * result's map.
     */
    private suspend fun <T> performRequest(method: HttpRequest.HttpMethod,
                                           path: String, parameters: Map<String, String>,
                                           transformJson: (JsonField) -> T)
            = performGenericRequest(method, path, parameters, HttpRequest::requestJson)
            .map { transformJson(it)  }

    // The idling resource counts running requests so that UI tests can wait for them
    private suspend fun <R> performGenericRequest(method: HttpRequest.HttpMethod,
                                                  path: String, parameters: Map<String, String>,
                                                  getResult: suspend (HttpRequest) -> R): R {
        // Incremented before the request is even built, so the whole call counts as busy.
        idlingResource.increment()
        try {
            // getResult performs the actual call on this request, for example requestJson or
            // requestString.
            val request = HttpRequest(method, serverData.createFullUrl(path), appendCommonParameters(parameters),
                                        basicAuthPassword = serverData.basicAuthPassword)
            return getResult(request)
        } finally {
            // In finally so an exception or coroutine cancellation still lowers the counter;
            // otherwise it would stay above zero and tests waiting for idle would hang.
            idlingResource.decrement()
        }
    }

    private fun localeParam(): Pair<String, String> {
        val locale = Locale.getDefault()
        val country = locale.country
        // For example language "de" with country "AT" gives "de_AT", while an empty country gives
        // just "de".
        return "locale" to (locale.language + (if (country.isNullOrEmpty()) "" else "_$country"))
    }

    private fun appendCommonParameters(parameters: Map<String, String>): Map<String, String> {
        // Later maps win on equal keys: caller parameters replace login data entries, and
        // app-variant parameters and the locale replace both, so a caller's own "locale" key would
        // be overwritten.
        return loginData.toParamMap() + parameters + loginData.appVariant.apiClientParams() +
                localeParam()
    }
}
