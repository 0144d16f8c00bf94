/*
 * Calls the GMApiAccess methods against the shared test server and checks the decoded results and
 * the error types: ApiCallNotFound, ApiCallAuthError, ApiCallValidationError and ApiCallFailure.
 * The api getter reads apiAccess from PreferencesStore on each use, so storing or removing login
 * data changes which user the next call acts as. loggedInAs and the @After step keep each login to
 * one block or one test. Tests that write to the server use random UUIDs or compare counts before
 * and after, so repeated runs and other tests on the same server don't collide.
 */
package com.selvivan.http

import android.app.Application
import com.selvivan.TestApplication
import com.selvivan.idleMain
import com.selvivan.comment.CommentId
import com.selvivan.common.PreferencesStore
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.tour.NearToursListRadius
import com.selvivan.tour.TourId
import com.selvivan.tour.TourListSortOrder
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourSearchResult
import com.selvivan.user.FacebookLoginNewUser
import com.selvivan.user.FacebookLoginUserExists
import com.selvivan.user.LoginData
import com.selvivan.user.UserId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/**
 * Every call of API.md through the app's own GMApiAccess, which reaches the API replacement only
 * through the stored server setting (TestApplication).
 */
@RunWith(RobolectricTestRunner::class)
class GMApiAccessTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val preferences get() = PreferencesStore.getInstance(app)
    private val api get() = preferences.apiAccess
    private val server = TestApplication.server

    /**
     * Unwraps a success; any other result fails the test, with the full result in the message so
     * the cause shows.
     */
    private fun <T> ok(result: ApiCallResult<T>): T {
        assertTrue("expected success, got $result", result is ApiCallSuccess)
        return (result as ApiCallSuccess).value
    }

    /**
     * Reduces tours to their id strings, so expected orders can be written as plain lists.
     */
    private fun ids(tours: List<com.selvivan.tour.Tour>) = tours.map { it.id.value }

    /**
     * The block runs inside runBlocking with the api as it is after login. The finally block logs
     * out even when the block throws and then runs the posted change with idleMain.
     */
    private fun <T> loggedInAs(username: String, password: String, userId: String, block: suspend (GMApiAccess) -> T): T {
        preferences.storeLoginData(username, password, UserId(userId), null)
        try {
            return runBlocking { block(api) }
        } finally {
            preferences.removeLoginData(false)
            idleMain()
        }
    }

    @After
    fun logOut() {
        preferences.removeLoginData(false)
        // runs the posted login change now; left queued, the test's end would drop it
        idleMain()
    }

    @Test
    fun otherAnswersThan200FreeTheirConnectionAndEmptyPostsReachTheServer() = runBlocking {
        // A 404 answer comes back as ApiCallNotFound.
        assertEquals(ApiCallNotFound, api.loadUser(UserId("nobody")))
        val pool = HttpRequest.client.connectionPool()
        // Every pooled connection is idle afterwards, so the body of the non-200 answer was
        // released.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount())
        // the empty body reaches the server, which misses the message
        val post = HttpRequest(HttpRequest.HttpMethod.POST, server.apiBaseUrl() + "sendFeedback", emptyMap())
        assertEquals(ApiCallNetworkFailure("Missing parameter: message", true), post.requestString())
    }

    @Test
    fun tourListsPageAndFilter() = runBlocking {
        // Confirms that the app's server setting points at this server before any list is checked.
        assertEquals(server.apiBaseUrl(), preferences.serverData.apiBaseUrl)
        assertEquals(listOf("muenchenAltstadt", "berlinKreuzberg", "berlinMitte", "hamburgHafen"), ids(ok(api.loadNewestTours(0, 30))))
        // The first argument is an offset, not a page: start 1 with count 2 gives the second and
        // third entries of the newest list.
        assertEquals(listOf("berlinKreuzberg", "berlinMitte"), ids(ok(api.loadNewestTours(1, 2))))
        assertEquals(4, ok(api.loadMostPopularTours(0, 30)).size)
        // by author: only anna's tours, only those with a photo
        assertEquals(setOf("berlinMitte", "hamburgHafen"), ids(ok(api.loadMostPopularTours(0, 30, UserId("user1")))).toSet())
        // user3 has no tour that passes both filters, so the result is an empty list, not an
        // error.
        assertEquals(emptyList<String>(), ids(ok(api.loadMostPopularTours(0, 30, UserId("user3")))))

        val pariserPlatz = GeoPoint(52.5163, 13.3777)
        assertEquals(listOf("berlinMitte", "berlinKreuzberg"), ids(ok(api.getToursNear(pariserPlatz, 0, 30))))
        // Within R30 only the two tours near the point remain, here in newest order; R1000 sorted
        // by distance reaches all four tours.
        assertEquals(listOf("berlinKreuzberg", "berlinMitte"),
            ids(ok(api.loadToursAround(pariserPlatz, NearToursListRadius.R30, TourListSortOrder.Newest, 0, 30))))
        assertEquals(listOf("berlinMitte", "berlinKreuzberg", "hamburgHafen", "muenchenAltstadt"),
            ids(ok(api.loadToursAround(pariserPlatz, NearToursListRadius.R1000, TourListSortOrder.Distance, 0, 30))))
        // Start 0 and count 3 give the three stations nearest the point, all from one tour.
        val stations = ok(api.getTourPointsNear(pariserPlatz, 0, 3))
        assertEquals(listOf("berlinMitte1", "berlinMitte2", "berlinMitte3"), stations.map { it.id.value })

        // without login the own and liked lists are empty
        assertEquals(emptyList<String>(), ids(ok(api.getMyTours(0, 30))))
        assertEquals(emptyList<String>(), ids(ok(api.loadLikedTours(0, 30))))
        loggedInAs("anna", "geheim123", "user1") {
            assertEquals(listOf("berlinMitte", "hamburgHafen"), ids(ok(it.getMyTours(0, 30))))
        }
        loggedInAs("bernd", "fahrrad42", "user2") {
            assertEquals(listOf("berlinMitte"), ids(ok(it.loadLikedTours(0, 30))))
        }
        // a stored login the server doesn't know is refused
        loggedInAs("anna", "falsch", "user1") { assertEquals(ApiCallAuthError, it.getMyTours(0, 30)) }
    }

    @Test
    fun fullTextSearchFindsStationsAndAnEmptySearchNothing() = runBlocking {
        val result = ok(api.fullTextSearchForTours(0, 30, "markthalle"))
        // The search word appears in a station title; the match map shows which field matched.
        assertEquals(1L, result.totalHits)
        assertEquals("berlinKreuzberg", result.results.single().tour.id.value)
        assertTrue(result.results.single().matches[TourSearchResult.Field.POINT_TITLE]!!.contains("Markthalle"))

        val berlin = ok(api.fullTextSearchForTours(0, 1, "Berlin"))
        // totalHits counts every match while results holds only the one requested, so paging
        // leaves the total unchanged.
        assertEquals(2L, berlin.totalHits)
        assertEquals(1, berlin.results.size)

        val empty = ok(api.fullTextSearchForTours(0, 30, ""))
        // An empty query is answered as a success with nothing in it.
        assertEquals(0L, empty.totalHits)
        assertEquals(0, empty.results.size)
    }

    @Test
    fun detailsByIdsAndTourData() = runBlocking {
        // Unknown ids are dropped without an error, and the remaining tours keep the order they
        // were asked for in.
        assertEquals(listOf("hamburgHafen", "berlinMitte"),
            ids(ok(api.loadTours(listOf(TourId("hamburgHafen"), TourId("unknown"), TourId("berlinMitte"))))))
        assertEquals(listOf("berlinMitte2", "muenchenAltstadt1"),
            ok(api.loadTourPoints(listOf(TourPointId("berlinMitte2"), TourPointId("muenchenAltstadt1")))).map { it.id.value })
        assertEquals(TourId("hamburgHafen"), ok(api.loadTourIdForStationId(TourPointId("hamburgHafen2"))))
        assertEquals(ApiCallNotFound, api.loadTourIdForStationId(TourPointId("nowhere")))

        val mitte = ok(api.loadTourData(TourId("berlinMitte"), null))
        assertEquals("Durch die historische Mitte", mitte.tour.title)
        // positionInTour counts from 0 in station order.
        assertEquals(listOf(0, 1, 2, 3), mitte.points.map { it.positionInTour })
        assertTrue(mitte.tour.paidByUser)
        assertNotNull(mitte.points[0].audioData.audioFile)

        // the priced tour: not paid, its stations carry only a preview
        val kreuzberg = ok(api.loadTourData(TourId("berlinKreuzberg"), "de"))
        assertEquals(499000L, kreuzberg.tour.fullPrice!!.amount)
        assertTrue(!kreuzberg.tour.paidByUser)
        assertNull(kreuzberg.points[0].audioData.audioFile)
        assertNotNull(kreuzberg.points[0].audioData.audioPreview)
        // A tour id the server doesn't have gives ApiCallNotFound, not empty data.
        assertEquals(ApiCallNotFound, api.loadTourData(TourId("unknown"), null))
    }

    @Test
    fun mapPointsSingleWhenNearAndClusteredFromAfar() = runBlocking {
        val berlin = GeoRect(GeoPoint(52.48, 13.35), GeoPoint(52.53, 13.43))
        // At zoom 14 the box returns every station in it as a single point, with no clusters.
        val near = ok(api.getTourPointsForMap(berlin, 14))
        assertEquals(7, near.singlePoints.size)
        assertEquals(setOf(TourId("berlinMitte"), TourId("berlinKreuzberg")), near.tourIds)
        assertEquals(0, near.aggregatedPoints.size)

        val germany = GeoRect(GeoPoint(47.0, 5.0), GeoPoint(55.0, 15.0))
        // At zoom 3 the wide box groups stations into aggregates, yet the counts still cover all
        // 12 stations of all 4 tours.
        val far = ok(api.getTourPointsForMap(germany, 3))
        assertEquals(12, far.numberOfPoints)
        assertTrue(far.aggregatedPoints.isNotEmpty())
        assertEquals(4, far.numberOfTours)
    }

    @Test
    fun commentsAreListedWrittenAndDeletedOnlyByTheirApp() = runBlocking {
        val tour = ok(api.loadTours(listOf(TourId("muenchenAltstadt")))).single()
        // Counted first, because the comment list is shared and may hold comments from earlier
        // runs.
        val before = ok(api.getComments(tour.id, 0, 20)).comments.size
        // A random suffix makes the text unique; the new comment is expected first in the listing.
        val text = "Schöne Runde ${UUID.randomUUID()}"
        val created = ok(api.createComment(tour, text, null, "Gast"))
        assertEquals("Gast", created.authorUsername)
        // Without login the comment carries this installation's appUserId.
        assertEquals(api.loginData.appUserId, created.appId)
        val listed = ok(api.getComments(tour.id, 0, 20)).comments
        assertEquals(before + 1, listed.size)
        assertEquals(text, listed.first().text)

        // a station comment of a logged-in user at a position in the audio
        val station = ok(api.loadTourPoints(listOf(TourPointId("muenchenAltstadt2")))).single()
        // The login lasts only for this block; the comment is deleted further down without login,
        // by the same installation.
        val own = loggedInAs("clara", "brezel7", "user3") { ok(it.createComment(station, "Frisches Obst", 1, null)) }
        assertEquals("clara", own.authorUsername)
        assertEquals(1, own.positionInAudioFile)

        // someone else's comment can't be deleted; one's own can
        assertTrue(api.deleteComment(CommentId("comment1")) is ApiCallFailure)
        assertEquals(created.id, ok(api.deleteComment(created.id)))
        assertEquals(own.id, ok(api.deleteComment(own.id)))
        // The two deletions bring the count back to where it started.
        assertEquals(before, ok(api.getComments(tour.id, 0, 20)).comments.size)
    }

    @Test
    fun likesToggleForTheLoggedInUser() {
        // Liking needs a login; without one the call returns ApiCallAuthError.
        assertEquals(ApiCallAuthError, runBlocking { api.toggleTourLike(TourId("hamburgHafen")) })
        loggedInAs("anna", "geheim123", "user1") {
            val liked = ok(it.toggleTourLike(TourId("hamburgHafen")))
            assertTrue(liked.isLikedByUser)
            assertTrue(ok(it.loadLikedTours(0, 30)).any { t -> t.id == TourId("hamburgHafen") })
            // A second toggle undoes the first: the like is gone and the count drops by one.
            val unliked = ok(it.toggleTourLike(TourId("hamburgHafen")))
            assertTrue(!unliked.isLikedByUser)
            assertEquals(liked.numberOfLikes - 1, unliked.numberOfLikes)
        }
    }

    @Test
    fun loginRegisterAndFacebook() = runBlocking {
        val appUserId = api.loginData.appUserId
        // The installation's own id goes with each credential check; one wrong password gives
        // ApiCallAuthError.
        assertEquals(UserId("user1"), ok(api.checkLoginData(LoginData(appUserId, "anna", "geheim123", app))))
        assertEquals(ApiCallAuthError, api.checkLoginData(LoginData(appUserId, "anna", "geheim124", app)))

        // A new random address on each run, so the registration isn't refused as a repeat.
        val email = "t1-${UUID.randomUUID()}@example.org"
        // A successful registration returns an empty string and leaves the address pending on the
        // server.
        assertEquals(ApiCallSuccess(""), api.register(email))
        assertTrue(server.pendingRegistrations().contains(email))
        // Refused: an address already pending, one already used by a user, and a string that isn't
        // an address.
        assertTrue(api.register(email) is ApiCallValidationError)
        assertTrue(api.register("anna@example.org") is ApiCallValidationError)
        assertTrue(api.register("keine-adresse") is ApiCallValidationError)

        // A known token logs in as the existing user; an unknown one returns a registration URL
        // under the server's base URL.
        assertEquals(FacebookLoginUserExists(UserId("user2"), "bernd", "fb-token-bernd"), ok(api.loginFacebookUser("fb-token-bernd")))
        val newUser = ok(api.loginFacebookUser("fb-token-neu")) as FacebookLoginNewUser
        assertTrue(newUser.registerUrl.startsWith(server.baseUrl() + "/register"))
    }

    @Test
    fun purchaseIsConfirmedAndPaidIdsFollow() = runBlocking {
        // a separate installation, so the purchase made here pays the tour for no other test
        val buyer = GMApiAccess(preferences.serverData, api.loginData.copy(appUserId = "t1-buyer-${UUID.randomUUID()}"), app)
        assertEquals(emptySet<TourId>(), ok(buyer.getPaidTours()).ids)
        val token = "t1-token-${UUID.randomUUID()}"
        val paid = ok(buyer.confirmPayment(TourId("berlinKreuzberg"), token))
        assertTrue(paid.tour.paidByUser)
        assertNotNull(paid.points[0].audioData.audioFile)
        assertEquals(setOf(TourId("berlinKreuzberg")), ok(buyer.getPaidTours()).ids)
        // The server records the purchase under the token and the tour id.
        assertTrue(server.purchases().any { it["purchaseToken"] == token && it["tourId"] == "berlinKreuzberg" })
        // a free tour isn't sold
        assertTrue(buyer.confirmPayment(TourId("muenchenAltstadt"), "t1-other-${UUID.randomUUID()}") is ApiCallFailure)
    }

    @Test
    fun countersUserGeoCodeAndFeedback() = runBlocking {
        // Counters are read before and after, because other tests add to them too.
        val views = server.views("hamburgHafen1")
        ok(api.incrementNumberOfViews(TourPointId("hamburgHafen1"), TourId("hamburgHafen"), true))
        assertEquals(views + 1, server.views("hamburgHafen1"))
        // A view counted for a station under a tour it doesn't belong to is refused.
        assertTrue(api.incrementNumberOfViews(TourPointId("hamburgHafen1"), TourId("berlinMitte"), false) is ApiCallFailure)
        val downloads = server.downloads("hamburgHafen")
        ok(api.incrementNumberOfTourDownloads(TourId("hamburgHafen")))
        assertEquals(downloads + 1, server.downloads("hamburgHafen"))

        val anna = ok(api.loadUser(UserId("user1")))
        assertEquals("Anna Sommer", anna.name)
        assertNotNull(anna.mediumImage)
        assertEquals(ApiCallNotFound, api.loadUser(UserId("nobody")))

        val berlin = ok(api.geoCode("berlin"))
        assertEquals(listOf("Berlin", "Kreuzberg"), berlin.items.map { it.shortName })
        assertEquals(GeoPoint(52.4986, 13.403), berlin.items[1].center)
        assertEquals("Ortsdaten: erfundene Beispieldaten", berlin.copyrightText)
        // An unknown place is a success with no items.
        assertEquals(0, ok(api.geoCode("Atlantis")).items.size)

        val message = "Die App gefällt mir ${UUID.randomUUID()}"
        // A random message lets single() find this test's entry among all the feedback the server
        // holds.
        assertEquals(true, ok(api.sendFeedback("Tina", "tina@example.org", message)))
        val stored = server.feedback().single { it["message"] == message }
        assertEquals("Tina", stored["name"])
        assertEquals("tina@example.org", stored["email"])
    }
}
