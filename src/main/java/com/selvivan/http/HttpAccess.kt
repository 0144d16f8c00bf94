/*
 * Runs HTTP requests on the IO dispatcher and returns every outcome as an ApiCallResult.
 * requestInputStream switches to Dispatchers.IO and delegates to requestInputStreamSynchronous.
 * That method executes the request, maps the status code to a result type, and passes the body
 * stream of a 200 response to a converter supplied by the caller. requestString's converter reads
 * the whole body as UTF-8 text, and requestJson parses that text with JsonUtil.
 */
package com.selvivan.http

import com.selvivan.common.Logging
import com.selvivan.json.JsonField
import com.selvivan.json.JsonUtil
import java.io.InputStream
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.internal.Util
import org.apache.commons.io.IOUtils

object HttpAccess: Logging {

    /**
     * Read errors are caught inside this converter. A read timeout therefore becomes a failure
     * flagged true instead of reaching the generic handler in requestInputStreamSynchronous.
     */
    suspend fun requestString(req: HttpRequest): ApiCallResult<String> = withContext(Dispatchers.IO) {
        requestInputStream(req) { inputStream ->
            try {
                val str = IOUtils.toString(inputStream, "UTF-8")
                if (str != null) {
                    ApiCallSuccess(str)
                } else {
                    ApiCallNetworkFailure("No content")
                }
            } catch (e: SocketTimeoutException) {
                ApiCallNetworkFailure("Connection Timeout", true)
            } catch (e: Throwable) {
                val message = e.message ?: e::class.java.simpleName
                ApiCallNetworkFailure(message)
            }
        }
    }

    suspend fun requestJson(req: HttpRequest): ApiCallResult<JsonField> = withContext(Dispatchers.IO) {
        requestString(req)
            .flatMap {
                // When JsonUtil.parse returns null, the result is ApiCallParseError instead of a
                // success.
                val field = JsonUtil.parse(it)
                if (field == null) {
                    ApiCallParseError
                } else {
                    ApiCallSuccess(field)
                }
            }
    }

    suspend fun <T> requestInputStream(req: HttpRequest, monitor: HttpDownloadMonitor? = null, convertStream: suspend (InputStream) -> ApiCallResult<T>): ApiCallResult<T> = withContext(Dispatchers.IO) { requestInputStreamSynchronous(req, convertStream, monitor) }

    /**
     * Every outcome, including exceptions from execute or convertStream, is returned as an
     * ApiCallResult rather than thrown; only a cancellation of the calling coroutine propagates.
     */
    internal suspend fun <T> requestInputStreamSynchronous(req: HttpRequest, convertStream: suspend (InputStream) -> ApiCallResult<T>, monitor: HttpDownloadMonitor? = null): ApiCallResult<T> {


        val startTime = System.currentTimeMillis()
        try {
            val response = req.execute()
            logInfo("Http ${req.method.name} request for ${req.fullUrl} started...")

            val status = response.code()
            if (status != 200) {
                logError("Http ${req.method.name} failed: ${req.fullUrl}; Status Code: $status ${response.message()}")
                // Only a 200 body is read below; any other response is closed here.
                Util.closeQuietly(response)
            }

            when {
                // These checks run in order after the non-200 close. 401 and 404 map to fixed
                // results, and 400 prefers the ErrorDescription header over the status message.
                // Any other non-200 code, such as 500, becomes a failure whose text is "500 "
                // followed by the status message.
                status == 401 -> return ApiCallAuthError
                status == 400 -> {
                    val desc = response.header("ErrorDescription") ?: response.message()
                    return ApiCallNetworkFailure(desc, true)
                }
                status == 404 -> return ApiCallNotFound
                status != 200 -> return ApiCallNetworkFailure("$status ${response.message()}")
            }

            // A 200 response with no body ends as a network failure without reaching
            // convertStream.
            val body = response.body()?: return ApiCallNetworkFailure("Response did not contain a body")
            val inputStream = body.byteStream()

            val countInputStream = CountingAndLoggingInputStream(inputStream, req.methodAndShortUrl(), monitor)

            // dur is measured once the body stream is wrapped. It covers execute and status
            // handling but not the time convertStream spends reading.
            val dur = (System.currentTimeMillis() - startTime).toInt()

            // streams are closed whether or not the conversion succeeds
            try {
                return convertStream(countInputStream).also {
                    logInfo("Http ${req.method.name} request for ${req.fullUrl} finished in $dur ms.")
                }
            } finally {
                Util.closeQuietly(countInputStream)
                Util.closeQuietly(body)
                Util.closeQuietly(response)
            }

        } catch (e: CancellationException) {
            // Rethrown so that the Throwable handler below does not swallow coroutine cancellation
            // and report it as a network failure.
            throw e
        } catch (e: Throwable) {
            logError("Http ${req.method.name} failed: ${req.fullUrl}", e)
            // When the exception has no message, its class name is used instead.
            val message = e.message ?: e::class.java.simpleName
            return ApiCallNetworkFailure(message)
        }
    }
}
