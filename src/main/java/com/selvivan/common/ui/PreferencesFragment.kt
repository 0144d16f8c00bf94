/*
 * Builds the settings screen from the preferences XML resource and wires its entries to actions.
 * The server switch never flips by itself: its change listener rejects the change and, only after
 * the user confirms, clears caches and tour history, stores the new value and checks the switch in
 * code. Server entries are removed from their category, and the login category is removed when the
 * app variant disallows login. Cache and download entries each ask for confirmation before
 * clearing.
 */
package com.selvivan.common.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import com.selvivan.R
import com.selvivan.common.CacheManager
import com.selvivan.tour.LastPlayedStore
import com.selvivan.tour.TourHistory
import com.selvivan.tour.TourPointHistory
import com.selvivan.user.ui.LoginActivity
import kotlinx.coroutines.launch

class PreferencesFragment : PreferenceFragmentCompat(), BaseFragment {
	
	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		// The XML must be inflated before initPreferences, because every findPreference call there
		// looks up keys defined in this resource.
		setPreferencesFromResource(R.xml.preferences, rootKey)
		initPreferences()
	}
	
	private fun initPreferences() {
		
		// use (or not use) main server
		val useMainServer = findPreference<Preference>("useMainServer")
		useMainServer?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, newValue ->
			yesNoDialog(
				msg(R.string.preferences_really_change_server),
				onYes = {
					lifecycleScope.launch {
						// Cached data and stored tour history are cleared before the new server
						// flag is written.
						CacheManager.clearAllCaches(baseContext())
						TourHistory.clear(baseContext())
						TourPointHistory.clear(baseContext())
						LastPlayedStore(baseContext()).clear()
						val useMain = newValue as Boolean
						preferences.useMainServer = useMain
						(pref as SwitchPreferenceCompat).isChecked = useMain
					}
				}
			)
			// Returning false leaves the switch as it was, so declining the dialog changes
			// nothing; the switch is only checked inside onYes.
			false
		}
		
		val serverCategory = findPreference<PreferenceCategory>("category_server")
		// Each removal needs both the entry and the category; if either key is missing from the
		// XML, the entry simply stays on screen.
		if (useMainServer != null && serverCategory != null)
			serverCategory.removePreference(useMainServer)
		
		val alternativeServer = findPreference<Preference>("alternativeServer")
		if (alternativeServer != null && serverCategory != null)
			serverCategory.removePreference(alternativeServer)
		
		val basicAuthPassword = findPreference<Preference>("basicAuthPassword")
		if (basicAuthPassword != null && serverCategory != null)
			serverCategory.removePreference(basicAuthPassword)
		
		val resetLoginData = findPreference<Preference>("resetLoginData")
		if (resetLoginData != null && serverCategory != null)
			serverCategory.removePreference(resetLoginData)
		
		val loginData = findPreference<Preference>("loginData")
		loginData?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
			LoginActivity.show(baseContext())
			true
		}
		
		if (!appVariant.loginAllowed) {
			
			// The loginData click listener set above is still attached, but its entry disappears
			// with this category.
			val loginCategory = findPreference<PreferenceCategory>("category_login")
			val preferenceScreen = findPreference<PreferenceScreen>("preferenceScreen")
			
			if (loginCategory != null && preferenceScreen != null)
				preferenceScreen.removePreference(loginCategory)
		}
		
		val flushCache = findPreference<Preference>("flushCache")
		flushCache?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
			yesNoDialog(
				msg(R.string.preferences_really_clear_cache),
				onYes = {
					lifecycleScope.launch {
						// This is the same call as removeDownloads, except that it passes false
						// instead of true.
						CacheManager.clearAllCaches(baseContext(), false)
					}
				}
			)
			true
		}

		val removeDownloads = findPreference<Preference>("removeDownloads")
		removeDownloads?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
			yesNoDialog(
				msg(R.string.preferences_really_remove_downloads),
				onYes = {
					lifecycleScope.launch {
						CacheManager.clearAllCaches(baseContext(), true)
					}
				}
			)
			true
		}
		
		// looked up again: only still present if it was not removed from the server category above
		if (findPreference<Preference>("resetLoginData") != null) {
			// This runs each time the screen is built, with no dialog, for as long as the
			// resetLoginData entry is still present.
			lifecycleScope.launch {
				preferences.removeLoginData(true)
			}
		}
	}
	
	override fun thisFragment() = this
}
