/*
 * Success result holding a value: map and mapSuspend wrap the function's output in a new success,
 * and onSuccess runs the callback, then returns this same result.
 */
package com.selvivan.http

data class ApiCallSuccess<T>(val value: T) : ApiCallResult<T>() {
    override fun <R> map(func: (T) -> R) = ApiCallSuccess(func(value))
    override suspend fun <R> mapSuspend(func: suspend (T) -> R) = ApiCallSuccess(func(value))
    override fun toOption(): T = value
    override fun onSuccess(func: (T) -> Unit): ApiCallResult<T> {
        func(value)
        return this
    }

    override suspend fun onSuccessSuspend(func: suspend (T) -> Unit): ApiCallResult<T> {
        func(value)
        return this
    }
}
