/*
 * Lists the marker icons the map can show, each with a style image id, an anchor choice and a
 * factory that builds its bitmap from Resources.
 */
package com.selvivan.map.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.LayerDrawable
import com.selvivan.R
import com.selvivan.common.DisplayMetricsUtil
import com.selvivan.common.DrawableUtil
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

/**
 * The id is the key that annotations use as their icon image, so it must match the name under
 * which the bitmap is added to the map style.
 */
enum class MarkerImage(
    val id: String,
    val centeredAnchor: Boolean,
    val createImage: (Resources) -> Bitmap
) {
    CURRENT_TOUR_SMALL("currentTourSmall", true, { r: Resources -> toBitmap(r, R.drawable.pin_current_tour_shape, Pair(10, 10)) }),
    CURRENT_TOUR_BIG("currentTourBig", true, { r: Resources -> DrawableUtil.getDrawableAsBitmap(r, R.drawable.pin_current_tour_shape) }),
    OTHER_TOUR("otherTour", true, { r: Resources -> toBitmap(r, R.drawable.pin_other_tour_shape) }),
    MULTIPLE("multiple", true, { r: Resources -> DrawableUtil.getDrawableAsBitmap(r, R.drawable.pin_multiple) }),
    CURRENT_TOUR_POINT("currentTourPoint", false, { r: Resources -> createCurrentTourPointBitmap(r) });

    /**
     * Centered markers sit on their location, while BOTTOM puts the base of the CURRENT_TOUR_POINT
     * pin on the coordinate.
     */
    val iconAnchor = if (centeredAnchor) IconAnchor.CENTER else IconAnchor.BOTTOM

    companion object {
        /**
         * A null sizeInDp is passed straight through to DrawableUtil.toBitmap.
         */
        private fun toBitmap(resources: Resources, drawableRes: Int, sizeInDp: Pair<Int, Int>? = null) =
            DrawableUtil.toBitmap(resources, DrawableUtil.getDrawable(resources, drawableRes), sizeInDp)

        /**
         * Stacks three tinted drawables in order, background, outline and then the audio glyph, so
         * each one draws over the one before.
         */
        private fun createCurrentTourPointBitmap(resources: Resources): Bitmap {
            val bg = DrawableUtil.tintDrawable(resources, R.color.marker_bg, R.drawable.pin_current_tourpoint_inner)
            val outline = DrawableUtil.tintDrawable(resources, R.color.marker_outline, R.drawable.pin_current_tourpoint_outer)
            val inner = DrawableUtil.tintDrawable(resources, R.color.marker_inner, R.drawable.pin_audio_inner)

            val pinLayers = LayerDrawable(arrayOf(bg, outline, inner))
            with(pinLayers) {
                // Layer 2 is the audio glyph, inset by 14 dp on the left, 11 dp on the top, 17 dp
                // on the right and 27 dp on the bottom, which puts it in the upper part of the 60
                // by 75 pin.
                setLayerInset(
                    2,
                    dipsToPixels(resources, 14),
                    dipsToPixels(resources, 11),
                    dipsToPixels(resources, 17),
                    dipsToPixels(resources, 27)
                )
            }

            return DrawableUtil.toBitmap(resources, pinLayers, Pair(60, 75))
        }


        /**
         * Insets are given in dp and must be converted to pixels for the current display before
         * setLayerInset.
         */
        private fun dipsToPixels(resources: Resources, dips: Int): Int = DisplayMetricsUtil.dipToFullPixels(resources, dips)
    }
}
