/*
 * Creates threads named prefix_1, prefix_2 and so on inside one shared group whose uncaught
 * exceptions are written to the error log.
 */
package com.selvivan.common

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(val prefix: String) : ThreadFactory, Logging {
    private val counter = AtomicInteger()

    /**
     * Gibt kuriose Exceptions im Log aus
     */
    val threadGroup: ThreadGroup = object : ThreadGroup(prefix) {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            logError("In thread $thread", throwable)
        }
    }

    override fun newThread(runnable: Runnable) = Thread(threadGroup, runnable, prefix + "_" + counter.incrementAndGet())
}
