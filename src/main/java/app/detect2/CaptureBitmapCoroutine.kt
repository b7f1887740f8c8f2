/*
 * RETURNS THE HELPER'S CACHED CaptureResult WHEN THERE IS ONE. OTHERWISE, IF THE HELPER HOLDS A
 * FRAME, BOTH SIZES AND EIGHT CORNER VALUES, IT PASSES THE FRAME AND SIZES TO Toolkit.a, SCALES
 * THE CORNERS TO THAT BITMAP'S PIXELS, PASSES BOTH TO Cp.b AND STORES THE RESULT BACK IN THE
 * HELPER.
 */
package app.detect2

import android.graphics.Bitmap
import android.graphics.Point
import app.bridge2.ErrorLogger
import com.google.android.renderscript.Toolkit
import com.lib.cp.Cp
import kotlinx.coroutines.CoroutineScope
import result.CaptureResult
import kotlin.math.roundToInt

// CROPS THE LAST PREVIEW FRAME TO THE DETECTED CORNERS, RESULT IS CACHED IN captureResult
class CaptureBitmapCoroutine(private val helper: CameraPreviewDetectHelper) :
    suspend (CoroutineScope) -> CaptureResult? {

    override suspend fun invoke(scope: CoroutineScope): CaptureResult? {
        val cached = helper.captureResult
        if (cached != null) {
            return cached
        }

        val src = helper.previewData
        val previewSize = helper.previewSize
        val captureSize = helper.captureSize
        // A MISSING FRAME OR SIZE, OR ANY CORNER COUNT BUT EIGHT, RETURNS NULL WITHOUT CACHING, SO
        // A LATER CALL CAN STILL SUCCEED.
        if (src != null && helper.corners.size == 8 && previewSize != null && captureSize != null) {
            try {
                val srcBitmap: Bitmap = Toolkit.a(src, previewSize.numerator, previewSize.denominator, captureSize.numerator, captureSize.denominator)
                val tempPoints: Array<Point> = Array<Point>(4) { Point() }
                // CORNERS ARE FRACTIONS OF THE BITMAP SIZE: WIDTH 1280 AND VALUE 0.25 GIVE X 320.
                tempPoints[0].x = (srcBitmap.width.toFloat() * helper.corners[0]).roundToInt()
                tempPoints[0].y = (srcBitmap.height.toFloat() * helper.corners[1]).roundToInt()
                tempPoints[1].x = (srcBitmap.width.toFloat() * helper.corners[2]).roundToInt()
                tempPoints[1].y = (srcBitmap.height.toFloat() * helper.corners[3]).roundToInt()
                // THE THIRD LIST PAIR FILLS SLOT 3 AND THE FOURTH FILLS SLOT 2, SO THE ARRAY ORDER
                // DIFFERS FROM THE LIST ORDER.
                tempPoints[3].x = (srcBitmap.width.toFloat() * helper.corners[4]).roundToInt()
                tempPoints[3].y = (srcBitmap.height.toFloat() * helper.corners[5]).roundToInt()
                tempPoints[2].x = (srcBitmap.width.toFloat() * helper.corners[6]).roundToInt()
                tempPoints[2].y = (srcBitmap.height.toFloat() * helper.corners[7]).roundToInt()
                val resultBitmap: Bitmap = Cp.b(srcBitmap, tempPoints)
                srcBitmap.recycle()

                // A COPY, SO REASSIGNING helper.corners LATER LEAVES THE CACHED RESULT UNCHANGED.
                val cornerCopy: MutableList<Float> = ArrayList(helper.corners)
                val previewResult = CaptureResult(
                    rotation = null,
                    corners = cornerCopy,
                    bitmap = resultBitmap, debugInfo = null
                )
                helper.captureResult = previewResult
            } catch (e: Throwable) {
                ErrorLogger.log("gpantc", e)
            }
            // AFTER A LOGGED FAILURE THIS RETURNS THE STILL-EMPTY CACHE, THAT IS NULL.
            return helper.captureResult
        }
        return null
    }
}
