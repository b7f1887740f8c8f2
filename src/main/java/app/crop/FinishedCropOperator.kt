/*
 * Writes the crop screen's work back to the original files. Each original is matched by full path
 * to its page and counts as edited if it was rotated or its crop points changed. Only edited
 * originals get their derived images, cache, OCR result and thumbnail rebuilt. A loading indicator
 * is scheduled before the loop and finished after it. Every original's CropCache entry is then
 * dropped before the crop page closes.
 */
package app.crop

import app.ai.file.AiFileHelper
import app.ai.filter.CropCache
import app.filter.FilterType
import app.imagecrop.CropData
import app.log.Logger2
import app.ui.dispatch.UiActionFunction
import app.ui.dispatch.UiTaskDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityCard
import kotlin.math.abs

class FinishedCropOperator(private val card: CutActivityCard) {

    suspend fun run() {
        card.beforeFinishCrop()
        card.refreshUi()
        val uiTaskDispatcher = UiTaskDispatcher(card, 3)
        LoadingHelper.scheduleShow(card.loadingHelper) { uiTaskDispatcher() }
        val size = card.originalFiles.size
        var position = 0

        while (position < size) {
            val aiFile = card.originalFiles[position]
            val findAiFileFromList = card.pages.firstOrNull { it.fullPath == aiFile.fullPath }
            if (findAiFileFromList != null) {
                var isRotated = false
                try {
                    // a missing rotate record counts as rotated
                    isRotated = card.cropAdapter?.getRotation(findAiFileFromList) != 0
                } catch (e : Exception){
                    // If getRotation throws, isRotated stays false and the crop point comparison
                    // below decides.
                    e.printStackTrace()
                }
                var isEdit = true
                if (!isRotated) {
                    val originAiFile = card.originalFiles.firstOrNull { it.fullPath == findAiFileFromList.fullPath }
                    val originCropData = originAiFile?.cropData
                    // Each side prefers manual points, then auto points, then the defaults. For
                    // example, an original with only auto points A and a page with manual points B
                    // compares A with B.
                    val originCropList = originCropData?.manualCropPointList
                        ?: originCropData?.autoCropPointList ?: CropData.defaultPoints
                    val cacheCropData = findAiFileFromList.cropData
                    val cacheCropList = cacheCropData?.manualCropPointList
                        ?: cacheCropData?.autoCropPointList ?: CropData.defaultPoints
                    Logger2.log("judgeCropChange aiFileId:${findAiFileFromList.id} originCropList=$originCropList cacheCropList=$cacheCropList")
                    // A null original list never counts as an edit, and equal lists mean nothing
                    // changed.
                    isEdit = originCropList != null && originCropList != cacheCropList
                }
                Logger2.log("testCrop  done process isEdit:${isEdit} position=$position aiFileId:${aiFile.id}")
                if (isEdit) {
                    val filterCacheKey = AiFileHelper.createFilterCacheKey(
                        aiFile, aiFile.filterData?.groupFilterType ?: FilterType.ORIGINAL
                    )
                    CropCache.invalidate(filterCacheKey)
                    // The page's crop data is copied rather than shared, so the original keeps its
                    // own instance.
                    aiFile.cropData = findAiFileFromList.cropData?.copy()
                    Logger2.log("testCrop done rotate position=$position")
                    // Derived images are deleted off the main thread before the cache is rebuilt,
                    // and the thumbnail is made last so it reflects the rotations.
                    withContext(Dispatchers.IO){ AiFileHelper.deleteAllPicFileExceptRaw(aiFile, card) }
                    AiFileHelper.rebuildAiFileCache(aiFile, card)
                    aiFile.removeFilterName = ""
                    aiFile.ocrResult = null
                    card.cropAdapter?.let {
                        val rotateCount = it.getRotation(aiFile)
                        // The sign of the count picks the direction and its size the number of
                        // turns, so -2 gives two rotations with the flag false.
                        for (rotateTime in 0 until abs(rotateCount)) {
                            AiFileHelper.rotateAiImage(
                                aiFile, card, rotateCount > 0, false
                            )
                        }
                    }
                    AiFileHelper.generateThumbnail(aiFile, card)

                }
            }
            position++
        }

        // Cache entries are dropped for every original, edited or not.
        val iterator = card.originalFiles.iterator()
        while (iterator.hasNext()) {
            val aiFile = iterator.next()
            val cacheKey = AiFileHelper.createFilterCacheKey(
                aiFile, aiFile.filterData?.groupFilterType ?: FilterType.ORIGINAL
            )
            CropCache.cacheMap.remove(cacheKey)
        }
        card.loadingHelper.finishShow { UiActionFunction(target = card, mode = 10)() }
        BaseMediaRepo.finishCropPage(card, false)
    }
}
