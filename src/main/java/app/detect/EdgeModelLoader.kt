/*
 * Copies the bundled model asset into the app cache directory and opens a native detection session
 * on that copy when the object is constructed.
 */
package app.detect

import streams.StreamReader
import android.content.Context
import app.misc.MiscUtils
import com.lib.detect.edge.MNNDetectEdgeNativeHelper
import java.io.File
import java.io.FileOutputStream

class EdgeModelLoader(val context: Context) {
    val sessionHandle: Long

    init {
        // The copy is written to the same cache path on every construction, replacing whatever
        // file is already there.
        val dstModel = File(context.cacheDir, "model_1209")
        var dstModelPath: String? = null
        try {
            StreamReader(context.assets.open("model_1209")).use { iss ->
                FileOutputStream(dstModel).use { fos ->
                    MiscUtils.copyStream(iss, fos)
                }
            }
            dstModelPath = dstModel.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If opening or copying the asset threw, dstModelPath is still null, so sessionHandle
        // becomes 0L and initSession is never called.
        sessionHandle = if (dstModelPath != null) MNNDetectEdgeNativeHelper.initSession(dstModelPath) else 0L
    }
}
