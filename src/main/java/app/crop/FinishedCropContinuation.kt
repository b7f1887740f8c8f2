/*
 * Applies each page's pending crop and rotation to its source file when cropping is finished, then
 * ends the edit. run walks originalFiles by index and pairs each file with the page of the same
 * fullPath. Only files whose rotation or crop changed are reprocessed. In clear mode, a
 * rotation-only change rotates the image and rebuilds the derived images, while a crop change
 * regenerates the crop, filter and watermark outputs. Otherwise the derived images are deleted and
 * the image is rotated. A loading dialog tracks progress, and touch gives each rewritten file an
 * increasing edit time before saving it.
 */
package app.crop

import app.ai.file.CreateCropFileCoroutine
import app.ai.file.DeleteAllPicFileExceptRawCoroutine
import app.ai.file.saveEditedBitmap
import app.ai.file.clearAiFileImage
import app.ai.file.resizeAiImage
import app.ai.file.createFilterCacheKey
import app.ai.file.createFilterParams
import app.ai.file.deleteAiFileCache
import app.ai.file.rebuildAiFileCache
import app.ai.file.generateThumbnail
import app.ai.file.restoreAiFileImage
import app.ai.file.rotateAiImage
import app.ai.filter.CropCache
import app.filter.FilterType as GroupFilterType
import app.image.BitmapProcessor
import app.filedata.FileDataRepo
import app.time.TimeCounter
import app.log.Logger2 as CommonUtils
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityLight

class FinishedCropContinuation(private val activity: CutActivityLight) {
    /**
     * Suspends while worker dispatchers run, but files are still handled one after another in list
     * order. It always ends by hiding the dialog and calling finishEdit, even when files were
     * skipped.
     */
    suspend fun run() {
        CutActivityLight.prepareFinish(activity)
        activity.refreshUi()
        val n = activity.originalFiles.size
        LoadingHelper.scheduleShow(activity.loadingHelper) { activity.showLoadingDialog(n) }
        var i = 0
        while (i < n) {
            // The lambda captures this copy rather than the changing i, so the dialog shows the
            // index at scheduling time; with i = 2 and n = 5 it reports 2 of 5.
            val done = i
            LoadingHelper.scheduleShow(activity.loadingHelper) { activity.loadingDialog?.updateCount(done, n) }
            val originFile = activity.originalFiles[i]
            // A file with no page of the same fullPath is left unchanged.
            val cropFile = activity.pages.find { it.fullPath == originFile.fullPath }
            if (cropFile == null) {
                i++
                continue
            }
            val realRotate = activity.hasRotation(cropFile)
            val realCrop = activity.hasCropChanged(cropFile)
            val isEdit = realRotate || realCrop
            CommonUtils.log("testCrop  done process isEdit:$isEdit position=$i")
            if (isEdit) {
                val oldType = originFile.filterData?.groupFilterType ?: GroupFilterType.ORIGINAL
                // The key is built from the filter type before cropData is replaced, so the stale
                // cached entry is the one removed; files without filter data use ORIGINAL.
                val oldCacheKey = originFile.createFilterCacheKey(oldType)
                CropCache.remove(oldCacheKey)
                // The file gets its own copy of the page's crop data instead of sharing the page's
                // object.
                originFile.cropData = cropFile.cropData?.copy()
                if (activity.isClearMode()) {
                    // A file with no raw file is skipped; later files and finishEdit still run.
                    if (!originFile.hasRawFile(activity)) {
                        i++
                        continue
                    }
                    if (!realCrop) {
                        // Read before any rotation or clearing, so it reflects the file's edits
                        // from before this pass.
                        val hasOldEdit = activity.hasEdits(originFile)
                        activity.cropAdapter?.let {
                            val count = it.getRotation(originFile)
                            // The sign picks the direction and the magnitude the number of turns;
                            // a count of -2 calls rotateAiImage twice with false as the direction
                            // flag.
                            if (abs(count) > 0) {
                                repeat(abs(count)) {
                                    originFile.rotateAiImage(activity, count > 0, false)
                                }
                                // Images derived from the old orientation are deleted; the crop
                                // file is then recreated on Dispatchers.Default if it is missing.
                                CutActivityLight.deleteCacheFile(activity, originFile.getCropPath(activity))
                                CutActivityLight.deleteCacheFile(activity, originFile.getFilterPath(activity))
                                CutActivityLight.deleteCacheFile(activity, originFile.getAiFilterPath(activity))
                                CutActivityLight.deleteCacheFile(activity, originFile.getHandwritingPath(activity))
                                CutActivityLight.deleteCacheFile(activity, originFile.getRmWatermarkPath(activity))
                                if (!originFile.hasCropFile(activity)) {
                                    withContext(Dispatchers.Default) {
                                        CreateCropFileCoroutine(originFile, activity, false, false).invoke()
                                    }
                                }
                            }
                        }
                        if (hasOldEdit) {
                            originFile.clearAiFileImage(activity)
                        }
                        touch(originFile, activity)
                    } else {
                        originFile.deleteAiFileCache(activity)
                        // The processing path and removed-filter name are cleared, so no earlier
                        // intermediate result is reused after the crop.
                        originFile.processingPicPath = ""
                        originFile.removeFilterName = ""
                        activity.cropAdapter?.let {
                            val r = it.getRotation(originFile)
                            repeat(abs(r)) {
                                originFile.rotateAiImage(activity, r > 0, false)
                            }
                        }
                        // AI filters are dropped back to the raw filter after a new crop
                        val groupType = originFile.filterData?.groupFilterType
                        if (groupType != null && CommonUtils.isAiFilter(groupType)) {
                            activity.filterResetFiles.add(originFile.fullPath)
                            originFile.filterData?.groupFilterType = GroupFilterType.ORIGINAL
                        }
                        // Restore, clear and rebuild run before resizing, so the new crop bitmap
                        // is made from the refreshed file state.
                        originFile.restoreAiFileImage(activity)
                        originFile.clearAiFileImage(activity)
                        originFile.rebuildAiFileCache(activity)
                        val cropBitmap = originFile.resizeAiImage(activity)
                        BitmapProcessor.saveBitmap(cropBitmap, originFile.getCropPath(activity))
                        // Built from the group type after the AI reset above, so a file that had
                        // an AI filter gets the ORIGINAL filter here.
                        val filter = originFile.filterData?.groupFilterType?.let {
                            CommonUtils.createFilter(activity, it)
                        }
                        val params = originFile.filterData?.adjustParams
                        if (filter != null && params != null) {
                            // Each stored adjustment is set as its percentValue before applying;
                            // filter output is saved, at quality 90, only when both the filter and
                            // its params exist.
                            for ((key, value) in params) {
                                filter.setFilterValue(key, value.percentValue)
                            }
                            filter.applyBitmap(cropBitmap, originFile.createFilterParams(activity, filter.filterType()))
                            // The input bitmap is released once applyBitmap has produced the
                            // filtered result.
                            filter.inputBitmap?.let { filter.releaseBitmap(it) }
                            filter.filteredBitmap?.let {
                                BitmapProcessor.saveBitmap(it, originFile.getFilterPath(activity), 90)
                            }
                        }
                        // Watermark data, if any, is applied again to the new crop.
                        originFile.getWatermarkData()?.let {
                            originFile.saveEditedBitmap(activity, it, null)
                        }
                        touch(originFile, activity)
                    }
                } else {
                    CommonUtils.log("testCrop done rotate position=$i")
                    // Runs on the IO dispatcher and removes every image file except the raw one
                    // before the cache is rebuilt.
                    withContext(Dispatchers.IO) {
                        DeleteAllPicFileExceptRawCoroutine(originFile, activity).invoke()
                    }
                    originFile.rebuildAiFileCache(activity)
                    originFile.processingPicPath = ""
                    originFile.removeFilterName = ""
                    activity.cropAdapter?.let {
                        val r = it.getRotation(originFile)
                        repeat(abs(r)) {
                            originFile.rotateAiImage(activity, r > 0, false)
                        }
                    }
                    // The thumbnail is regenerated after rotation so it matches the new
                    // orientation.
                    originFile.generateThumbnail(activity)
                }
            }
            i++
        }
        activity.loadingHelper.finishShow { activity.hideLoadingDialog() }
        activity.finishEdit()
    }

    // Gives the file a strictly increasing edit time and stores it.
    private fun touch(originFile: AiFile, activity: CutActivityLight) {
        val now = System.currentTimeMillis()
        // Keeps edit times strictly increasing in the shared TimeCounter; if lastTouchTime is 1000
        // and the clock also reads 1000, the file gets 1001.
        if (now > TimeCounter.lastTouchTime) {
            TimeCounter.lastTouchTime = now
        } else {
            TimeCounter.lastTouchTime++
        }
        originFile.lastEditTime = TimeCounter.lastTouchTime
        FileDataRepo.getInstance(activity).updateAiFile(originFile)
    }
}
