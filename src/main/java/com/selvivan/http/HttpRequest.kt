/*
 * Describes one HTTP call as a value and runs it through a single shared OkHttp client on the IO
 * dispatcher. For bodiless methods, fullUrl carries the parameters as an encoded query string.
 * Body methods send them as multipart form parts instead. execute assembles the URL, an optional
 * basic-auth header and the body, then blocks on the call inside withContext, so it must be called
 * from a coroutine. The request helpers pass the request on to HttpAccess.
 */
package com.selvivan.http

import android.net.Uri
import com.selvivan.json.JsonField
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

data class HttpRequest(
    val method: HttpMethod,
    val url: String,
    val parameters: Map<String, String>,
    val basicAuthPassword: String? = null
) {

    /**
     * hasBody decides both where parameters go and whether a body is built, so DELETE parameters
     * travel in the URL like GET parameters.
     */
    enum class HttpMethod(val hasBody: Boolean) {
        GET(false),
        POST(true),
        PUT(true),
        DELETE(false)
    }

    fun methodAndShortUrl(): String = "${method.name} $url"

    // Methods without a body carry their parameters in the query string
    val fullUrl by lazy {
        if (method.hasBody) url else appendParametersToUrl(url, parameters)
    }

    /**
     * Returns the raw OkHttp Response; network failures surface as exceptions from the blocking
     * call.
     */
    suspend fun execute(): Response = withContext(Dispatchers.IO) {
        val requestBuilder = addAuthentication(Request.Builder().url(fullUrl))
        val body = createFormDataBody()
        val request = requestBuilder
            .method(method.name, body)
            .build()

        client.newCall(request).execute()
    }

    /**
     * The user name is fixed and only the password varies; without a password the builder is
     * returned untouched.
     */
    private fun addAuthentication(requestBuilder: Request.Builder) = if (basicAuthPassword != null) {
        requestBuilder.header("Authorization", Credentials.basic("app-user", basicAuthPassword))
    } else {
        requestBuilder
    }

    /**
     * Bodiless methods get a null body because OkHttp rejects a request body for GET. A multipart
     * body needs a part, so a body method without parameters sends an empty body.
     */
    private fun createFormDataBody(): RequestBody? {
        if (method.hasBody && parameters.isEmpty()) return RequestBody.create(null, ByteArray(0))
        if (method.hasBody) {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for ((name, value) in parameters) builder.addFormDataPart(name, value)
            return builder.build()
        } else return null
    }

    suspend fun requestString() = HttpAccess.requestString(this)
    suspend fun requestJson() = HttpAccess.requestJson(this)
    suspend fun <T> requestInputStream(monitor: HttpDownloadMonitor? = null, convertStream: suspend InputStream.() -> ApiCallResult<T>) =
        HttpAccess.requestInputStream(this, monitor, convertStream)

    companion object {
        // Every request shares this one client, so its connection and thread pools are reused.
        val client = OkHttpClient()

        fun appendParametersToUrl(url: String, parameters: Map<String, String>): String {
            // appendQueryParameter encodes each key and value and keeps any query already present
            // in url.
            val builder = Uri.parse(url).buildUpon()
            for ((key, value) in parameters) {
                builder.appendQueryParameter(key, value)
            }
            return builder.build().toString()
        }
    }
}
