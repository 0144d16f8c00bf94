/*
 * Wraps suspend API calls so that a MutableLiveData<LoadingInfo> reports loading, then either
 * clears it or carries an error, and binds such LiveData to an activity's spinner views. Every
 * overload funnels into the first loadingWhile, which alone writes the state. The two bind
 * functions observe with the activity as lifecycle owner and turn each LoadingInfo into either a
 * full-screen spinner or error, or a spinner dialog and toast.
 */
package com.selvivan.common.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selvivan.R
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess

/**
 * Sets loading info (with [loadingText]) while [apiCall] runs, then clears it on success or posts the error on failure
 */

suspend fun <T> MutableLiveData<LoadingInfo>.loadingWhile(
    loadingText: String?,
    errorText: String?,
    apiCall: suspend () -> ApiCallResult<T>
): T? {
    // value is written directly, and LiveData's setValue must run on the main thread, so the
    // calling coroutine has to be on it.
    value = LoadingInfo.loadingWithText(loadingText)
    return when (val result = apiCall()) {
        is ApiCallSuccess -> {
            value = LoadingInfo.notLoading
            result.value
        }
        is ApiCallFailure -> null.also {
            // An explicit errorText wins; when it is null, the failure's own errorAsString is
            // shown.
            value = LoadingInfo.error(errorText ?: result.errorAsString)
        }
    }
}
suspend fun <T> MutableLiveData<LoadingInfo>.loadingWhile(
    loadingText: String?,
    errorText: String?,
    apiCall: suspend () -> ApiCallResult<T>,
    successHandler: (T) -> Unit
) {
    // The handler runs only for a non-null result, so a success whose value is null never reaches
    // it.
    loadingWhile(loadingText, errorText, apiCall)?.run(successHandler)
}

/**
 * Passes null texts, so the bound views fall back to their default loading string and the
 * failure's own message.
 */
suspend fun <T> MutableLiveData<LoadingInfo>.loadingWhile(
    loading: suspend () -> ApiCallResult<T>,
    onResult: (T) -> Unit
) = loadingWhile(null, null, loading, onResult)

suspend fun <T> MutableLiveData<LoadingInfo>.loadingWhile(
    apiCall: suspend () -> ApiCallResult<T>
): T? = loadingWhile(null, null, apiCall)

/** The same with the loading info as first argument: `loadingWhile(loadingInfo, { apiCall }) { result -> }` */
@JvmName("loadingWhileFor")
suspend fun <T> loadingWhile(
    loadingInfo: MutableLiveData<LoadingInfo>,
    apiCall: suspend () -> ApiCallResult<T>,
    successHandler: (T) -> Unit
) = loadingInfo.loadingWhile(apiCall, successHandler)

/**
 * errorText is always null here, so failures show the result's own error string.
 */
suspend fun <T> loadingWhile(
    loadingInfo: MutableLiveData<LoadingInfo>,
    loadingText: String? = null,
    apiCall: suspend () -> ApiCallResult<T>
): T? = loadingInfo.loadingWhile(loadingText, null, apiCall)

fun bindToFullScreenSpinner(loadingInfo: LiveData<LoadingInfo>, activity: BaseActivity) =
    loadingInfo.bindToFullScreenSpinner(activity)

fun LiveData<LoadingInfo>.bindToFullScreenSpinner(
    activity: BaseActivity,
    swipeRefresh: SwipeRefreshLayout? = null,
    fallbackLoadingText: Int = R.string.common_loading
) = observe(activity) { info ->
    if (info.loading) {
        // With no text on the info, the string resource fallbackLoadingText is shown,
        // common_loading by default.
        activity.showLoadingView(info.loadingText ?: activity.msg(fallbackLoadingText))
    } else {
        // The swipe indicator stops on every non-loading state, on both success and error.
        swipeRefresh?.isRefreshing = false

        if (info.errorText != null) {
            activity.headerView?.showFullScreenError(info.errorText)
        } else {
            activity.headerView?.hideFullScreenSpinner()
        }
    }
}

/**
 * distinctUntilChanged drops an emission equal to the previous one under LoadingInfo's equality,
 * so a repeated state doesn't re-show the dialog or repeat the toast.
 */
fun LiveData<LoadingInfo>.bindToSpinnerDialog(
    activity: BaseActivity,
    fallbackLoadingText: Int = R.string.common_loading
) = distinctUntilChanged().observe(activity) { info ->
    if (info.loading) {
        activity.popupSpinner(info.loadingText ?: activity.msg(fallbackLoadingText), true)
    } else {
        activity.hideSpinner()

        val errorText = info.errorText
        if (errorText != null) {
            activity.showToast(errorText, true)
        }
    }
}
