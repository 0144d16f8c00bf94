/*
 * Robolectric tests cover buying a tour and the startup synchronization of paid tours and
 * purchases. PurchaseActivity shows the price and enables buying only after the terms are
 * accepted. Depending on the purchase state the billing client reports, the tour stays unpaid, is
 * confirmed with the test server, or is kept as pending until a later purchase update. Each test
 * runs under a fresh appUserId written into the preferences, with the tour removed from the paid
 * tours, and tearDown restores the saved user, paid tours, billing state and tour data. setUp
 * marks both synchronizers as having just run, so resumes during a test do not sync; only the last
 * test resets them to trigger a sync.
 */
package com.selvivan.purchase

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.common.PreferencesStore
import com.selvivan.common.ui.FeedbackActivity
import com.selvivan.purchase.ui.PurchaseActivity
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import com.selvivan.idleMain
import com.selvivan.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/**
 * Jobs 1 and 13: start-up sync of paid tours and purchases; PurchaseActivity with the billing
 * stand-in, which answers unpaid unless a test sets a purchase. Each test buys as an app user of
 * its own, so the server's purchases of other tests' users stay untouched.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks PreferencesStore.getInstance(app) again instead of holding one
     * captured instance.
     */
    private val prefs get() = PreferencesStore.getInstance(app)
    private val server = TestApplication.server
    private val tourId = TourId("berlinKreuzberg")
    /**
     * JUnit creates a new instance for each test, so the nanoTime suffix gives each test its own
     * user, and myPurchases sees only that test's purchase records.
     */
    private val appUserId = "t4-purchase-" + System.nanoTime()
    /**
     * Both saved values are taken in setUp and written back in tearDown.
     */
    private var savedAppUserId: String? = null
    private var savedPaid = PaidTours.empty

    @Before
    fun setUp() {
        savedAppUserId = prefs.loginData.appUserId
        savedPaid = prefs.paidTours
        // commit writes synchronously, so the new user id is stored before any activity reads
        // loginData.
        prefs.prefs.edit().putString("appUserId", appUserId).commit()
        // Removes only this tour from the paid ids, so each test starts with it unpaid while other
        // paid tours stay.
        prefs.putPaidTours(PaidTours(prefs.paidTours.ids - tourId))
        // A lastSync of now makes each throttle treat its synchronizer as having just run.
        throttle(PaidToursSynchronizer::class.java, System.currentTimeMillis())
        throttle(PurchasesSynchronizer::class.java, System.currentTimeMillis())
    }

    @After
    fun tearDown() {
        // Clears any purchase a test set on the billing client, so the next test starts unpaid.
        BillingClient.resetForTest()
        prefs.putPendingPurchases(emptySet())
        prefs.putPaidTours(savedPaid)
        // If no user id was saved, putString with null removes the key.
        prefs.prefs.edit().putString("appUserId", savedAppUserId).commit()
        TourWithPoints.clearCache()
        // Removes any stored copy of the tour, so later tests load it again.
        runBlocking { PersistentTourData.deleteByTourId(tourId, app) }
    }

    /** Sets the time of the synchronizer's last run (its throttle). */
    private fun throttle(synchronizer: Class<*>, lastSync: Long) =
        ReflectionHelpers.setStaticField(synchronizer, "lastSync", lastSync)

    /**
     * The server's purchase records are maps; only those carrying this test's appUserId are kept.
     */
    private fun myPurchases() = server.purchases().filter { it["appUserId"] == appUserId }

    private fun purchaseActivityWithPrice(): PurchaseActivity = purchaseScreen().get()

    private fun purchaseScreen(): ActivityController<PurchaseActivity> {
        val controller = Robolectric.buildActivity(PurchaseActivity::class.java,
            Intent(app, PurchaseActivity::class.java).putExtra("tourId", tourId.value)).setup()
        val activity = controller.get()
        // The price arrives asynchronously, so the test waits for its formatted text before
        // checking the title.
        waitUntil("price shown") { activity.findViewById<TextView>(R.id.guide_price).text.toString() == "4,99 €" }
        assertTrue(activity.findViewById<TextView>(R.id.guide_title).text.contains("Kreuzberger Kiezgeschichten"))
        return controller
    }

    private fun acceptTermsAndBuy(activity: PurchaseActivity) {
        val buy = activity.findViewById<View>(R.id.purchase)
        // Buying stays disabled until the terms checkbox is clicked.
        assertFalse(buy.isEnabled)
        activity.findViewById<View>(R.id.accept_terms).performClick()
        assertTrue(buy.isEnabled)
        buy.performClick()
    }

    private fun shown(activity: PurchaseActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun withoutPurchaseTheTourStaysUnpaid() {
        val activity = purchaseActivityWithPrice()
        acceptTermsAndBuy(activity)
        idleMain() // the billing flow answers USER_CANCELED
        // After the cancel, the payment part is still shown and nothing counts as paid.
        assertTrue(shown(activity, R.id.payment_container))
        assertFalse(shown(activity, R.id.paid_container))
        assertFalse(prefs.paidTours.isPaid(tourId))
        assertTrue(myPurchases().isEmpty())
    }

    @Test
    fun purchasedTourIsConfirmedCachedAndPaid() {
        val activity = purchaseActivityWithPrice()
        // Set before the click, so the billing flow answers PURCHASED with a token unique to this
        // user.
        BillingClient.setPurchaseForTest(tourId.value, Purchase.PurchaseState.PURCHASED, "t4-bought-$appUserId")
        acceptTermsAndBuy(activity)
        waitUntil("payment confirmed") { shown(activity, R.id.paid_container) }
        assertEquals(app.getString(R.string.purchase_payment_successful), activity.findViewById<TextView>(R.id.payment_successful).text.toString())
        // Exactly one purchase, with this token, reached the server.
        assertEquals(listOf("t4-bought-$appUserId"), myPurchases().map { it["purchaseToken"] })
        assertTrue(prefs.paidTours.isPaid(tourId))
        // After the purchase, the cached tour is marked paid and every station has an audio file.
        val cached = TourWithPoints.getFromCache(tourId, null)!!
        assertTrue(cached.tour.paidByUser)
        assertTrue(cached.points.all { it.audioFile() != null })
    }

    @Test
    fun pendingPurchaseIsKeptAndConfirmedLater() {
        val controller = purchaseScreen()
        val activity = controller.get()
        // A PENDING answer must be kept locally and not sent to the server.
        BillingClient.setPurchaseForTest(tourId.value, Purchase.PurchaseState.PENDING, "t4-pending-$appUserId")
        acceptTermsAndBuy(activity)
        waitUntil("pending shown") { shown(activity, R.id.paid_container) }
        assertEquals(app.getString(R.string.purchase_payment_pending), activity.findViewById<TextView>(R.id.payment_successful).text.toString())
        // The pending list holds this tour and no other.
        assertEquals(setOf(tourId), prefs.pendingPurchases.map { it.tourId }.toSet())
        assertFalse(prefs.paidTours.isPaid(tourId))
        assertTrue(myPurchases().isEmpty())

        // The purchase completes after the screen is gone: PendingPurchasesHandler confirms it
        controller.pause().stop().destroy()
        // No purchase screen is alive any more, so the confirmation that follows comes from a
        // listener that outlives the activity.
        BillingClient.deliverPurchaseUpdateForTest(Purchase(listOf(tourId.value), "t4-pending-$appUserId", Purchase.PurchaseState.PURCHASED))
        waitUntil("pending purchase confirmed") { prefs.paidTours.isPaid(tourId) }
        assertTrue(prefs.pendingPurchases.isEmpty())
        assertEquals(listOf("t4-pending-$appUserId"), myPurchases().map { it["purchaseToken"] })
    }

    @Test
    fun resumeSynchronizesPurchasesAndPaidToursAtMostEveryFiveHours() {
        BillingClient.setPurchaseForTest(tourId.value, Purchase.PurchaseState.PURCHASED, "t4-sync-$appUserId")
        // A lastSync of 0 lies far in the past, so the next resume runs both syncs.
        throttle(PaidToursSynchronizer::class.java, 0)
        throttle(PurchasesSynchronizer::class.java, 0)
        // Any activity's resume starts the syncs; FeedbackActivity serves for that here.
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        // onResume: paidTourIds, then the billing service's purchases confirmed with the server
        waitUntil("purchase synchronized") { prefs.paidTours.isPaid(tourId) }
        assertEquals(listOf("t4-sync-$appUserId"), myPurchases().map { it["purchaseToken"] })

        // Within five hours a resume does not ask for paidTourIds again; a forced sync does
        prefs.putPaidTours(PaidTours.empty)
        controller.pause().resume()
        // Gives any background sync half a second and the main looper a run; the tour still being
        // unpaid shows that no refetch happened.
        Thread.sleep(500)
        idleMain()
        assertFalse(prefs.paidTours.isPaid(tourId))
        // force = true ignores the throttle, so the paid ids are fetched again.
        PaidToursSynchronizer(app).synchronize(force = true)
        waitUntil("paid tours from the server") { prefs.paidTours.isPaid(tourId) }
    }
}
