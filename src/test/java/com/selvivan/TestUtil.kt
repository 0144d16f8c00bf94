package com.selvivan

import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs what the paused main looper has queued now. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Idles the main looper and sleeps until condition holds (work on background threads, e.g.
 * coroutines on Dispatchers.IO, finishes meanwhile); fails after timeoutMillis.
 */
fun waitUntil(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    // A wall-clock deadline, not looper time.
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        idleMain()
        // Checked before the deadline, so a condition met in the last round still passes.
        if (condition()) return
        // fail throws, which ends the loop.
        if (System.currentTimeMillis() > deadline) fail("Timed out waiting for: $what")
        Thread.sleep(50)
    }
}

/**
 * Like waitUntil, but also moves the main looper's clock on by stepMillis each round, so delayed
 * work (coroutine delay on Dispatchers.Main, postDelayed) runs too.
 */
fun waitAdvancing(what: String, timeoutMillis: Long = 10_000, stepMillis: Long = 100, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // With the defaults the looper clock moves 100 ms for each 50 ms of sleep, about twice
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMillis))
        if (condition()) return
        if (System.currentTimeMillis() > deadline) fail("Timed out waiting for: $what")
        Thread.sleep(50)
    }
}

/**
 * The next service start of the app's own; the Facebook SDK's binding to Google Play services'
 * advertising-id service (an intent with no component) is skipped.
 */
fun nextStartedAppService(): Intent? =
    generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.firstOrNull { it.component != null }

/** A link as a browser opens it: the implicit VIEW intent, aimed at the activity it resolves to. */
fun linkIntent(url: String): Intent {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
    // Null when no activity in the manifest takes the link; the message names the URL.
    val target = checkNotNull(app.packageManager.resolveActivity(intent, 0)) { "no activity for $url" }
    return intent.setClassName(app, target.activityInfo.name)
}
