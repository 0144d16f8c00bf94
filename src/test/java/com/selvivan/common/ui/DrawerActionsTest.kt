/*
 * Taps the navigation drawer entries for rating, sharing, app info and FAQ, and checks what each
 * one starts. Entries are found by their displayed title and clicked through the drawer list, with
 * the main looper idled so posted work runs. Started intents are taken from the application's
 * shadow one at a time. The app info screen is then built from the captured intent so the test can
 * read what its WebView loaded.
 */
package com.selvivan.common.ui

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.common.AppVariant
import com.selvivan.idleMain
import com.selvivan.tour.TourId
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.details.TourDetailsTopPart
import com.selvivan.tour.ui.details.laidOutList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Rate app, share, app info and FAQ from the navigation drawer (issue 17, jobs 17 and 18). */
@RunWith(RobolectricTestRunner::class)
class DrawerActionsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The expected store link comes from the same AppVariant the app uses.
     */
    private val playStoreUrl = AppVariant.create(RuntimeEnvironment.getApplication()).playStoreUrl()

    /**
     * Any BaseActivity carries the drawer, and the feedback screen serves as one here.
     */
    private fun someScreen(): BaseActivity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    /** Taps the drawer entry with the given title, as a user does. */
    private fun clickDrawerItem(activity: BaseActivity, titleRes: Int) {
        val fragment = activity.supportFragmentManager.findFragmentByTag("navigationDrawerFragment") as NavigationDrawerFragment
        val title = app.getString(titleRes)
        // Titles can depend on the drawer state, so they are computed with it; a missing title
        // fails the assert below.
        val index = fragment.drawerItems.indexOfFirst { it.title(fragment.drawerState) == title }
        assertTrue("drawer entry $title", index >= 0)
        val list = fragment.binding.drawerList
        // List positions count header views first, so the header count is added; the id passed is
        // the item index.
        list.performItemClick(null, index + list.headerViewsCount, index.toLong())
        idleMain()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun rateAppLeadsToStoreOrFeedback() {
        val activity = someScreen()
        clickDrawerItem(activity, R.string.drawer_actions_rate_app)
        assertEquals(app.getString(R.string.rate_app_question), latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Yes opens the store page as a view intent.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(playStoreUrl, store.dataString)

        clickDrawerItem(activity, R.string.drawer_actions_rate_app)
        // The question appears again on the second tap, and no leads to the feedback screen.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMain()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareSendsTheAppLinkOrTheTourLink() {
        clickDrawerItem(someScreen(), R.string.drawer_actions_share)
        val appShare = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, appShare.action)
        assertEquals(app.getString(R.string.common_share_app_text, playStoreUrl), appShare.getStringExtra(Intent.EXTRA_TEXT))

        val details = Robolectric.buildActivity(TourDetailsActivity::class.java, TourDetailsActivity.createIntent(TourId("hamburgHafen"), app)).setup().get()
        // The top part at adapter position 0 holds the share button; the expected text has the
        // tour title and the tour's web address on the test server.
        val list = laidOutList(details, 5)
        (list.findViewHolderForAdapterPosition(0)!!.itemView as TourDetailsTopPart).binding.share.performClick()
        val tourShare = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, tourShare.action)
        assertEquals(app.getString(R.string.guidedetails_share_text, "Speicher, Schiffe, Möwen", "${TestApplication.server.baseUrl()}/guide/hamburgHafen"),
            tourShare.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun appInfoAndFaqLoadInTheWebViewWithoutSiteHeader() {
        val base = "${TestApplication.server.baseUrl()}/"
        val activity = someScreen()

        clickDrawerItem(activity, R.string.home_about)
        // The drawer only starts the intent, so the screen is built from it here to reach its
        // WebView.
        val info = Robolectric.buildActivity(AppInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val infoWeb = shadowOf(info.findViewById<WebView>(R.id.app_info_webview))
        assertEquals("${base}geophonAppInfo?app=android", infoWeb.lastLoadedUrl)
        // The page is asked for without the site header through an extra request header, not
        // through a URL parameter.
        assertEquals("true", infoWeb.lastAdditionalHttpHeaders["hideHeaderAndFooter"])

        clickDrawerItem(activity, R.string.common_faq)
        val faq = Robolectric.buildActivity(AppInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val faqWebView = faq.findViewById<WebView>(R.id.app_info_webview)
        assertEquals("${base}faq", shadowOf(faqWebView).lastLoadedUrl)
        // The FAQ opens in the same AppInfoActivity, with its own URL and title.
        assertEquals(app.getString(R.string.common_faq), faq.supportActionBar!!.title.toString())

        // a link to another site opens outside the app
        assertTrue(shadowOf(faqWebView).webViewClient.shouldOverrideUrlLoading(faqWebView, "https://example.org/impressum"))
        // Returning true keeps the WebView from loading the link, and the app starts a view intent
        // for it instead.
        val link = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://example.org/impressum", link.dataString)
    }
}
