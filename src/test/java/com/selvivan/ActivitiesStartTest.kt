/*
 * Starts every listed activity one after another under Robolectric, each from an explicit intent
 * whose string extras name tours, stations, comments and users that the test server's data must
 * contain. After each setup the main looper is drained, and the test then checks that a content
 * view exists and that the activity has not begun finishing, for example by rejecting its extras.
 * Every assertion message is the activity's class name, so a failure names the screen that broke.
 */
package com.selvivan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.selvivan.comment.ui.AudioCommentActivity
import com.selvivan.comment.ui.CommentsActivity
import com.selvivan.comment.ui.CreateCommentActivity
import com.selvivan.common.ui.AppInfoActivity
import com.selvivan.common.ui.FeedbackActivity
import com.selvivan.common.ui.PhotoViewActivity
import com.selvivan.common.ui.PreferencesActivity
import com.selvivan.download.ui.TourDownloadActivity
import com.selvivan.geophon.GeophonMainActivity
import com.selvivan.map.ui.MapActivity
import com.selvivan.purchase.ui.PurchaseActivity
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.details.TourPointDetailsActivity
import com.selvivan.tour.ui.lists.TourListActivity
import com.selvivan.user.ui.LoginActivity
import com.selvivan.user.ui.RegistrationSuccessActivity
import com.selvivan.user.ui.UserDetailsActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each activity of the manifest starts with its extras and inflates its layout. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesStartTest {
    /**
     * The application Robolectric creates for this test; each explicit intent is resolved against
     * its package.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Extras are put in the given order, so a key given twice keeps its last value. Each value is
     * a String, so an activity that reads an extra as another type does not get it from here.
     */
    private fun intent(cls: Class<out Activity>, vararg extras: Pair<String, String>) =
        Intent(context, cls).apply { extras.forEach { putExtra(it.first, it.second) } }

    @Test
    fun everyActivityInflates() {
        // Calling baseUrl in the PhotoViewActivity entry starts the shared server lazily if no
        // earlier test has. The image URL in its JSON therefore points at that running server.
        val intents = listOf(
            intent(GeophonMainActivity::class.java),
            intent(TourListActivity::class.java, "listType" to "NEWEST_TOURS"),
            intent(TourDetailsActivity::class.java, "tourId" to "berlinMitte"),
            intent(TourPointDetailsActivity::class.java, "tourId" to "berlinMitte", "tourPointId" to "berlinMitte1"),
            intent(MapActivity::class.java),
            intent(TourDownloadActivity::class.java, "tourId" to "berlinMitte"),
            intent(PurchaseActivity::class.java, "tourId" to "berlinKreuzberg"),
            intent(CommentsActivity::class.java, "tourId" to "berlinMitte"),
            intent(CreateCommentActivity::class.java, "tourId" to "berlinMitte"),
            intent(AudioCommentActivity::class.java, "tourId" to "berlinMitte", "tourPointId" to "berlinMitte1", "commentId" to "comment1"),
            intent(UserDetailsActivity::class.java, "userId" to "user1"),
            intent(LoginActivity::class.java),
            intent(RegistrationSuccessActivity::class.java),
            intent(FeedbackActivity::class.java),
            intent(PreferencesActivity::class.java),
            intent(AppInfoActivity::class.java),
            intent(PhotoViewActivity::class.java, "tourId" to "berlinMitte",
                "resource" to """{"url":"${TestApplication.server.baseUrl()}/media/tour1.png","width":96,"height":96,"sizeInBytes":200}"""),
        )
        // All activities run inside one test, so the first failure stops the loop and the
        // remaining screens go unchecked.
        for (i in intents) {
            println("START " + i.component!!.className)
            // The class is loaded back from the component name. setup() drives the activity
            // through create, start, resume and visible before the instance is read.
            val activity = Robolectric.buildActivity(i.component!!.className.let { Class.forName(it) as Class<Activity> }, i).setup().get()
            // Work posted during the lifecycle, such as a finish() after a failed load, runs here,
            // so isFinishing below reflects it.
            shadowOf(Looper.getMainLooper()).idle()
            assertNotNull(i.component!!.className, activity.findViewById(android.R.id.content))
            assertFalse(i.component!!.className, activity.isFinishing)
        }
    }
}
