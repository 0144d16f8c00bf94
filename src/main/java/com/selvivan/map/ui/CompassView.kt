/*
 * Draws a filled black arrow centred in the view, turned by angle degrees. Setting angle
 * invalidates the view so it redraws.
 */
package com.selvivan.map.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class CompassView(context: Context, attr: AttributeSet) : View(context, attr) {

    private val arrowPath = createArrowPath()
    private val paint = createArrowPaint()

    var angle: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // The path fits a 130-unit box, so the smaller side sets the scale. For example, a 260×200
        // view gives 200/130 ≈ 1.54.
        val scale = width.coerceAtMost(height) / 130.0f

        canvas.translate(width / 2f, height / 2f)
        canvas.scale(scale, scale)
        // Negated so the arrow turns against angle.
        canvas.rotate(-angle.toFloat())
        canvas.drawPath(arrowPath, paint)
    }

    private fun createArrowPath(): Path = Path().apply {
        moveTo(0.0f, -50.0f)
        lineTo(-20.0f, 60.0f)
        lineTo(0.0f, 50.0f)
        lineTo(20.0f, 60.0f)
        close()
    }

    private fun createArrowPaint(): Paint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        style = Paint.Style.FILL
    }
}
