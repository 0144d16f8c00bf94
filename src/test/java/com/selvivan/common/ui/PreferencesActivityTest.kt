/*
 * Opens PreferencesActivity and works on its PreferencesFragment through preference keys. A
 * logged-in user sees no server settings, and the login entry sends them to LoginActivity. Each of
 * the two cleanup entries asks for confirmation before it acts. The cleanup test first loads a
 * tour from the API, which fills both the memory cache and the database. It then checks that
 * clearing the cache empties only memory, while removing downloads empties the database.
 */
package com.selvivan.common.ui

import android.app.Application
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.selvivan.R
import com.selvivan.common.PreferencesStore
import com.selvivan.idleMain
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import com.selvivan.user.UserId
import com.selvivan.user.ui.LoginActivity
import com.selvivan.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Preferences (issue 17, job 19): login data, clear cache, remove downloads, server settings. */
@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesStore.getInstance(app)

    private fun openPreferences(): PreferencesFragment {
        val activity = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        idleMain()
        // The fragment is found by its container id; the cast fails the test if that container
        // holds another fragment or none.
        return activity.supportFragmentManager.findFragmentById(R.id.preferences_container) as PreferencesFragment
    }

    /**
     * Checks the question text of the latest dialog before pressing its positive button, so a
     * different dialog can't be confirmed by mistake.
     */
    private fun confirm(expectedQuestion: Int) {
        idleMain()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(expectedQuestion), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Null when the tour has no saved row; the cleanup test uses this to tell a kept tour from a
     * removed one.
     */
    private fun savedInDb(id: String) = runBlocking { PersistentTourData.loadTourWithPoints(TourId(id), app) }

    @Test
    fun loginDataOpensLoginAndServerSettingsStayHidden() {
        prefs.storeLoginData("anna", "geheim123", UserId("user1"), null)
        try {
            val fragment = openPreferences()
            // All four keys must be missing from the screen, not merely disabled, so
            // findPreference has to return null for each.
            for (key in listOf("useMainServer", "alternativeServer", "basicAuthPassword", "resetLoginData"))
                assertNull(key, fragment.findPreference<Preference>(key))
            assertEquals("anna", prefs.loginData.username)

            fragment.findPreference<Preference>("loginData")!!.performClick()
            assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            // Logout runs even when an assertion fails, so the stored login can't carry over into
            // other tests.
            prefs.removeLoginData(false)
        }
    }

    @Test
    fun clearCacheKeepsDownloadsAndRemoveDownloadsDeletesThem() {
        // Loading from the API puts the tour into both the memory cache and the database, as the
        // next two assertions confirm.
        runBlocking { TourWithPoints.getFromApi(prefs.apiAccess, TourId("hamburgHafen"), null) }
        assertNotNull(TourWithPoints.getFromCache(TourId("hamburgHafen"), null))
        assertNotNull(savedInDb("hamburgHafen"))
        val fragment = openPreferences()

        fragment.findPreference<Preference>("flushCache")!!.performClick()
        confirm(R.string.preferences_really_clear_cache)
        waitUntil("memory cache cleared") { TourWithPoints.getFromCache(TourId("hamburgHafen"), null) == null }
        // Clearing the cache must leave the saved tour in the database.
        assertNotNull(savedInDb("hamburgHafen"))

        fragment.findPreference<Preference>("removeDownloads")!!.performClick()
        confirm(R.string.preferences_really_remove_downloads)
        waitUntil("saved tours removed") { savedInDb("hamburgHafen") == null }
    }
}
