/*
 * Either a success holding a value or a failure, with transforms and callbacks that act only on
 * success, so calls chain without checks; flatMap is built from map.
 */
package com.selvivan.http

sealed class ApiCallResult<out T> {

    companion object {
        fun <T> fromOption(
            result: T?,
            failureForNone: () -> ApiCallFailure
        ): ApiCallResult<T> = when (result) {
            // A null result becomes whatever failure the factory builds, and the factory runs only
            // then.
            null -> failureForNone()
            else -> ApiCallSuccess(result)
        }
    }

    abstract fun <R> map(func: (T) -> R): ApiCallResult<R>

    abstract suspend fun <R> mapSuspend(func: suspend (T) -> R): ApiCallResult<R>

    fun <R> flatMap(func: (T) -> ApiCallResult<R>): ApiCallResult<R> =
        when (val mapResult = map(func)) {
            is ApiCallSuccess -> mapResult.value
            is ApiCallFailure -> mapResult
        }

    suspend fun <R> flatMapSuspend(func: suspend (T) -> ApiCallResult<R>): ApiCallResult<R> =
        when (val mapResult = mapSuspend(func)) {
            is ApiCallSuccess -> mapResult.value
            is ApiCallFailure -> mapResult
        }

    abstract fun toOption(): T?

    abstract fun onSuccess(func: (T) -> Unit): ApiCallResult<T>

    abstract suspend fun onSuccessSuspend(func: suspend (T) -> Unit): ApiCallResult<T>
}
