/*
 * Scores an image for a filter adapter with a classifier: a cached score returns at once,
 * otherwise the file is cropped, the crop is classified and the score is saved on the item state
 * keyed by full path.
 */
package app.filter

import ai.folder.AiFile
import app.ai.file.cropAiImage
import app.log.Logger2
import app.bridge2.ErrorLogger as ErrorReporter
import com.lib.classify.SimpleClassifier
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterPicAdapter

internal suspend fun FilterPicAdapter.filterMlJudge(file: AiFile, width: Int, height: Int): Float {
    val cached = cachedScore(file)
    if (cached != null) {
        return cached
    }
    return try {
        val crop = file.cropAiImage(adjustment, width, height)
        val score = try {
            val mlModelPath = Logger2.modelPathOf(adjustment)
            // With no model path the score is -1; a classifier failure is reported and scores 1.0,
            // while an earlier failure, such as cropping, yields 0.
            if (mlModelPath == null) {
                -1.0f
            } else {
                SimpleClassifier.classifyBitmap(crop, mlModelPath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.report("tfmde", e)
            1.0f
        }
        val itemState = itemStates[file.fullPath]
        itemState?.mlScore = score
        score
    } catch (e: Exception) {
        ErrorReporter.report("mlDocJudge", e)
        0f
    }
}
