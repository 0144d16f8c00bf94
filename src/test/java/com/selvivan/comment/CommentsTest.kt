/*
 * Drives the comment screens under Robolectric against the shared test server: the overview on
 * station and tour pages, the paged list, creating, deleting, reporting and opening authors.
 * Helpers read and write comments over plain HTTP, so expected values come from the server and not
 * from the app. Activities are built with the same extras the app passes. Because the server keeps
 * comments between tests, counts are taken at run time and ensureComments only tops up to a
 * minimum. Asynchronous loads are awaited with waitUntil, which steps the clock, and dialogs are
 * read back through ShadowDialog.
 */
package com.selvivan.comment

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.comment.ui.CommentListFragment
import com.selvivan.comment.ui.CommentView
import com.selvivan.comment.ui.CommentsOverviewView
import com.selvivan.comment.ui.CommentsActivity
import com.selvivan.comment.ui.CreateCommentActivity
import com.selvivan.common.PreferencesStore
import com.selvivan.idleMain
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.details.TourDetailsBottomPart
import com.selvivan.tour.ui.details.laidOutList
import com.selvivan.tour.ui.details.TourPointDetailsActivity
import com.selvivan.tour.ui.details.TourPointDetailsFragment
import com.selvivan.user.ui.UserDetailsActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.selvivan.waitAdvancing
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Comments (issue 15, job 14): overview, list with paging, create, delete, report, author. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = TestApplication.server

    /** The comments the server holds for a tour or station, newest first. */
    private fun serverComments(parentId: String): List<JSONObject> {
        // Offset 0 and a limit of 500 fetch the list in one request, which is enough for the
        // counts used in these tests.
        val json = URL("${server.apiBaseUrl()}comments?parentId=$parentId&first=0&limit=500").readText()
        val array = JSONObject(json).getJSONArray("comments")
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    /** Test data: comments written by other people until the station has at least [count]. */
    private fun ensureComments(stationId: String, count: Int) {
        // Counts what is already there, so later runs on the same server add nothing once the
        // minimum is reached; each new text carries its running number.
        var n = serverComments(stationId).size
        while (n < count) {
            val connection = URL("${server.apiBaseUrl()}createComment").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Each value is URL-encoded and joined as key=value pairs with &, the body a form post
            // needs; the comments are written under a guest name and a different app user id.
            val body = mapOf("parentId" to stationId, "parentType" to "tourPoint", "text" to "Gastkommentar ${++n}",
                "username" to "Gast", "appUserId" to "other-app")
                .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Any answer other than 200 fails the test before the loop can run again.
            assertEquals(200, connection.responseCode)
        }
    }

    /** The list model waits 50 ms (a coroutine delay on the main thread) before it loads a page. */
    private fun waitUntil(what: String, condition: () -> Boolean) = waitAdvancing(what, stepMillis = 50, condition = condition)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Throws if the latest dialog has no message view; the text is compared with string resources.
     */
    private fun latestDialogMessage() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun commentsActivity(tourId: String, stationId: String? = null): CommentsActivity {
        val intent = Intent(app, CommentsActivity::class.java).putExtra("tourId", tourId)
        // Without a station id the list shows the comments of the tour itself.
        stationId?.let { intent.putExtra("tourPointId", it) }
        // setup runs create, start and resume, so the list starts loading right away.
        return Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
    }

    private fun listFragment(activity: CommentsActivity) = activity.supportFragmentManager.findFragmentByTag("commentList") as CommentListFragment

    /** The row showing the comment with the given id, once the list has it. */
    private fun commentRow(activity: CommentsActivity, id: String): CommentView {
        val fragment = listFragment(activity)
        // Waits until the model holds the comment, since rows exist only for loaded entries.
        waitUntil("comment $id listed") { fragment.model.fullList.any { it.id.value == id } }
        val list = fragment.binding.recyclerView
        // Measuring and laying out a list 30000 px tall binds enough rows that the wanted one is
        // among the children; first throws if it is still missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 30000)
        // Every child is cast to CommentView, so the list must hold nothing else.
        return (0 until list.childCount).map { list.getChildAt(it) as CommentView }.first { it.currentComment?.id?.value == id }
    }

    private fun createCommentActivity(tourId: String, stationId: String): CreateCommentActivity {
        val intent = Intent(app, CreateCommentActivity::class.java).putExtra("tourId", tourId).putExtra("tourPointId", stationId)
        val activity = Robolectric.buildActivity(CreateCommentActivity::class.java, intent).setup().get()
        // The audio position row becomes visible once the station is loaded, and the tests use
        // that as the ready signal.
        waitUntil("station loaded") { activity.findViewById<View>(R.id.audio_position_container).visibility == View.VISIBLE }
        return activity
    }

    @Test
    fun stationOverviewShowsThreeNewestAndCountAndLeadsToListAndCreate() {
        // Four comments are needed so that the overview shows three and offers the full list.
        ensureComments("muenchenAltstadt2", 4)
        // Loads the tour before the details screen opens. It also drops the station's cached
        // comments so the overview fetches them again.
        runBlocking { TourWithPoints.getFromApi(PreferencesStore.getInstance(app).apiAccess, TourId("muenchenAltstadt"), null) }
        Comments.removeFromCache(TourPointId("muenchenAltstadt2"))
        val activity = Robolectric.buildActivity(TourPointDetailsActivity::class.java,
            TourPointDetailsActivity.createIntent(app, TourId("muenchenAltstadt"), TourPointId("muenchenAltstadt2"))).setup().get()
        // The station is the page whose position argument is 1; the wait ends once that page has a
        // view.
        waitUntil("station page") { activity.supportFragmentManager.fragments.filterIsInstance<TourPointDetailsFragment>().any { it.view != null && it.requireArguments().getInt("position") == 1 } }
        val overview = activity.supportFragmentManager.fragments.filterIsInstance<TourPointDetailsFragment>()
            .first { it.requireArguments().getInt("position") == 1 }.binding.commentsOverview
        waitUntil("three comments") { overview.binding.commentsContainer.childCount == 3 }

        val onServer = serverComments("muenchenAltstadt2")
        // The title counts all comments on the server, not only the three shown.
        assertEquals("Kommentare (${onServer.size})", overview.binding.title.text.toString())
        // The three rows show the newest texts in server order.
        assertEquals(onServer.take(3).map { it.getString("text") }, overviewTexts(overview))
        assertEquals(View.VISIBLE, overview.binding.showAll.visibility)

        overview.binding.showAll.performClick()
        // nextStartedActivity hands out started intents one at a time, so each click is checked
        // against its own intent.
        val list = shadowOf(app).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, list.component!!.className)
        assertEquals("muenchenAltstadt2", list.getStringExtra("tourPointId"))
        overview.binding.createComment.performClick()
        val create = shadowOf(app).nextStartedActivity
        assertEquals(CreateCommentActivity::class.java.name, create.component!!.className)
        assertEquals("muenchenAltstadt", create.getStringExtra("tourId"))
        assertEquals("muenchenAltstadt2", create.getStringExtra("tourPointId"))
    }

    @Test
    fun listLoadsTheNextPageWhenScrolledToTheEnd() {
        // With at least 22 comments, the first page stops at 20 and the rest needs a second load.
        ensureComments("muenchenAltstadt2", 22)
        val activity = commentsActivity("muenchenAltstadt", "muenchenAltstadt2")
        val fragment = listFragment(activity)
        waitUntil("first page") { fragment.model.fullList.size == 20 }
        val list = fragment.binding.recyclerView
        waitUntil("rows shown") { list.childCount > 0 }
        // Scrolling far past the end reaches the last row, which makes the list load the next
        // page.
        list.scrollBy(0, 100_000)
        // The total is read from the server, because other tests may have added comments beyond
        // 22.
        val total = serverComments("muenchenAltstadt2").size
        waitUntil("second page") { fragment.model.fullList.size == total }
    }

    @Test
    fun createCommentSendsTextNameAndPositionAndKeepsTheName() {
        val activity = createCommentActivity("hamburgHafen", "hamburgHafen3")
        activity.findViewById<EditText>(R.id.text).setText("Sonntags sehr voll, früh kommen!")
        activity.findViewById<EditText>(R.id.username).setText("Erika")
        activity.findViewById<CheckBox>(R.id.audio_position_checkbox).performClick()
        // 0 minutes and 2 seconds are sent as a position of 2 seconds, as checked below.
        activity.findViewById<EditText>(R.id.audio_position_minutes).setText("0")
        activity.findViewById<EditText>(R.id.audio_position_seconds).setText("2")
        activity.findViewById<CheckBox>(R.id.accept_terms).performClick()
        activity.findViewById<Button>(R.id.ok_button).performClick()

        // The activity finishes after saving, so isFinishing marks the end of the send.
        waitUntil("saved and closed") { activity.isFinishing }
        assertEquals(app.getString(R.string.createcomment_saved), ShadowToast.getTextOfLatestToast())
        val sent = serverComments("hamburgHafen3").first { it.getString("text") == "Sonntags sehr voll, früh kommen!" }
        assertEquals("Erika", sent.getString("authorUsername"))
        assertEquals(2, sent.getInt("positionInAudioFile"))

        // A new screen for the same station shows the name given last time.
        val next = createCommentActivity("hamburgHafen", "hamburgHafen3")
        assertEquals("Erika", next.findViewById<EditText>(R.id.username).text.toString())
    }

    @Test
    fun emptyTextUntickedTermsAndTooLatePositionAreRefused() {
        val before = serverComments("hamburgHafen3").size
        val activity = createCommentActivity("hamburgHafen", "hamburgHafen3")
        val ok = activity.findViewById<Button>(R.id.ok_button)
        // OK is disabled while the terms are unticked.
        assertFalse(ok.isEnabled)
        activity.findViewById<CheckBox>(R.id.accept_terms).performClick()
        assertTrue(ok.isEnabled)

        activity.findViewById<EditText>(R.id.username).setText("Erika")
        // Clicks OK on each step until some dialog appears; an empty text must be refused with a
        // message.
        waitUntil("an answer to OK") { ok.performClick(); ShadowDialog.getLatestDialog() != null }
        assertEquals(app.getString(R.string.createcomment_text_required), latestDialogMessage())

        activity.findViewById<EditText>(R.id.text).setText("Zu spät")
        activity.findViewById<CheckBox>(R.id.audio_position_checkbox).performClick()
        // 9 seconds lies past the end of this station's audio, so this position is refused.
        activity.findViewById<EditText>(R.id.audio_position_seconds).setText("9")
        ok.performClick()
        idleMain()
        assertEquals(app.getString(R.string.createcomment_audio_position_too_long), latestDialogMessage())
        assertFalse(activity.isFinishing)
        // Neither refusal reached the server.
        assertEquals(before, serverComments("hamburgHafen3").size)
    }

    /** The comments overview at the end of the tour page. */
    private fun tourOverview(details: TourDetailsActivity): CommentsOverviewView {
        // The last child of the laid out list is the bottom part that holds the tour's comments
        // overview.
        val list = laidOutList(details, 5)
        return (list.getChildAt(list.childCount - 1) as TourDetailsBottomPart).binding.comments
    }

    private fun overviewTexts(overview: CommentsOverviewView) =
        (0 until overview.binding.commentsContainer.childCount).map { (overview.binding.commentsContainer.getChildAt(it) as CommentView).binding.text.text.toString() }

    @Test
    fun ownCommentIsDeletedAfterYesAndLeavesTheTourOverview() {
        val overview = tourOverview(Robolectric.buildActivity(TourDetailsActivity::class.java,
            TourDetailsActivity.createIntent(TourId("hamburgHafen"), app)).setup().get())
        val before = serverComments("hamburgHafen").size
        // Waits until the overview shows the server's current count for the tour.
        waitUntil("overview") { overview.binding.title.text.toString() == "Kommentare ($before)" }

        // Only a tour id is given, so the new comment belongs to the tour and not to a station.
        val create = Robolectric.buildActivity(CreateCommentActivity::class.java,
            Intent(app, CreateCommentActivity::class.java).putExtra("tourId", "hamburgHafen")).setup().get()
        waitUntil("tour loaded for the comment") { create.headerView?.binding?.subtitle?.text?.isNotEmpty() == true }
        create.findViewById<EditText>(R.id.text).setText("Mein Kommentar zum Löschen")
        create.findViewById<EditText>(R.id.username).setText("Erika")
        create.findViewById<CheckBox>(R.id.accept_terms).performClick()
        create.findViewById<Button>(R.id.ok_button).performClick()
        // The open tour page is not rebuilt, so its overview has to take up the new comment and
        // count by itself.
        waitUntil("overview with the new comment") {
            overview.binding.title.text.toString() == "Kommentare (${before + 1})" && overviewTexts(overview).contains("Mein Kommentar zum Löschen")
        }
        // The id is read from the server to find the matching row in the list.
        val mine = serverComments("hamburgHafen").first { it.getString("text") == "Mein Kommentar zum Löschen" }.getString("id")

        val activity = commentsActivity("hamburgHafen")
        val row = commentRow(activity, mine)
        // An own comment offers delete, and deleting asks for confirmation first.
        assertEquals(View.VISIBLE, row.binding.delete.visibility)
        row.binding.delete.performClick()
        idleMain()
        assertEquals(app.getString(R.string.comments_really_delete), latestDialogMessage())
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Server, list and tour overview are each awaited, because all three update asynchronously
        // after the yes.
        waitUntil("deleted on the server") { serverComments("hamburgHafen").none { it.getString("id") == mine } }
        waitUntil("gone from the list") { listFragment(activity).model.fullList.none { it.id.value == mine } }
        waitUntil("gone from the tour's overview") {
            overview.binding.title.text.toString() == "Kommentare ($before)" && !overviewTexts(overview).contains("Mein Kommentar zum Löschen")
        }
    }

    @Test
    fun reportSendsFeedbackNamingCommentAndReason() {
        val activity = commentsActivity("berlinMitte")
        val row = commentRow(activity, "comment1")
        assertEquals(View.VISIBLE, row.binding.report.visibility)
        row.binding.report.performClick()
        idleMain()
        val dialog = activity.supportFragmentManager.findFragmentByTag("reportComment")!!.requireView()

        // Sending with an empty reason shows an error inside the dialog.
        dialog.findViewById<Button>(R.id.send).performClick()
        idleMain()
        assertEquals(app.getString(R.string.report_comment_reason_empty), dialog.findViewById<TextView>(R.id.error).text.toString())

        val before = server.feedback().size
        dialog.findViewById<EditText>(R.id.report_reason).setText("Enthält Werbung.")
        dialog.findViewById<Button>(R.id.send).performClick()
        // The report reaches the server as feedback; its message names the author and the tour id,
        // and ends with the reason as typed.
        waitUntil("report sent") { server.feedback().size > before }
        val message = server.feedback().last()["message"]!!
        assertTrue(message, message.startsWith("Ein Kommentar von bernd soll gelöscht werden:"))
        assertTrue(message, message.contains("Tour-ID: berlinMitte") && message.endsWith("Grund:\nEnthält Werbung."))
        waitUntil("thanks shown") { latestDialogMessage() == app.getString(R.string.report_comment_success) }
    }

    @Test
    fun authorOpensUserDetailsOrAlertForUnregistered() {
        val activity = commentsActivity("berlinMitte")
        // comment1 has a registered author, so tapping the name opens that user's details.
        commentRow(activity, "comment1").binding.username.performClick()
        val user = shadowOf(app).nextStartedActivity
        assertEquals(UserDetailsActivity::class.java.name, user.component!!.className)
        assertEquals("user2", user.getStringExtra("userId"))

        // comment2 has no registered author, which gives an alert instead of a new screen.
        commentRow(activity, "comment2").binding.username.performClick()
        idleMain()
        assertEquals(app.getString(R.string.comments_unregistered_user), latestDialogMessage())
    }
}
