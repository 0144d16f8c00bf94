/*
 * Converts an HTML string into styled Spanned text in compact mode.
 */
package com.selvivan.common

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlParser {
    fun parse(html: String): Spanned {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}
