// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served here): a zoomable image
// view. The app only shows a bitmap in it (setImageBitmap, inherited from ImageView), so this is
// a plain ImageView that fits the image inside its bounds; there is no pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ImageView(context, attrs, defStyle) {
    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
