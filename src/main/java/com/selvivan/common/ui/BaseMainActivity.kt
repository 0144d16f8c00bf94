/*
 * Serves as the base for the home screen: onCreate runs the superclass setup and then the
 * subclass's createHomeContent. On resume it may open the navigation drawer once, after a
 * one-second delay. The companion builds an Intent to the package's launcher component, and
 * checkVoucherAppIdRequest sends a /voucherAppId deep link on to the server's voucher page.
 */
package com.selvivan.common.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.URLEncoder

abstract class BaseMainActivity : BaseActivity() {

    public var nearGuidesSelectionDialog: AlertDialog? = null

    protected fun showLogoInActionBar(logoResource: Int) {
        supportActionBar?.setDisplayUseLogoEnabled(true)
        supportActionBar?.setLogo(logoResource)
        // Clears the title so that only the logo shows.
        setActionBarTitle("")
    }

    override fun onPause() {
        super.onPause()
        hideSpinner()
        // Dismissing it here keeps a dialog set by other code from staying up after the activity
        // pauses.
        nearGuidesSelectionDialog?.dismiss()
    }

    private var getCurrentLocationStartTime = System.currentTimeMillis()

    override fun onResume() {
        super.onResume()
        if (preferences.isStartScreenSeenForTheFirstTime()
            && (!appVariant.loginAllowed || !loginData.isNew)
        ) {
            // On the first visit of the start screen, open the drawer one second later
            lifecycleScope.launch {
                // This runs in lifecycleScope, so if the activity is destroyed within that second
                // the coroutine is cancelled and the screen is not marked seen.
                delay(1000)
                try {
                    drawerLayout?.openDrawer(Gravity.LEFT)
                } catch (e: Throwable) {
                    // ignored
                }
                // This still runs when openDrawer threw, because the exception is swallowed above.
                preferences.setStartScreenSeen()
            }
        }
    }

    companion object {

        fun show(context: Context) = context.startActivity(getHomeActivityIntent(context))

        fun getHomeActivityIntent(context: Context): Intent {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val defaultIntent = packageManager.getLaunchIntentForPackage(packageName)
            // With no launch intent for the package, the component is null and the returned Intent
            // names no component.
            return Intent().setComponent(defaultIntent?.component)
        }
    }

    protected abstract fun createHomeContent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createHomeContent()
    }

    fun checkVoucherAppIdRequest() {
        intent.data?.let { data ->

            if (data.path == "/voucherAppId") {
                val i = Intent(Intent.ACTION_VIEW)
                var u =
                    "${serverData.baseUrl}voucher?appVariant=${appVariant.appVariantName}&appId=${
                        URLEncoder.encode(loginData.appUserId, "UTF-8")
                    }"
                data.getQueryParameter("code")?.let { code ->
                    if (code.isNotBlank()) {
                        // Only a non-blank code is appended; URLEncoder turns "AB 1" into "AB+1",
                        // which gives a URL ending in &code=AB+1.
                        u += "&code=${URLEncoder.encode(code, "UTF-8")}"
                    }
                }
                i.data = Uri.parse(u)
                startActivity(i)
            }
        }
    }

    override fun isHomeActivity() = true

    override fun shouldShowSearchButton() = true

    override fun shouldShowMapButton() = true
}
