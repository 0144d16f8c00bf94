/*
 * Mixin that writes debug, info and error messages to the Android log under one shared tag,
 * prefixing each message with the implementing class's name; traceBlock logs the entry and the
 * result or exception of a block at info level.
 */
package com.selvivan.common

import android.util.Log

interface Logging {
    companion object {
        val APP_NAME = "selvivan"
    }

    /**
     * For a member class, such as a companion object, the enclosing class's simple name is used
     * instead of its own.
     */
    fun className(): String = (this.javaClass.declaringClass ?: this.javaClass).simpleName

    fun logDebug(msg: String) {
        Log.d(APP_NAME, messageWithClassName(msg))
    }

    fun logInfo(msg: String, e: Throwable? = null) {
        Log.i(APP_NAME, messageWithClassName(msg), e)
    }

    fun logError(msg: String, e: Throwable? = null) {
        Log.e(APP_NAME, messageWithClassName(msg), e)
    }

    private fun messageWithClassName(msg: String) = "[${className()}] $msg"

    /**
     * Fuehrt block aus und traced Aufruf und Ergebniss. Rethrows Exceptions
     */
    fun <T> traceBlock(blockName: String, block: () -> T) {
        logInfo("> $blockName")
        try {
            val result = block()
            logInfo("< $blockName returns $result")
        } catch (e: RuntimeException) {
            // Only runtime exceptions are logged here; any other throwable passes through without
            // a trace line.
            logInfo("< $blockName throws $e")
            throw e
        }
    }

}
