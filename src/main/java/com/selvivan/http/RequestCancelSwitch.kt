/*
 * Cancels an OkHttp call whether cancel arrives before or after setCall attaches it; the atomic
 * flag lets only the first cancel act.
 */
package com.selvivan.http

import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Call

class RequestCancelSwitch {

    private var canceled = AtomicBoolean(false)
    val isCanceled get() = canceled.get()

    @Volatile
    private var call: Call? = null

    fun cancel() {
        if (!canceled.getAndSet(true)) {
            call?.cancel()
        }
    }

    fun setCall(call: Call) {
        this.call = call
        if (isCanceled) call.cancel()
    }
}
