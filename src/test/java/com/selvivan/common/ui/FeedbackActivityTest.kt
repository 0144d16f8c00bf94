/*
 * Drives FeedbackActivity against the shared test server: each test fills the three fields through
 * start, then presses submit or goes back. Sending is checked by comparing the size of the
 * server's feedback list before and after, because the list is shared with other tests and may
 * already hold entries. The dialog helpers read whichever AlertDialog was shown last.
 */
package com.selvivan.common.ui

import android.app.Application
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.idleMain
import com.selvivan.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Feedback (issue 17, job 17): sendFeedback, an empty message refused, leaving with text asks. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = TestApplication.server

    /**
     * Casts without a check, so it throws if no dialog has been shown yet or the last one isn't an
     * AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun latestDialogMessage() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Only sets the texts; nothing is sent until a test clicks the submit button.
     */
    private fun start(name: String, email: String, message: String): FeedbackActivity {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.feedback_name).setText(name)
        activity.findViewById<EditText>(R.id.feedback_email).setText(email)
        activity.findViewById<EditText>(R.id.feedback_message).setText(message)
        return activity
    }

    @Test
    fun sendsNameEmailAndMessage() {
        val before = server.feedback().size
        val activity = start("Erika Muster", "erika@example.org", "Die Tour durch Hamburg war toll.")
        activity.findViewById<Button>(R.id.feedback_submit).performClick()

        // Only growth is checked, because the list is shared; last() is then taken to be this
        // test's entry.
        waitUntil("feedback received") { server.feedback().size > before }
        val sent = server.feedback().last()
        assertEquals("Erika Muster", sent["name"])
        assertEquals("erika@example.org", sent["email"])
        assertEquals("Die Tour durch Hamburg war toll.", sent["message"])
        // The type check comes first, so latestDialogMessage is never called while no AlertDialog
        // exists yet.
        waitUntil("thanks shown") { ShadowDialog.getLatestDialog() is AlertDialog && latestDialogMessage() == app.getString(R.string.feedback_success) }
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyMessageIsRefused() {
        val before = server.feedback().size
        // Three spaces and no other text: blank input is refused just as empty input is.
        val activity = start("Erika Muster", "erika@example.org", "   ")
        activity.findViewById<Button>(R.id.feedback_submit).performClick()
        idleMain()
        assertEquals(app.getString(R.string.feedback_may_not_be_empty), activity.findViewById<EditText>(R.id.feedback_message).error.toString())
        // Gives a send that was wrongly started in the background time to reach the server before
        // the count is compared.
        Thread.sleep(300)
        assertEquals(before, server.feedback().size)
    }

    @Test
    @Suppress("DEPRECATION")
    fun leavingWithTextAsksFirst() {
        // Name and email stay empty; text in the message field alone is enough to make the
        // activity ask.
        val activity = start("", "", "Ein halber Gedanke")
        activity.onBackPressed()
        idleMain()
        assertEquals(app.getString(R.string.feedback_really_discard), latestDialogMessage())
        // The activity stays open until the question is answered.
        assertFalse(activity.isFinishing)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertTrue(activity.isFinishing)
    }
}
