// A stand-in for the myTarget ads SDK's star rating view (its obfuscated member names in the
// app's build), because the SDK is not part of this build; the app's own code draws its stars.
package com.my.target.common.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * A row of five stars for a rating: the star size ([a]), the gap between stars ([b]), the rating
 * ([c]), the drawn row ([d]) and whether it must be drawn again ([e]).
 */
open class StarsRatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    @JvmField var a: Int = 0
    @JvmField var b: Int = 0
    @JvmField var c: Float = 0f
    lateinit var d: Bitmap
    @JvmField var e: Boolean = true

    /** [count] five-point stars of radius [radius] in a row, the first starting at x = [left]. */
    fun a(radius: Int, left: Int, count: Int): Path {
        val path = Path()
        val inner = radius * 0.4f
        for (star in 0 until count) {
            val cx = left + radius + star * (a + b).toFloat()
            val cy = radius.toFloat()
            for (point in 0 until 10) {
                val r = if (point % 2 == 0) radius.toFloat() else inner
                val angle = Math.PI / 5 * point - Math.PI / 2
                val x = cx + (r * cos(angle)).toFloat()
                val y = cy + (r * sin(angle)).toFloat()
                if (point == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
        }
        return path
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (::d.isInitialized) canvas.drawBitmap(d, 0f, 0f, null)
    }

    companion object {
        /** The paint the stars are filled with. */
        @JvmField val f = Paint(Paint.ANTI_ALIAS_FLAG)
    }
}
