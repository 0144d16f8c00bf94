/*
 * Shows a web page in a WebView screen. show puts the url, title and link flag into the intent,
 * and onCreate reads them back through intentParameters. With no url, the screen loads an app-info
 * address built from the server base url and the app variant. A spinner covers the screen until
 * the page finishes, or an error message replaces it. Links either load in the same view with
 * extra headers or open in an outside viewer.
 */
package com.selvivan.common.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.selvivan.R
import com.selvivan.common.PreferencesStore
import com.selvivan.databinding.AppInfoBinding

class AppInfoActivity : BaseActivity() {
    companion object {
        private const val OPEN_URLS_FROM_SELVIVAN = "openUrlsFromSelvivan"
        private const val TITLE_KEY = "title"
        private const val URL_KEY = "url"

        /**
         * A null url or title is left out of the intent, so getString in onCreate returns null and
         * the defaults apply.
         */
        fun show(context: Context, url: String? = null, title: String? = null, openUrlsFromSelvivan: Boolean = false) {
            val intent = Intent(context, AppInfoActivity::class.java)
            if (url != null)
                intent.putExtra(URL_KEY, url)
            if (title != null)
                intent.putExtra(TITLE_KEY, title)
            intent.putExtra(OPEN_URLS_FROM_SELVIVAN, openUrlsFromSelvivan)
            context.startActivity(intent)
        }

        fun showWebsitePage(context: Context, path: String, title: String? = null) {
            // The base url and path are joined with no separator added.
            show(context, PreferencesStore.getInstance(context).serverData.baseUrl + path, title)
        }
    }

    private lateinit var binding: AppInfoBinding
    /**
     * These headers are sent with the first load and with every link kept in this view.
     */
    private val additionalHeaders: Map<String, String> = mapOf("hideHeaderAndFooter" to "true")

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseActivity>.onCreate(savedInstanceState)
        binding = setContentViewFromBinding(AppInfoBinding::inflate)

        headerView?.showFullScreenSpinner(msg(R.string.common_loading))
        val optTitle = intentParameters.getString(TITLE_KEY)
        val optUrl = intentParameters.getString(URL_KEY);

        // A given title wins. With only a url, a loading title is shown until onPageFinished
        // replaces it with the page's title.
        if (optTitle != null) {
            setActionBarTitle(optTitle)
        } else if (optUrl != null) {
            setActionBarTitle(msg(R.string.common_loading))
        }

        binding.appInfoWebview.apply {
            settings.defaultTextEncodingName = "UTF-8"
            settings.javaScriptEnabled = true

            val openUrlsFromSelvivan = intentParameters.getBoolean(OPEN_URLS_FROM_SELVIVAN, false)

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.startsWith("javascript") || openUrlsFromSelvivan && url.startsWith("https://tour-app.example")) {
                        view.loadUrl(url, additionalHeaders)
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        activity().startActivity(intent)
                    }
                    // It returns true in both branches, so the WebView never loads the url by
                    // itself.
                    return true
                }

                override fun onPageFinished(view: WebView, url: String) {
                    headerView?.hideFullScreenSpinner()
                    if (optTitle == null && optUrl != null) {
                        val title = view.title;
                        if (title != null) {
                            setActionBarTitle(title)
                        }
                    }
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // A null description is shown as an empty string in the error message.
                    headerView?.showFullScreenError(msg(R.string.app_info_loading_failed, description ?: ""))
                }
            }
            // With no url, the fallback joins baseUrl, the variant's last package part and
            // AppInfo?app=android.
            loadUrl(optUrl ?: "${serverData.baseUrl}${loginData.appVariant.lastPackagePart()}AppInfo?app=android", additionalHeaders)
        }
    }
}
