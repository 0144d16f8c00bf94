/*
 * Failure carrying a processing error message.
 */
package com.selvivan.http

data class ApiCallProcessingError(val message: String) : ApiCallFailure() {
    /**
     * A Throwable whose message is null falls back to its simple class name.
     */
    constructor(e: Throwable) : this(e.message ?: e::class.java.simpleName)
    override val errorAsString = "Processing error: $message"
}
