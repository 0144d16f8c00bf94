package com.selvivan.common

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Base of the stores kept in shared preferences: the app's default preferences unless a store
 * overrides [prefs].
 */
open class BasePreferencesStore(val context: Context) {
    open val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Applies the operations to one editor and saves them; the editor is both the receiver and the
     * argument, so `edit { putX() }` and `edit { it.putX() }` both work.
     */
    fun edit(operations: SharedPreferences.Editor.(SharedPreferences.Editor) -> Unit) {
        // One editor collects all operations, so a single apply() saves them together.
        val editor = prefs.edit()
        editor.operations(editor)
        // apply() updates memory at once and writes to disk in the background, reporting no
        // failure.
        editor.apply()
    }
}
