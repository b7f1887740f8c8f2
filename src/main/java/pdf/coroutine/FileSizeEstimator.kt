/*
 * Estimates the output size in bytes for the given images at a chosen quality by adding per-file
 * guesses to a fixed base of 3786. For each existing file, the guess is the file's length if its
 * EXIF UserComment holds a number of 90 or less; otherwise it is width × height × 0.1435. The
 * requested quality then scales that guess.
 */
package pdf.coroutine

import exif.ExifHelper
import app.image.ImageUtils
import app.bridge2.ErrorLogger
import model.ImageQuality
import app.share.BaseSubscriptionFragment
import java.io.File

class FileSizeEstimator(private val filePaths: ArrayList<String>,
    private val context: BaseSubscriptionFragment,
    private val quality: ImageQuality) {

    fun calculate(): Long {
        var total = 3786L
        for (path in filePaths) {
            val file = File(path)
            if (file.exists()) {
                // 检查图片质量,如果质量小于等于90,直接使用源文件长度;否则计算处理后大小
                val quality = try {
                    val exifHelper = ExifHelper(path)
                    // A missing, empty or out-of-range tag yields 100, and a non-numeric one
                    // throws in toInt and is caught below, so any of these sends the file to the
                    // pixel-based estimate.
                    exifHelper.getTag("UserComment")?.takeIf { it.isNotEmpty() }?.toInt()?.takeIf { it in 0..100 } ?: 100
                } catch (e: Throwable) {
                    ErrorLogger.logError("yrmrregwe", e)
                    100
                }

                var size = if (quality <= 90) {
                    file.length()
                } else {
                    val dimensions = ImageUtils.getImageSize(context, path)
                    (dimensions.width * dimensions.height * 0.1435).toLong() // 预估每像素体积
                }
                // The requested quality then scales it, so MEDIUM turns 143500 into 60270.
                size = when (this.quality) {
                    ImageQuality.ORIGINAL -> size
                    ImageQuality.MEDIUM -> (size * 0.42).toLong()
                    ImageQuality.SMALL -> (size * 0.32).toLong() // 更激进的预估
                }
                total += size
            }
        }
        return total
    }
}
