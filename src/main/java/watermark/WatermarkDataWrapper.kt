/*
 * Keeps the paint, measurements and a cached tile bitmap for drawing one watermark on one area.
 * configure takes the center and a scale from the bounds or the draw size against the screen size.
 * It sizes the text from the screen area and derives the tile size from the text and the digit
 * "0". It then calls rebuildBitmap, which draws one tile into a bitmap wrapped in a repeating
 * BitmapShader on shaderPaint and reuses it while a key of its inputs is unchanged. Screen size
 * and base text size are stored on first configure and kept for later calls.
 */
package watermark

import android.graphics.Paint
import android.util.Size
import app.bridge2.ErrorLogger
import office.layout.LayoutHelper
import app.logging.Logger2

class WatermarkDataWrapper {
    /**
     * The shader is cleared before the bitmap is recycled so shaderPaint never holds a shader over
     * a recycled bitmap; a zero key and null shader force the next rebuild to draw a fresh tile.
     */
    fun releaseBitmap() {
        this.shader = null
        this.shaderPaint.setShader(null)
        this.cacheKey = 0
        this.bitmapWidth = 0
        this.bitmapHeight = 0
        val bitmap: android.graphics.Bitmap? = this.bitmap
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        this.bitmap = null
    }

    /**
     * Every early exit releases the tile, which sends drawWrapper to its drawText grid instead.
     */
    fun rebuildBitmap() {
        val data = this.watermarkData
        if (data == null) {
            releaseBitmap()
        } else if (data.text.length == 0) {
            releaseBitmap()
        } else if (this.textWidth <= 0 || this.textHeight <= 0) {
            releaseBitmap()
        } else {
            if (this.tileWidth <= 1.0f || this.tileHeight <= 1.0f) {
                releaseBitmap()
                return
            }
            // The tile is at least one pixel wider than the text advance and taller than the line
            // height, so the text fits inside it; sizes are truncated and kept at least 1.
            val bitmapWidth = Math.max(this.tileWidth, this.textAdvance + 1.0f).toInt()
            val bitmapWidth2 = if (bitmapWidth < 1) 1 else bitmapWidth
            val bitmapHeight = Math.max(this.tileHeight, this.lineHeight + 1.0f).toInt()
            val bitmapHeight2 = if (bitmapHeight < 1) 1 else bitmapHeight
            // Tiles above 10240 KB are not drawn through a shader
            if (bitmapWidth2 * bitmapHeight2 * 4L / 1024L > 10240L) {
                releaseBitmap()
                return
            }
            // Key of everything the tile bitmap depends on
            var key = 17 * 31 + data.text.hashCode()
            key = key * 31 + data.color
            key = key * 31 + data.getAngle()
            key = key * 31 + (data.space?.let { LayoutHelper.roundFloatToInt(it) } ?: 50)
            key = key * 31 + (data.textSizePercent * 100000).toInt()
            key = key * 31 + (if (data.isOldData) 1 else 0)
            key = key * 31 + bitmapWidth2
            key = key * 31 + bitmapHeight2
            key = key * 31 + this.textWidth
            key = key * 31 + this.textHeight
            // The tile is reused only when a shader exists, its bitmap is still alive and the key
            // is the same.
            if (this.shader != null) {
                val bitmap: android.graphics.Bitmap? = this.bitmap
                if (bitmap != null && !bitmap.isRecycled && this.cacheKey == key) {
                    return
                }
            }
            releaseBitmap()
            this.cacheKey = key
            this.bitmapWidth = bitmapWidth2
            this.bitmapHeight = bitmapHeight2
            val createBitmap = android.graphics.Bitmap.createBitmap(bitmapWidth2, bitmapHeight2, android.graphics.Bitmap.Config.ARGB_8888)
            Logger2.log("testWmWrapper bitmapSize ${(createBitmap.byteCount / 1024)} ")
            val canvas = android.graphics.Canvas(createBitmap)
            // The ascent is negative, so negating it gives the distance from the tile's top to the
            // baseline.
            val ascent = -this.paint.fontMetrics.ascent
            // The older layout draws the text from the top-left with its baseline at the ascent
            // and records that point; the newer one centers it and records the tile center.
            // drawWrapper moves the recorded point onto the canvas center.
            if (data.isOldData) {
                this.shaderOffsetX = 0.0f
                this.shaderOffsetY = ascent
                canvas.drawText(data.text, 0.0f, ascent, this.paint)
            } else {
                val centerX = bitmapWidth2 / 2.0f
                val centerY = bitmapHeight2 / 2.0f
                this.shaderOffsetX = centerX
                this.shaderOffsetY = centerY
                canvas.drawText(data.text, centerX - (this.textAdvance / 2.0f), centerY + this.baselineOffset, this.paint)
            }
            // REPEAT in both directions lets one rectangle fill tile the whole area.
            val bitmapShader = android.graphics.BitmapShader(createBitmap, android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT)
            this.bitmap = createBitmap
            this.shader = bitmapShader
            this.shaderPaint.setShader(bitmapShader)
        }
    }

    /**
     * The bitmap belongs to this wrapper and is recycled only by releaseBitmap.
     */
    var bitmap: android.graphics.Bitmap? = null
    var shader: android.graphics.BitmapShader? = null
    var cacheKey: Int = 0
    var bitmapWidth: Int = 0
    var bitmapHeight: Int = 0
    /**
     * Point inside the tile that drawWrapper translates onto the drawing center.
     */
    var shaderOffsetX: Float = 0.0f
    var shaderOffsetY: Float = 0.0f
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    val shaderPaint: android.graphics.Paint = android.graphics.Paint(1)

    init {
        this.shaderPaint.setStyle(android.graphics.Paint.Style.FILL)
    }

    /**
     * Filled from the display metrics on the first configure and reused after that.
     */
    var screenWidth: Int? = null
    var screenHeight: Int? = null
    val textBounds: android.graphics.Rect = android.graphics.Rect()
    var centerX: Int = 0
    var centerY: Int = 0
    val matrix: android.graphics.Matrix = android.graphics.Matrix()
    val paint: android.graphics.Paint = android.graphics.Paint()
    var textWidth: Int = 0
    var textHeight: Int = 0
    var textAdvance: Float = 0.0f
    var baselineOffset: Float = 0.0f
    var lineHeight: Float = 0.0f
    /**
     * Grid steps between texts, in the scaled and rotated space drawWrapper draws in.
     */
    var tileWidth: Float = 0.0f
    var tileHeight: Float = 0.0f
    var scaleFactor: Float = 1.0f
    var watermarkData: WatermarkData? = null
    /**
     * Stored on the first configure, so later calls keep the first base text size.
     */
    var textSizeBase: Float? = null

    init {
        this.paint.setAntiAlias(true)
        this.paint.setStyle(Paint.Style.FILL)
    }

    fun configure(context: android.content.Context, wp: WatermarkData?, drawSize: Size, boundsRect: android.graphics.Rect?) {
        this.watermarkData = wp
        if (wp == null) {
            releaseBitmap()
            return
        }
        var screenW = 0
        var screenH = 0
        try {
            val width: Int
            val height: Int
            // An empty or missing bounds rectangle falls back to the whole draw size and its
            // middle.
            if (boundsRect == null || boundsRect.width() == 0 || boundsRect.height() == 0) {
                width = drawSize.width
                height = drawSize.height
                this.centerX = drawSize.width / 2
                this.centerY = drawSize.height / 2
            } else {
                width = boundsRect.width()
                height = boundsRect.height()
                this.centerX = boundsRect.centerX()
                this.centerY = boundsRect.centerY()
            }
            screenW = this.screenWidth ?: context.getResources().getDisplayMetrics().widthPixels
            this.screenWidth = screenW
            screenH = this.screenHeight ?: context.getResources().getDisplayMetrics().heightPixels
            this.screenHeight = screenH
            // An area proportionally taller than the screen is scaled by height, any other by
            // width; a 2000x3000 area on a 1080x1920 screen has a ratio of 1.5 against 1.78, so
            // the scale is 2000 / 1080 ≈ 1.85.
            this.scaleFactor = if ((height * 1.0f) / width / 1.0f > (screenH * 1.0f) / screenW / 1.0f) (height * 1.0f) / screenH else (width * 1.0f) / screenW
        } catch (th: Throwable) {
            ErrorLogger.report("jfnrnerne", th)
            releaseBitmap()
            th.printStackTrace()
            return
        }
        try {
            this.paint.setColor(wp.color)
            // The base size is the square root of 0.4 times the screen area; a 1080x1920 screen
            // gives about 910.7, and the default 0.053 makes the text about 48.3 px.
            val textSize: Float = this.textSizeBase ?: Math.sqrt((screenW * screenH * 0.4f).toDouble()).toFloat()
            this.textSizeBase = textSize
            this.paint.setTextSize((wp.textSizePercent * textSize))
            this.paint.setSubpixelText(true)
            val fontMetrics: android.graphics.Paint.FontMetrics = this.paint.getFontMetrics()
            // Adding this to a center y puts the middle of the ascent-to-descent box on that
            // center.
            this.baselineOffset = -((fontMetrics.ascent + fontMetrics.descent) / 2.0f)
            this.lineHeight = fontMetrics.descent - fontMetrics.ascent
            paint.getTextBounds(wp.text, 0, wp.text.length, this.textBounds)
            this.textWidth = this.textBounds.width()
            this.textHeight = this.textBounds.height()
            this.textAdvance = paint.measureText(wp.text)
            // The older layout measures "0" at a fixed 0.035 of the base size, so its gaps do not
            // follow the text size; the newer layout measures it at the text size.
            if (wp.isOldData) {
                val digitPaint = android.graphics.Paint(this.paint)
                digitPaint.setTextSize((textSize * 0.035f))
                digitPaint.getTextBounds("0", 0, 1, this.textBounds)
            } else {
                paint.getTextBounds("0", 0, 1, this.textBounds)
            }
            // The gap is the digit width times the rounded space over 10, plus the text width; a
            // digit 20 px wide, a space of 50 and text 300 px wide give 400.
            this.tileWidth = (this.textBounds.width() * (wp.space?.let { LayoutHelper.roundFloatToInt(it) } ?: 50)) / 10.0f + this.textWidth
            this.tileHeight = (this.textBounds.height() * (wp.space?.let { LayoutHelper.roundFloatToInt(it) } ?: 50)) / 10.0f + this.textHeight
            rebuildBitmap()
        } catch (t: Throwable) {
            ErrorLogger.report("jfnrnerne", t)
            // A measuring failure drops the tile, so any drawing that still happens uses the
            // drawText grid.
            releaseBitmap()
            t.printStackTrace()
        }
    }

}
