/*
 * Loads a bitmap from a file path through MultiRoleCallback.loadBitmap, limited by maxSize, and
 * runs the bitmap corner detection on the IO dispatcher, returning the default corners if anything
 * else fails.
 */
package solmevex

import android.content.Context
import app.bridge2.ErrorLogger
import app.ui.click.MultiRoleCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从文件路径检测文档边缘
 */
internal class DetectSolmeVexFilePathTask(
    private val helper: MultiRoleCallback,
    private val context: Context,
    private val filePath: String,
    private val maxSize: Long
) {
    /**
     * 执行检测（协程）
     * @return 返回文档边缘坐标（8个float值），如果检测失败返回默认角点
     */
    suspend fun detect(): List<Float> {
        try {
            // The load runs on the caller's dispatcher; only detection moves to IO.
            val bitmap = MultiRoleCallback.loadBitmap(this.helper, this.context, this.filePath, this.maxSize)

            return withContext(Dispatchers.IO) {
                DetectSolmeVexBitmapTask(this@DetectSolmeVexFilePathTask.helper, this@DetectSolmeVexFilePathTask.context, bitmap).detect()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ErrorLogger.log("ddehddepfp", e)
        }

        return SolmeVexConstants.corners
    }
}
