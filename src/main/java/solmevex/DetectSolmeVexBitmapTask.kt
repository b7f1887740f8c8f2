/*
 * Finds a document's four corners in a bitmap as eight fractions of the image size. An edge model
 * stored on the helper's delegate is run through the native helper, RTT.findRectPoint picks points
 * on the result, and these are normalised, rejected when the shape is too small, then clamped to
 * 0..1. Every failure returns SolmeVexConstants.corners.
 */
package solmevex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import app.bridge2.ErrorLogger
import app.detect.EdgeModelLoader
import app.ui.click.MultiRoleCallback
import com.dj.lib.rtt.RTT
import com.lib.detect.edge.MNNDetectEdgeNativeHelper
import kotlin.math.abs

/**
 * 从Bitmap检测文档边缘
 */
internal class DetectSolmeVexBitmapTask(
    private val helper: MultiRoleCallback,
    private val context: Context,
    private val bitmap: Bitmap
) {
    /**
     * 执行检测
     * @return 返回文档边缘坐标（8个float值），如果检测失败返回默认角点
     */
    fun detect(): List<Float> {
        try {
            // Built once and reused by later tasks sharing this helper; a delegate of another type
            // fails the cast and lands in the catch.
            if (this.helper.delegate == null) {
                this.helper.delegate = EdgeModelLoader(this.context)
            }

            val loader = (this.helper.delegate as EdgeModelLoader?)!!

            val image = MNNDetectEdgeNativeHelper.processImageWithMNN(
                loader.sessionHandle,
                bitmap
            ) ?: return SolmeVexConstants.corners

            val points = RTT.findRectPoint(image)
            val normalizedPoints = Array(8) { 0f }
            
            // Even indices are x over width, odd ones y over height: x=300 in a 600-wide image
            // gives 0.5.
            normalizedPoints[0] = points[0] / image.width
            normalizedPoints[1] = points[1] / image.height
            normalizedPoints[2] = points[2] / image.width
            normalizedPoints[3] = points[3] / image.height
            normalizedPoints[4] = points[4] / image.width
            normalizedPoints[5] = points[5] / image.height
            normalizedPoints[6] = points[6] / image.width
            normalizedPoints[7] = points[7] / image.height

            // 计算面积
            val p1 = PointF(normalizedPoints[0], normalizedPoints[1])
            val p2 = PointF(normalizedPoints[2], normalizedPoints[3])
            val p3 = PointF(normalizedPoints[4], normalizedPoints[5])
            val p4 = PointF(normalizedPoints[6], normalizedPoints[7])

            // Shoelace area in the order p1, p2, p4, p3; the default corners give 0.5*|2-0| = 1,
            // the whole image.
            val area = 0.5f * abs(
                p1.x * p2.y + p2.x * p4.y + p4.x * p3.y + p3.x * p1.y -
                        (p1.y * p2.x + p2.y * p4.x + p4.y * p3.x + p3.y * p1.x)
            )

            // Checked before clamping; a shape under 5% of the image counts as no detection.
            if (area < SolmeVexConstants.threshold) {
                return SolmeVexConstants.corners
            }

            // 限制坐标范围在0-1之间
            for (i in 0 until 8) {
                if (normalizedPoints[i] < 0.0f) {
                    normalizedPoints[i] = 0.0f
                } else if (normalizedPoints[i] > 1.0f) {
                    normalizedPoints[i] = 1.0f
                }
            }

            return normalizedPoints.toList()
        } catch (e: Throwable) {
            ErrorLogger.log("diehgth", e)
        }

        return SolmeVexConstants.corners
    }
}
