package com.selvivan.common

import android.content.Context
import androidx.lifecycle.LifecycleService
import com.selvivan.common.ui.BaseContextOrView

/**
 * Base of the app's services: a lifecycle owner (lifecycleScope) with logging and the shared
 * context helpers (msg, showToast, preferences, apiAccess).
 */
abstract class BaseService : LifecycleService(), Logging, BaseContextOrView {
    /**
     * The service itself is the context the shared helpers run against.
     */
    override fun baseContext(): Context = this
}
