/*
 * Refreshes the stored paid tours from the server and then runs the purchases synchronizer. It
 * does this at most once per interval unless forced, and only when the network is available.
 */
package com.selvivan.purchase

import android.content.Context

import com.selvivan.common.ui.BaseContextOrView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PaidToursSynchronizer(val context: Context) : BaseContextOrView {
    companion object {
        /**
         * Five hours in milliseconds (18,000,000).
         */
        private const val CHECK_INTERVAL = 5 * 60 * 60 * 1000L
        /**
         * Shared by every instance in the process; zero lets the first call through.
         */
        private var lastSync = 0L
    }

    override fun baseContext(): Context = context

    fun synchronize(force: Boolean = false) {
        val time = System.currentTimeMillis()

        if (isNetworkAvailable() && (force || time - CHECK_INTERVAL > lastSync)) {
            // Set before the request starts, so a failed fetch still waits out the full interval.
            lastSync = time

            GlobalScope.launch(Dispatchers.Main) {
                apiAccess.getPaidTours().map { tours ->
                    preferences.putPaidTours(tours)

                    PurchasesSynchronizer(context).synchronize()
                }
            }
        }
    }
}
