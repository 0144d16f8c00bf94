/*
 * Combines a loading flag with optional error and progress text; the companion provides ready-made
 * states for common cases.
 */
package com.selvivan.common.ui

data class LoadingInfo(val loading: Boolean, val errorText: String?, val loadingText: String?) {
    companion object {
        val notLoading = LoadingInfo(false, null, null)
        val loadingNoText = LoadingInfo(true, null, null)
        fun error(text: String) = LoadingInfo(false, text, null)
        fun loadingWithText(text: String?) = LoadingInfo(true, null, text)
    }
}
