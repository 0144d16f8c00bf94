/*
 * Visibility shorthands for views plus a string-format helper; every way of hiding here uses GONE,
 * so a hidden view takes no layout space.
 */
package com.selvivan.common.ui

import android.content.res.Resources
import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setGone() = hide()

fun View.setVisible(visible: Boolean) {
    visibility = visible.visibility()
}

/** VISIBLE for true, GONE for false. */
fun Boolean.visibility(): Int = if (this) View.VISIBLE else View.GONE

fun Resources.msg(id: Int, vararg args: Any): String = getString(id, *args)
