/*
 * Feeds a camera frame's bytes, dimensions, stride and rotation to Toolkit.a and runs bitmap
 * corner detection on its result on the IO dispatcher, with the camera activity serving as the
 * Context.
 */
package solmevex

import app.bridge2.ErrorLogger
import app.capture.cut.CameraBaseActivity
import app.ui.click.MultiRoleCallback
import com.google.android.renderscript.Toolkit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从YUV数据检测文档边缘
 */
internal class DetectSolmeVexYuvTask(
    private val yuvData: ByteArray,
    private val width: Int,
    private val height: Int,
    private val stride: Int,
    private val rotation: Int,
    private val helper: MultiRoleCallback,
    private val callback: CameraBaseActivity
) {
    /**
     * 执行检测（协程）
     * @return 返回文档边缘坐标（8个float值），如果检测失败返回默认角点
     */
    suspend fun detect(): List<Float> {
        try {
            // This call runs on the caller's dispatcher, before switching to IO.
            val bitmap = Toolkit.a(
                this.yuvData,
                this.width,
                this.height,
                this.stride,
                this.rotation
            )

            return withContext(Dispatchers.IO) {
                DetectSolmeVexBitmapTask(this@DetectSolmeVexYuvTask.helper, this@DetectSolmeVexYuvTask.callback, bitmap).detect()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ErrorLogger.log("ddehddeyuv", e)
        }

        return SolmeVexConstants.corners
    }
}
