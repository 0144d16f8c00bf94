/*
 * Base of all failure results: each success-only operation returns this failure unchanged and
 * toOption gives null, so a failure passes through chains untouched.
 */
package com.selvivan.http

sealed class ApiCallFailure : ApiCallResult<Nothing>() {
    override fun <R> map(func: (Nothing) -> R) = this
    override suspend fun <R> mapSuspend(func: suspend (Nothing) -> R) = this
    override fun toOption(): Nothing? = null
    override fun onSuccess(func: (Nothing) -> Unit) = this
    override suspend fun onSuccessSuspend(func: suspend (Nothing) -> Unit) = this
    abstract val errorAsString: String
}
