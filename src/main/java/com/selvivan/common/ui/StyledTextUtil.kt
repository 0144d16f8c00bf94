package com.selvivan.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

object StyledTextUtil {
    /**
     * Shows the HTML text in the web view, in the given language; a blank text hides the view.
     * Links open outside the app. When the page has loaded, the wrapper scrolls back to the top
     * of the view.
     */
    fun initWebViewWithText(text: String?, language: String?, webView: WebView, scrollWrapper: ScrollableViewWrapper?,
                            activity: Activity, showComments: Boolean = true) {
        // Null, empty and whitespace-only text all hide the view and leave its client untouched.
        if (text.isNullOrBlank()) {
            webView.visibility = View.GONE
            return
        }
        webView.visibility = View.VISIBLE
        webView.webViewClient = object : WebViewClient() {
            // Returning true keeps every link out of the web view; with no app for the URL,
            // startActivity throws.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                scrollWrapper?.scrollToTopOfView(view)
            }
        }
        // For "de" this adds lang="de" to the html element; a null language adds nothing.
        val lang = language?.let { " lang=\"$it\"" } ?: ""
        // The text goes in unescaped, so it is read as HTML markup.
        webView.loadDataWithBaseURL(null, "<html$lang><body>$text</body></html>", "text/html", "UTF-8", null)
    }
}
