/*
 * Gives any type that can supply a Context a set of shared UI helpers: string lookup, close and
 * yes/no dialogs, toasts, a connectivity check, and accessors for preference-backed objects. Every
 * helper calls baseContext() anew, so it must return a context usable at the moment of the call.
 * Dialogs need one that can host a window. The properties are computed on each access rather than
 * cached.
 */
package com.selvivan.common.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.selvivan.R
import com.selvivan.common.AppVariant
import com.selvivan.common.PreferencesStore
import com.selvivan.http.GMApiAccess
import com.selvivan.http.GMServerData
import com.selvivan.user.LoginData

interface BaseContextOrView {
    fun baseContext(): Context

    fun msg(resourceNumber: Int): String =
        baseContext().resources.getString(resourceNumber)
    /**
     * formatArgs are spread into the resource's format placeholders, for example a string with two
     * placeholders needs two arguments.
     */
    fun msg(resourceNumber: Int, vararg formatArgs: Any): String =
        baseContext().resources.getString(resourceNumber, *formatArgs)

    fun alert(text: String, afterCloseCallback: () -> Unit = {}) {
        val dialogBuilder = AlertDialog.Builder(baseContext())
        // The callback runs only when the close button is pressed, not when the dialog is
        // dismissed any other way.
        val dialog = dialogBuilder.setMessage(text).setPositiveButton(msg(R.string.common_close)) { dialog, _ ->
            dialog.cancel()
            afterCloseCallback()
        }.create()
        dialog.show()
    }

    fun yesNoDialog(text: String, noCallback: () -> Unit = {}, onYes: () -> Unit) {
        val dialogBuilder = AlertDialog.Builder(baseContext())
        val dialog = dialogBuilder.setMessage(text)
            .setPositiveButton(msg(R.string.common_yes)) { dialog, _ ->
                dialog.cancel()
                onYes()
            }
            .setNegativeButton(msg(R.string.common_no)) { dialog, _ ->
                dialog.cancel()
                // Dismissing the dialog without pressing a button calls neither onYes nor
                // noCallback.
                noCallback()
            }.create()
        dialog.show()
    }

    fun showToast(text: String, longLength: Boolean = false) =
        Toast.makeText(
            baseContext(),
            text,
            if (longLength) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).show()

    fun isNetworkAvailable(): Boolean {
        val connMgr = baseContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.getActiveNetworkInfo()
        // CONNECTING also counts as available, and a null active network or state gives false.
        val isConnected = networkInfo?.state?.let {
            it == NetworkInfo.State.CONNECTED || it == NetworkInfo.State.CONNECTING
        } ?: false
        return isConnected
    }

    /**
     * Looked up through getInstance on every access, as are the properties derived from it below.
     */
    val preferences: PreferencesStore
        get() = PreferencesStore.getInstance(baseContext())
    val apiAccess: GMApiAccess
        get() = preferences.apiAccess
    /**
     * Calls AppVariant.create again on each access.
     */
    val appVariant: AppVariant
        get() = AppVariant.create(baseContext())
    val serverData: GMServerData
        get() = preferences.serverData
    val loginData: LoginData
        get() = preferences.loginData
}
