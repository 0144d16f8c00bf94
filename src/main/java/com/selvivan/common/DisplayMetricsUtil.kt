/*
 * Converts density-independent and scaled sizes into pixels using the resources' display metrics.
 */
package com.selvivan.common

import android.content.res.Resources
import android.util.TypedValue

import kotlin.math.roundToInt

object DisplayMetricsUtil {

    fun dipToPixels(resources: Resources, dips: Int): Double {
        val scale: Float = resources.displayMetrics.density
        // With density 2.0, 16 dips gives 32.0; dipToFullPixels rounds that to the nearest whole
        // pixel.
        return dips.toDouble() * scale
    }

    fun dipToFullPixels(resources: Resources, dips: Int): Int {
        return dipToPixels(resources, dips).roundToInt()
    }

    fun spToPixels(resources: Resources, sp: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp.toFloat(),
            resources.displayMetrics
        )
    }

}
