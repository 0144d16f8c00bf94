/*
 * Describes the kinds of tour point content, each with its string key, the drawable for its inner
 * marker icon and that icon's insets in dip. createCurrentTourPointDrawable tints a background, an
 * outline and the icon, stacks them, insets the icon and renders the stack to a bitmap drawable.
 * fromString maps a key back to its constant and throws on unknown keys.
 */
package com.selvivan.tour

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.annotation.DrawableRes
import com.selvivan.R
import com.selvivan.common.DisplayMetricsUtil
import com.selvivan.common.DrawableUtil

enum class ContentType(
    val typeAsString: String,
    @DrawableRes val innerMarkerIconId: Int,
    val innerMarkerIconInsets: IconInsets
) {

    AUDIO("audio", R.drawable.pin_current_tourpoint_audio_inner, IconInsets(14, 11, 17, 27)),
    IMAGE("image", R.drawable.pin_current_tourpoint_image_inner, IconInsets(17, 15, 17, 34)),
    TEXT("text",   R.drawable.pin_current_tourpoint_text_inner,  IconInsets(17, 14, 16, 34));

    /** Generates a drawable to be used as a icon for the current tourpoint. */
    fun createCurrentTourPointDrawable(resources: Resources): Drawable {

        val background = DrawableUtil.tintDrawable(resources, R.color.marker_bg, R.drawable.pin_current_tourpoint_inner)
        val outline = DrawableUtil.tintDrawable(resources, R.color.marker_outline, R.drawable.pin_current_tourpoint_outer)
        val icon = DrawableUtil.tintDrawable(resources, R.color.marker_inner, innerMarkerIconId)

        // Array order is drawing order, so the background is drawn first and the icon last, on
        // top; the icon therefore sits at index 2 for setLayerInset.
        val layeredDrawable = LayerDrawable(arrayOf(background, outline, icon))
        layeredDrawable.setLayerInset(
            2, // layer number for the inner icon
            DisplayMetricsUtil.dipToFullPixels(resources, innerMarkerIconInsets.left),
            DisplayMetricsUtil.dipToFullPixels(resources, innerMarkerIconInsets.top),
            DisplayMetricsUtil.dipToFullPixels(resources, innerMarkerIconInsets.right),
            DisplayMetricsUtil.dipToFullPixels(resources, innerMarkerIconInsets.bottom)
        )

        // The stacked layers are rendered into a single bitmap drawable, with Pair(60, 75) passed
        // as its size.
        return DrawableUtil.toBitmapDrawable(resources, layeredDrawable, Pair(60, 75))
    }

    companion object {

        fun fromString(typeAsString: String) : ContentType {
            for (contentType in ContentType.values()) {
                if(contentType.typeAsString == typeAsString) {
                    return contentType
                }
            }
            // Unlike MediaType.fromString, an unknown key here throws instead of falling back to a
            // default constant.
            throw RuntimeException("Unknown content type: $typeAsString")
        }

    }

}
