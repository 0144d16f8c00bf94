/*
 * Supplies default UI helpers for any screen that can hand over a FragmentActivity: each
 * context-dependent call reaches resources, intent extras or the fragment manager through
 * fragmentActivity, via activity() and baseContext(). Background work goes through showSpinner,
 * which shows a spinner dialog, runs a suspend block on the IO dispatcher in the activity's
 * lifecycle scope, then hides the spinner and hands the result over on the main thread.
 * performApiCallShowingSpinnerDialog builds on it to route API results to success or error
 * callbacks with alerts, and ifLoggedIn gates actions behind the login check.
 */
package com.selvivan.common.ui

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.selvivan.R
import com.selvivan.common.DisplayMetricsUtil
import com.selvivan.common.DrawableUtil
import com.selvivan.common.Logging
import com.selvivan.http.ApiCallAuthError
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.user.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Represents the view using BaseContext. If extending FragmentActivity, it is safe to call almost all methods here.
 */
interface BaseView: BaseContextOrView, Logging {

    fun activity(): Activity {
        return fragmentActivity
    }

    override fun baseContext(): Context {
        return activity()
    }

    fun dipToFullPixels(dips: Int): Int {
        return DisplayMetricsUtil.dipToFullPixels(baseContext().resources, dips)
    }

    fun dipToPixels(dips: Int): Double {
        return DisplayMetricsUtil.dipToPixels(baseContext().resources, dips)
    }

    fun spToPixels(sp: Int): Float {
        return DisplayMetricsUtil.spToPixels(baseContext().resources, sp)
    }

    fun screenBounds(): WindowBounds {
        return WindowBounds.create(activity())
    }

    fun screenWidth(): Int {
        return screenBounds().width
    }

    fun screenHeight(): Int {
        return screenBounds().height
    }

    fun getIntentParameters(): Bundle {
        // An intent without extras yields null here, so an empty Bundle is returned instead; it is
        // a new instance each time, so values put into it are not kept.
        return activity().intent.extras ?: Bundle()
    }

    val fragmentActivity: FragmentActivity

    fun loadDrawable(@DrawableRes id: Int): Drawable {
        return DrawableUtil.getDrawable(activity().resources, id)
    }

    @ColorInt
    fun resolveColor(@ColorRes id: Int): Int {
        return ResourcesCompat.getColor(activity().resources, id, null)
    }

    fun visibility(visible: Boolean, gone: Boolean = true): Int {
        // For example visible=false with gone=false gives INVISIBLE, which keeps the view's layout
        // space, while the default gone=true gives GONE.
        return if (visible) View.VISIBLE else if (gone) View.GONE else View.INVISIBLE
    }

    fun popupSpinner(text: String, cancelable: Boolean, cancelListener: () -> Unit = {}) {
        SpinnerDialogFragment.show(text, cancelable, fragmentActivity.supportFragmentManager) {
            cancelListener()
        }
    }

    fun hideSpinner() {
        SpinnerDialogFragment.hideSpinnerIfPresent(fragmentActivity.supportFragmentManager)
    }

    fun <T> showSpinner(text: String,
                cancelable: Boolean,
                backgroundOperation: suspend () -> T,
                afterOperation: (T) -> Unit) {
        // The dialog is shown before the coroutine starts; cancelling it only dismisses it, since
        // the default listener is empty and the background work keeps running.
        popupSpinner(text, cancelable)

        // Tied to the activity's lifecycleScope, so the coroutine is cancelled when the activity
        // is destroyed and afterOperation is then never run.
        fragmentActivity.lifecycleScope.launch(Dispatchers.IO) {
            logInfo("Starting background operation for '$text'")

            val backgroundResult: T = backgroundOperation.invoke()

            // Back on the main thread because hideSpinner uses the fragment manager and
            // afterOperation may update views.
            withContext(Dispatchers.Main) {
                hideSpinner()
                afterOperation(backgroundResult)
            }
        }
    }

    fun <T> performApiCallShowingSpinnerDialog(message: String,
                                       apiCall: suspend () -> ApiCallResult<T>,
                                       onError: (ApiCallFailure) -> Unit = {},
                                       onSuccess: (T) -> Unit) {
        showSpinner(message, true, apiCall) {
            if (it is ApiCallSuccess) {
                onSuccess(it.value)
            } else if (it is ApiCallAuthError) {
                alert(msg(R.string.common_login_failed))
                onError(ApiCallAuthError)
            } else if (it is ApiCallFailure) {
                alert(msg(R.string.common_unexpected_error) + ": " + it.errorAsString)
                onError(it)
            }
        }
    }

    fun isLoginDataOk(): Boolean {
        return preferences.isLoginDataOk()
    }

    fun <T> ifLoggedIn(action: () -> T): T? {
        // When the check fails the action is not run and null is returned at once; the dialog only
        // offers cancelling or opening LoginActivity, and the action is not retried after logging
        // in.
        if (!isLoginDataOk()) {
            val loginDialog: AlertDialog =
                AlertDialog.Builder(baseContext())
                    .setTitle(msg(R.string.common_login_required_title))
                    .setMessage(msg(R.string.common_must_be_logged_in))
                    .setNegativeButton(msg(R.string.common_cancel)) { dialog, _ ->
                        dialog.cancel()
                    }
                    .setPositiveButton(msg(R.string.common_login)) { dialog, _ ->
                        dialog.cancel()
                        LoginActivity.show(baseContext())
                    }.create()

            loginDialog.show()
            return null

        } else {
            return action()
        }
    }
}
