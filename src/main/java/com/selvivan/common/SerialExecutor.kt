/*
 * Hands tasks to the wrapped executor one at a time. Each task is wrapped so that, when it ends,
 * it pulls the next one from the queue, and execute only starts this chain when no task is active.
 */
package com.selvivan.common

import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.Executor

// Runs submitted tasks one after another on the underlying executor.
class SerialExecutor(val executor: Executor) : Executor, Logging {

    val tasks: Queue<Runnable> = LinkedList()
    var active: Runnable? = null

    override fun execute(r: Runnable) {
        synchronized(this) {
            // The wrapper keeps r's toString as its name, so failures logged by TaskUtil.runnable
            // show the original task's name.
            val task = TaskUtil.runnable(r.toString()) {
                try {
                    r.run()
                } finally {
                    // This call is inside finally so that the queue keeps draining even when r
                    // throws.
                    scheduleNext()
                }
            }
            tasks.offer(task)
            // When a task is already running, its finally block will pick this one up later.
            if (active == null) {
                scheduleNext()
            }
        }
    }

    fun <T> inBackground(name: String, task: () -> T) {
        execute(TaskUtil.runnable(name, task))
    }

    protected fun scheduleNext() {
        synchronized(this) {
            // When the queue is empty, active becomes null, which lets the next execute call start
            // the chain again.
            active = tasks.poll()
            if (active != null)
                executor.execute(active)
        }
    }
}
