/*
 * Runs background work on one shared pool of five scheduled threads. The runnable and callable
 * methods wrap lambdas so that a failure is logged under the given name and then rethrown. The
 * other methods submit these wrappers to the pool, either right away, after a delay, or
 * repeatedly. Threads come from one factory, so assertBackground treats a thread as background
 * only if its thread group matches that factory's group.
 */
package com.selvivan.common

import java.util.concurrent.Callable
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

object TaskUtil : Logging {
    private val threadFactory = NamedThreadFactory("task_util")
    private val executor: ScheduledExecutorService = object : ScheduledThreadPoolExecutor(5, threadFactory) {
        // For tasks submitted with execute, t holds the uncaught throwable. For scheduled tasks,
        // the future keeps the exception, so t is null and only the callable wrapper logs it.
        override fun afterExecute(r: Runnable, t: Throwable?) {
            super.afterExecute(r, t)
            if (t != null) {
                logError("Error while executing task", t)
            }
        }
    }

    fun <T> runnable(name: String, toRun: () -> T): Runnable = object : Runnable {
        override fun run() {
            try {
                toRun()
            } catch (e: Throwable) {
                logError("while running $name", e)
                // The throwable is rethrown so that callers such as SerialExecutor still see it
                // fail after logging.
                throw e
            }
        }

        override fun toString() = name
    }

    fun <T> callable(name: String, toRun: () -> T): Callable<T> = object : Callable<T> {
        override fun call() = try {
            toRun()
        } catch (e: Throwable) {
            logError("while running callable $name", e)
            throw e
        }

        override fun toString() = name
    }

    fun <T> scheduleInBackground(name: String, delayInMs: Long, task: () -> T): ScheduledFuture<T> {
        val actualTask = callable(name, task)
        return executor.schedule(actualTask, delayInMs, TimeUnit.MILLISECONDS)
    }

    // Runs the task and schedules the next run as long as the condition holds.
    private fun <T> runAndReschedule(task: () -> T, condition: () -> Boolean, name: String, delayBetweenInMs: Long) {
        // The task runs before the condition is checked, so it runs at least once. If it throws,
        // nothing is rescheduled and polling stops.
        task()
        // The delay counts from the end of one run to the start of the next, so runs never
        // overlap.
        if (condition()) scheduleInBackground(name, delayBetweenInMs) {
            runAndReschedule(task, condition, name, delayBetweenInMs)
        }
    }

    /**
     * The first run starts right away on the pool, and later runs follow every delayBetweenInMs
     * while condition stays true.
     */
    fun <T> pollInBackgroundWhile(name: String, delayBetweenInMs: Long, condition: () -> Boolean, task: () -> T) =
            inBackground(name) { runAndReschedule(task, condition, name, delayBetweenInMs) }

    fun <T> inBackground(name: String, task: () -> T) {
        executor.execute(runnable(name, task))
    }

    /**
     * Every SerialExecutor created here shares this pool, so its tasks also pass assertBackground.
     */
    fun createSerialExecutor(): SerialExecutor = SerialExecutor(executor)

    fun assertBackground() {
        if (Thread.currentThread().threadGroup != threadFactory.threadGroup) {
            throw IllegalStateException("May only be called in background thread, but was called from ${Thread.currentThread()}")
        }
    }
}
