/*
 * Holds a watermark's style (text, size as a fraction of a base text size, ARGB color, spacing,
 * angle, single or tiled, and the older layout flag). It converts that style to and from a compact
 * JSON string and draws it. Drawing runs drawWatermark, then WatermarkDataWrapper.configure, which
 * measures the text, sizes the tiles and may build a repeating tile shader, then drawWrapper.
 * drawWrapper reads only fields that configure has set, so a wrapper must be configured before it
 * is drawn. Drawing errors are reported to ErrorLogger and swallowed, so a failed draw leaves the
 * canvas without a watermark.
 */
package watermark

import android.graphics.Color
import android.util.Size
import app.scan.ScanHelpers
import app.enums.SignColor as ColorMode
import app.enums.toColorInt
import app.bridge2.ErrorLogger
import office.layout.LayoutHelper
import org.json.JSONObject
import app.logging.Logger2
import kotlin.math.max
import kotlin.math.sqrt

/**
 * space and angle may be null; the getters and the wrapper then use 50 and -40, not the
 * constructor defaults of 23.5 and -45.
 */
data class WatermarkData(
    var text: String = "",
    var textSizePercent: Float = 0.053f,
    var color: Int = Color.parseColor("#457886A6"),
    var space: Float? = 23.5f,
    var angle: Float? = -45f,
    var isSingle: Boolean = false,
    var isOldData: Boolean = false,
) {
    /**
     * Compares every field except isOldData, so two styles that differ only in layout flag count
     * as the same; a null other is never the same.
     */
    fun isSameStyle(other: WatermarkData?): Boolean {
        if (other == null) {
            return false
        }
        if (this.text != other.text) {
            return false
        }
        if (this.textSizePercent != other.textSizePercent) {
            return false
        }
        if (this.color != other.color) {
            return false
        }

        if (this.space != other.space) {
            return false
        }
        if (this.angle != other.angle) {
            return false
        }
        if (this.isSingle != other.isSingle) {
            return false
        }

        return true
    }

        /**
         * Maps the alpha byte from the range 16..255 onto 0..100; the default alpha 0x45 (69)
         * gives (69 - 16) / 239 * 100 ≈ 22.2, and alpha below 16 gives a negative percent.
         */
        fun getColorAlphaPercent(): Float {
            return (((color shr 24) and 0xff) - 16) * 1f / 239 * 100
        }


    /**
     * Every field, including isOldData, is carried into the new instance, so later edits to it
     * leave this one untouched.
     */
    fun duplicate(): WatermarkData {
        return WatermarkData(
            text,
            textSizePercent,
            color,
            space,
            angle,
            isSingle,
            isOldData
        )
    }


    /**
     * A null angle falls back to -40 degrees before LayoutHelper.roundFloatToInt turns it into
     * whole degrees.
     */
    fun getAngle(): Int {
        return LayoutHelper.roundFloatToInt(angle ?: -40f)
    }

    /**
     * Maps space 5..185 onto 0..100; the default 23.5 gives 18.5 / 180 * 100 ≈ 10.3, and null
     * (read as 50) gives 25.
     */
    fun getSpacePercent(): Float {
        return ((space ?: 50f) - 5) * 1f / 180 * 100
    }

    /**
     * Both colors pass through ScanHelpers.toOpaqueColor before comparing, so a match depends only
     * on what that function keeps; with no matching entry the mode is GRAY.
     */
    fun getColorMode(): ColorMode {
        val color = ScanHelpers.toOpaqueColor(this.color)
        return ColorMode.values().find {
            color == ScanHelpers.toOpaqueColor(toColorInt(it))
        }
            ?: ColorMode.GRAY
    }


    companion object {


        /**
         * Draws with the measurements a configured wrapper holds; with no data, empty text or zero
         * measured width it draws nothing.
         */
        fun drawWrapper(canvas: android.graphics.Canvas, watermarkDataWrapper: WatermarkDataWrapper) {
            try {
                val wm = watermarkDataWrapper.watermarkData
                if (wm == null || wm.text.length == 0 || watermarkDataWrapper.textWidth == 0) return


                val scaleFactor = watermarkDataWrapper.scaleFactor
                val wmPaint = watermarkDataWrapper.paint
                val textAdvance = watermarkDataWrapper.textAdvance
                val baselineOffset = watermarkDataWrapper.baselineOffset
                val effectiveGapX = watermarkDataWrapper.tileWidth
                val effectiveGapY = watermarkDataWrapper.tileHeight
                val cx = watermarkDataWrapper.centerX
                val cy = watermarkDataWrapper.centerY

                canvas.save()
                // Scaling and then rotating about the center means every later coordinate,
                // including tile gaps and the fill square, is in the scaled, rotated space;
                // restore undoes both.
                canvas.scale(scaleFactor, scaleFactor, cx.toFloat(), cy.toFloat())
                canvas.rotate(wm.getAngle().toFloat(), cx.toFloat(), cy.toFloat())

                if (wm.isSingle) {
                    // Subtracting half the advance centers the text horizontally, and
                    // baselineOffset centers its glyph box vertically on the center point.
                    canvas.drawText(wm.text, cx - textAdvance / 2f, cy + baselineOffset, wmPaint)
                } else {
                    val bitmapShader = watermarkDataWrapper.shader
                    val creathe = watermarkDataWrapper.bitmap
                    // The shader is used only while its bitmap is alive and has a positive size;
                    // otherwise tilePaint is null and the text is drawn call by call.
                    val tilePaint = if (bitmapShader != null && creathe != null && !creathe.isRecycled && watermarkDataWrapper.bitmapWidth > 0 && watermarkDataWrapper.bitmapHeight > 0) {
                        val matrix = watermarkDataWrapper.matrix
                        matrix.reset()
                        // Moves the tile so the point rebuildBitmap recorded as shaderOffset lands
                        // on the center, matching where the drawText grid would place text.
                        matrix.setTranslate(cx.toFloat() - watermarkDataWrapper.shaderOffsetX, cy.toFloat() - watermarkDataWrapper.shaderOffsetY)
                        bitmapShader.setLocalMatrix(matrix)
                        watermarkDataWrapper.shaderPaint
                    } else {
                        null
                    }

                    if (tilePaint != null) {

                        val screenDiagW = max(canvas.width * 1.2f, canvas.width * 1f / scaleFactor)
                        val screenDiagH = max(canvas.width * 1.2f, canvas.height * 1f / scaleFactor)
                        // Half the diagonal of an area at least 1.2 canvas widths, plus one tile
                        // of margin, so the rotated square still covers every corner; a 1000x2000
                        // canvas at scale 1 gives W 1200, H 2000 and a half diagonal of about 1166
                        // plus the larger gap.
                        val halfDiag = (sqrt((screenDiagW * screenDiagW + screenDiagH * screenDiagH).toDouble()).toFloat()) / 2f + max(effectiveGapX, effectiveGapY)
                        Logger2.log("testWm drawWatermark halfDiag=$halfDiag scaleFactor=$scaleFactor")
                        canvas.drawRect(cx - halfDiag, cy - halfDiag, cx + halfDiag, cy + halfDiag, tilePaint)
                    } else {

                        val screenDiagW = max(canvas.width * 1.2f, canvas.width * 1f / scaleFactor)
                        val screenDiagH = max(canvas.width * 1.2f, canvas.height * 1f / scaleFactor)
                        val halfDiag = (sqrt((screenDiagW * screenDiagW + screenDiagH * screenDiagH).toDouble()).toFloat()) / 2f
                        // Two extra steps per side cover the partial tiles; the loops run
                        // -cols..cols, so a half diagonal of 1166 and a gap of 300 give 5 and 11
                        // columns.
                        val cols = (halfDiag / effectiveGapX).toInt() + 2
                        val rows = (halfDiag / effectiveGapY).toInt() + 2
                        Logger2.log("testWm drawWatermark estimatedDraws=${(cols * 2 + 1).toLong() * (rows * 2 + 1)} scaleFactor=$scaleFactor")
                        // The older layout puts each text's start and baseline on the grid point;
                        // the newer one centers each text on it, as the tile bitmap does.
                        if (wm.isOldData) {
                            for (col in -cols..cols) {
                                val x = cx + col * effectiveGapX
                                for (row in -rows..rows) {
                                    canvas.drawText(wm.text, x, cy + row * effectiveGapY, wmPaint)
                                }
                            }
                        } else {
                            for (col in -cols..cols) {
                                val x = cx + col * effectiveGapX - textAdvance / 2f
                                for (row in -rows..rows) {
                                    canvas.drawText(wm.text, x, cy + row * effectiveGapY + baselineOffset, wmPaint)
                                }
                            }
                        }
                    }
                }
                canvas.restore()
            } catch (t: Throwable) {
                ErrorLogger.report("drawwmw", t)
            }
        }




        /**
         * A new wrapper is built for each call, so the tile bitmap is never reused between calls,
         * and a null bounds rectangle makes the whole canvas the drawing area.
         */
        fun drawWatermark(canvas: android.graphics.Canvas, context: android.content.Context, watermarkData: WatermarkData) {
            if (watermarkData.text.length == 0) return
            try {
                val canvasSize = Size(canvas.width, canvas.height)
                val wrapper = WatermarkDataWrapper()
                wrapper.configure(context, watermarkData, canvasSize, null)
                drawWrapper(canvas, wrapper)
            } catch (t: Throwable) {
                ErrorLogger.report("drawwm", t)
            }
        }

        /**
         * Empty input gives null, but a parse error gives a default instance that keeps whatever
         * fields were read before the error. Missing spacing and angle read as 50 and -40, and a
         * missing layout flag reads as the older layout.
         */
        fun fromJsonString(jsonString: String): WatermarkData? {
            if (jsonString.length == 0) {
                return null
            }
            val watermarkData = WatermarkData()
            try {
                val jSONObject = JSONObject(jsonString)
                watermarkData.text = jSONObject.optString("js_t")
                // A missing size key keeps the default size, and a missing color key reads as 0
                // (fully transparent).
                watermarkData.textSizePercent = jSONObject.optDouble("ji_s", watermarkData.textSizePercent.toDouble()).toFloat()
                watermarkData.color = jSONObject.optInt("ji_c")
                watermarkData.space = jSONObject.optDouble("ji_sp", 50.0).toFloat()
                watermarkData.angle = jSONObject.optDouble("ji_an", -40.0).toFloat()
                watermarkData.isSingle = jSONObject.optBoolean("ji_sg", false)
                watermarkData.isOldData = jSONObject.optBoolean("ji_od", true)
                Logger2.log("testWm fromJsonString wm=$watermarkData")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return watermarkData
        }


        /**
         * A null style gives an empty string, which fromJsonString turns back into null; org.json
         * drops a key whose value is null, so a null space or angle reads back as 50 or -40.
         */
        fun toJsonString(watermarkData: WatermarkData?): String {
            watermarkData ?: return ""
            val jSONObject = JSONObject()
            jSONObject.put("js_t", watermarkData.text)
            jSONObject.put("ji_s", watermarkData.textSizePercent)
            jSONObject.put("ji_c", watermarkData.color)
            jSONObject.put("ji_sp", watermarkData.space)
            jSONObject.put("ji_an", watermarkData.angle)
            jSONObject.put("ji_sg", watermarkData.isSingle)
            jSONObject.put("ji_od", watermarkData.isOldData)


            return jSONObject.toString()
        }


    }
}
