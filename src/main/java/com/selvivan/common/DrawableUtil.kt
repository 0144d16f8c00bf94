/*
 * Loads drawable resources and turns them into tinted drawables, bitmaps, compound icons on
 * TextViews, and a pressed/normal state list. Tinting gives the drawable its own state before
 * applying color, the bitmap paths size a drawable either from its intrinsic size or from a dp
 * pair converted by DisplayMetricsUtil, and createStateDrawable chains tintDrawable and
 * toBitmapDrawable for each state.
 */
package com.selvivan.common

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.selvivan.R

object DrawableUtil {

    fun getDrawable(resources: Resources, drawableRes: Int): Drawable {
        // Throws NullPointerException when the resource yields no drawable instead of returning
        // null.
        return ResourcesCompat.getDrawable(resources, drawableRes, null)!!
    }

    fun getDrawableAsBitmap(resources: Resources, drawableRes: Int): Bitmap {
        return convertDrawableToBitmap(getDrawable(resources, drawableRes))
    }

    fun tintDrawable(resources: Resources, colorRes: Int, drawableRes: Int): Drawable {
        val color = ResourcesCompat.getColor(resources, colorRes, null)
        var drawable = getDrawable(resources, drawableRes)
        // mutate gives this drawable its own state, so the tint below does not recolor other
        // drawables loaded from the same resource.
        drawable.mutate()
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    fun setIntrinsicBounds(drawable: Drawable): Drawable {
        // setCompoundDrawables needs drawables whose bounds are already set; the left and top
        // helpers use this for that.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }

    fun setLeftDrawable(view: TextView, drawable: Drawable) {
        view.setCompoundDrawables(setIntrinsicBounds(drawable), null, null, null)
    }

    fun setTopDrawable(view: TextView, drawable: Drawable) {
        view.setCompoundDrawables(null, setIntrinsicBounds(drawable), null, null)
    }

    private fun tintIcon(
        res: Resources,
        view: TextView,
        iconResource: Int,
        color: Int,
        setDrawable: (view: TextView, drawable: Drawable) -> Unit
    ) {
        // Passes the tinted drawable to setDrawable, which decides which side of the view receives
        // it.
        setDrawable(
            view,
            tintDrawable(res, color, iconResource)
        )
    }

    fun tintLeftIcon(res: Resources, view: TextView, iconResource: Int, color: Int) {
        tintIcon(res, view, iconResource, color) { v: TextView, d: Drawable ->
            setLeftDrawable(
                v,
                d
            )
        }
    }

    fun tintTopIcon(res: Resources, view: TextView, iconResource: Int, color: Int) {
        tintIcon(res, view, iconResource, color) { v: TextView, d: Drawable ->
            setTopDrawable(
                v,
                d
            )
        }
    }

    fun toBitmapDrawable(resources: Resources, drawableRes: Int, sizeInDp: Pair<Int, Int>? = null): Drawable {
        val drawable = ResourcesCompat.getDrawable(resources, drawableRes, null)!!

        return toBitmapDrawable(resources, drawable, sizeInDp)
    }

    fun toBitmapDrawable(resources: Resources, drawable: Drawable, sizeInDp: Pair<Int, Int>? = null): Drawable {
        return BitmapDrawable(resources, toBitmap(resources, drawable, sizeInDp))
    }

    fun toBitmap(resources: Resources, drawable: Drawable, sizeInDp: Pair<Int, Int>? = null): Bitmap {
        // With sizeInDp (24, 24) at density 3.0 the bitmap is 72 by 72 pixels; without it the
        // intrinsic size is used and must be positive for createBitmap.
        val width = if (sizeInDp != null) DisplayMetricsUtil.dipToFullPixels(
            resources,
            sizeInDp.first
        ) else drawable.intrinsicWidth
        val height= if (sizeInDp != null) DisplayMetricsUtil.dipToFullPixels(
            resources,
            sizeInDp.second
        ) else drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        // Bounds match the bitmap so the drawable is scaled to fill it.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)

        return bitmap
    }

    fun createStateDrawable(resources: Resources, resourceId: Int): Drawable {

        val normalDrawable = toBitmapDrawable(
            resources,
            tintDrawable(resources, R.color.button_icon, resourceId)
        )
        val pressedDrawable = toBitmapDrawable(
            resources,
            tintDrawable(resources, R.color.button_icon_selected, resourceId)
        )

        val sld = StateListDrawable()
        // The pressed state is added first because a StateListDrawable uses the first matching
        // entry and the wildcard matches every state.
        sld.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        sld.addState(StateSet.WILD_CARD, normalDrawable)
        // Shifts the bounds up by 2 dp; at density 2.0 yOffset is -4, so the bounds run from -4 to
        // -4 plus the intrinsic height.
        val yOffset = DisplayMetricsUtil.dipToFullPixels(resources, -2)
        sld.bounds = Rect(0, yOffset, normalDrawable.intrinsicWidth, yOffset + normalDrawable.intrinsicHeight)
        return sld
    }

    fun convertDrawableToBitmap(sourceDrawable: Drawable): Bitmap {
        if (sourceDrawable is BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap instead of a copy.
            return sourceDrawable.bitmap
        } else {
            val constantState = sourceDrawable.constantState
                ?: throw IllegalArgumentException("Cannot create bitmap from Drawable")

            // Drawing a new mutated copy leaves the source drawable's bounds unchanged.
            val drawable: Drawable = constantState.newDrawable().mutate()
            val bitmap =
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            val canvas: Canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }

}
