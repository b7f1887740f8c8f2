/*
 * Applies the adapter's group filter to each pending file of the current document and then saves
 * the batch on the IO dispatcher. The activity's doneFileList holds the files not yet finished and
 * keeps them between calls. A retry therefore continues with the files that are left.
 * MonotonicClock.lastTime is shared by every timestamp taken here, so each one is later than the
 * one before. A network failure shows the activity's error dialog and throws, so the save at the
 * end runs only when every pending file was handled.
 */
package app.batch.adapter

import android.content.Context
import android.net.ConnectivityManager
import app.filter.AdjustFilterUtils
import app.ai.AiDocumentStore
import app.ai.AppConfig
import app.ai.file.AiFileHelper
import app.imagecrop.AdjustValue
import app.imagecrop.FilterData
import app.ai.task.AiTaskHelper
import app.filter.FilterType
import app.filedata.BatchTask
import app.filedata.FileDataRepo
import app.filter.adjust.AdjustableAiFilter
import app.filter.group.BaseGroupAiFilter
import ai.folder.AiDocument
import app.pack.MonotonicClock
import app.ai.filter.CropCache
import app.ai.filter.TransferState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity

/** Suspend body of BatchEditAiDocumentActivity.processingBatchEditLogic: applies the batch filter to every pending file, then saves the batch. */
class ProcessBatchEditLogicContinuation(
    val `$appContext`: Context,
    val `$batchActivity`: BatchEditAiDocumentActivity,
    val `$useAuto`: Boolean,
    val `$batch`: AiDocument,
) {
    /**
     * Every path that finishes returns null. Network failures show the error and then throw
     * Exception("done net error"), so the caller has to catch it.
     */
    suspend fun processBatchEditLogic(): Unit? {
        val context = `$appContext`
        // With no current document, nothing is processed and the batch is not saved.
        val aiDocument = AiDocumentStore.getInstance(context).currentDocument ?: return null
        val fc = `$batchActivity`
        // When the adapter has no filter, bFilter stays null. Each file is then only removed from
        // the pending list and rebuilt from its own stored filter data.
        var bFilter: BaseGroupAiFilter? = null
        val filterType = fc.fileAdapter.filter
        if (filterType != null) {
            bFilter = AiFileHelper.getFilter(context, filterType)
        }
        // On the first call this is a new ArrayList copy of the document's files, so removing
        // items does not change the document's own list.
        val doneFileList = fc.doneFileList ?: run { ArrayList(aiDocument.fileList).also { fc.doneFileList = it } }
        val sbf = StringBuilder()
        sbf.append("testNet finish doneFiledList ").append(doneFileList.size).append(" isUseAuto ").append(`$useAuto`)
        AiFileHelper.log(sbf.toString())
        // In auto mode with nothing pending, the progress is reset to 0 of 0, the loop is skipped
        // and the batch goes straight to the save.
        if (`$useAuto` && doneFileList.isEmpty()) {
            val prog = fc.progressDialog
            if (prog != null) {
                prog.updateCount(0, 0)
            }
            fc.showProcessingDialog()
        } else {
            fc.showProcessingDialog()
            if (!`$useAuto`) {
                // Queue the AI work up front for the files of the batch
                for (i in 0 until doneFileList.size) {
                    val file = doneFileList[i]
                    // If the adapter has no filter, the file's own stored group filter type
                    // decides whether an AI request is queued for it.
                    val fileFilterType = fc.fileAdapter.filter ?: file.filterData?.groupFilterType
                    if (fileFilterType != null && AiFileHelper.isAiType(fileFilterType)) {
                        val tail = AiTaskHelper.createRequest(file, fc, fileFilterType)
                        if (tail != null) {
                            CropCache.enqueue(fc, tail)
                        }
                    }
                }
            }
            var aiCount = 0L
            var timeCount = 0L
            // The total is the document's full file count, not the pending count. On a retry with
            // 3 of 10 files left, the first one shows as 1 of 10.
            val total = aiDocument.fileList.size
            var hFile = 0
            // The loop walks a snapshot from toList() because it removes items from doneFileList.
            // Removing from the list being iterated would throw ConcurrentModificationException.
            for (aiFile in doneFileList.toList()) {
                val p = hFile + 1
                val prog1 = fc.progressDialog
                if (prog1 != null) {
                    prog1.updateCount(p, total)
                }
                // Timestamps are kept strictly increasing
                var editTime = System.currentTimeMillis()
                val lastEdit = MonotonicClock.lastTime
                if (editTime > lastEdit) {
                    MonotonicClock.lastTime = editTime
                } else {
                    // For example, if the clock reads 1000 and lastTime is already 1000, editTime
                    // becomes 1001. Two files in the same millisecond still get different times.
                    editTime = lastEdit + 1L
                    MonotonicClock.lastTime = editTime
                }
                aiFile.lastEditTime = editTime
                var startTime = System.currentTimeMillis()
                // startTime goes through the same clock, so it is always at least editTime + 1.
                val lastStart = MonotonicClock.lastTime
                if (startTime > lastStart) {
                    MonotonicClock.lastTime = startTime
                } else {
                    startTime = lastStart + 1L
                    MonotonicClock.lastTime = startTime
                }
                var aiSuccess = false
                if (bFilter == null) {
                    if (doneFileList.contains(aiFile)) {
                        doneFileList.remove(aiFile)
                    }
                } else {
                    // Each sub-filter's current value and progress are copied under its model
                    // type. The cast assumes every sub-filter is an AdjustableAiFilter and would
                    // throw a ClassCastException otherwise.
                    val fData = FilterData(bFilter.type)
                    for (model in bFilter.filters) {
                        val f = model.filter
                        val imgFilterValue = (f as AdjustableAiFilter).getValue()
                        val imgFilterProcess = f.getProgress()
                        fData.adjustParams.put(model.type, AdjustValue(imgFilterValue, imgFilterProcess))
                    }
                    aiFile.filterData = fData
                    val bFilterType = AiFileHelper.getFilter(context, bFilter.type)
                    if (bFilterType.isAiFilter()) {
                        // Manual mode always comes in here. Auto mode comes in only when the file
                        // already has output for this filter; otherwise the else branch switches
                        // the file to AUTO.
                        if (!`$useAuto` || aiFile.hasFilterOutput(context, bFilterType.type)) {
                            val transferTask = CropCache.findTask(AiTaskHelper.taskKey(aiFile, bFilterType.type))
                            // Waiting for a transfer that is still processing lets the output
                            // check below see its result.
                            if (transferTask != null && transferTask.state is TransferState.Processing) {
                                CropCache.awaitTask(fc, transferTask.progressDialog)
                            }
                            if (!aiFile.hasFilterOutput(context, bFilterType.type)) {
                                var connected = false
                                // When checkNetwork is false, connected stays false and the file
                                // is treated as offline.
                                if (fc.checkNetwork) {
                                    val manager = fc.getSystemService("connectivity") as ConnectivityManager
                                    val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                                    connected = networkCapabilities != null && (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(0))
                                }
                                // No connection and no fallback: the loop stops at this file.
                                // Files already saved stay saved, and this file and later ones
                                // stay in doneFileList for the retry.
                                if (!connected && !fc.useAutoOnFailure) {
                                    AiFileHelper.log("testNet process " + hFile + " failed showNetError")
                                    val prog3 = fc.progressDialog
                                    if (prog3 != null) {
                                        prog3.hide()
                                    }
                                    fc.showNetError(true, true, bFilterType.type)
                                    throw Exception("done net error")
                                }
                                // The file falls back to AUTO but stays in doneFileList, so the
                                // check after the loop can still report it.
                                AiFileHelper.log("testNet process " + hFile + " failed NetUseAuto")
                                val fData2 = aiFile.filterData
                                if (fData2 != null) {
                                    fData2.groupFilterType = FilterType.AUTO
                                }
                            } else {
                                AiFileHelper.log("testNet process " + hFile + " success Ai")
                                if (doneFileList.contains(aiFile)) {
                                    doneFileList.remove(aiFile)
                                }
                                aiSuccess = true
                            }
                        } else {
                            // Auto mode without output: the file counts as done, with AUTO as its
                            // filter.
                            val sb = StringBuilder()
                            sb.append("testNet process ").append(hFile).append(" failed").append(" UseAuto")
                            AiFileHelper.log(sb.toString())
                            if (doneFileList.contains(aiFile)) {
                                doneFileList.remove(aiFile)
                            }
                            val fData3 = aiFile.filterData
                            if (fData3 != null) {
                                fData3.groupFilterType = FilterType.AUTO
                            }
                        }
                    } else {
                        // A filter that is not AI needs no network, so the file is finished right
                        // away.
                        val sb2 = StringBuilder()
                        sb2.append("testNet process ").append(hFile).append(" success ").append(bFilterType.type)
                        AiFileHelper.log(sb2.toString())
                        if (doneFileList.contains(aiFile)) {
                            doneFileList.remove(aiFile)
                        }
                    }
                }
                // The watermark data is read before the filter data is rebuilt, and it is applied
                // again after the save.
                val editState = aiFile.getWatermarkData()
                // Rebuild the file's filter from its stored values and the adapter's adjustments
                val fileData = aiFile.filterData
                val fileType = fileData?.groupFilterType
                var restored: BaseGroupAiFilter? = if (fileType != null) AiFileHelper.getFilter(context, fileType) else null
                val fileData2 = aiFile.filterData
                val savedValues = fileData2?.adjustParams
                // Each saved percentValue is loaded into the new filter. If either the type or the
                // values are missing, the filter is dropped and the file ends up with null
                // filterData.
                if (restored != null && savedValues != null) {
                    for (entry in savedValues.entries) {
                        restored.setFilterValue(entry.key, entry.value.percentValue)
                    }
                } else {
                    restored = null
                }
                val adjustItems = fc.fileAdapter.overlays
                if (adjustItems != null && restored != null) {
                    // The adapter's overlay adjustments are applied on top of the saved values,
                    // using a copy of the overlay list.
                    AdjustFilterUtils.restoreAdjustValues(restored, ArrayList(adjustItems))
                }
                if (restored != null) {
                    // The stored data is rebuilt from the restored filter, so it matches the
                    // filter's values after the overlays were applied.
                    val newData = FilterData(restored.type)
                    for (model in restored.filters) {
                        val f = model.filter
                        val value = (f as AdjustableAiFilter).getValue()
                        val progress = f.getProgress()
                        newData.adjustParams.put(model.type, AdjustValue(value, progress))
                    }
                    aiFile.filterData = newData
                } else {
                    aiFile.filterData = null
                }
                // The name of the filter the filter file was made with is cleared on every processed file before saving.
                aiFile.removeFilterName = ""
                AiTaskHelper.saveFile(aiFile, context)
                AiTaskHelper.applyEditState(aiFile, context, editState, null)
                if (aiSuccess) {
                    aiCount += 1L
                    val previous = timeCount
                    var now = System.currentTimeMillis()
                    val lastNow = MonotonicClock.lastTime
                    if (now > lastNow) {
                        MonotonicClock.lastTime = now
                    } else {
                        now = lastNow + 1L
                        MonotonicClock.lastTime = now
                    }
                    // timeCount adds up the time each successful AI file took. For example,
                    // startTime 5000, now 7000 and previous 1500 give 3500.
                    timeCount = now - startTime + previous
                    AiFileHelper.log("testNet BatchDone AiCount " + aiCount + " timeCount " + timeCount)
                }
                hFile = p
            }
            // Files left here are AI files that had no output and fell back to AUTO while
            // connected. With useAutoOnFailure set, they are accepted and the save goes ahead.
            if (!doneFileList.isEmpty() && !fc.useAutoOnFailure) {
                val prog2 = fc.progressDialog
                if (prog2 != null) {
                    prog2.hide()
                }
                val filterType2 = fc.fileAdapter.filter ?: FilterType.AI
                // offline stays true unless checkNetwork is set and Wi-Fi or cellular transport is
                // present, and it decides which error is shown.
                var offline = true
                if (fc.checkNetwork) {
                    val manager = fc.getSystemService("connectivity") as ConnectivityManager
                    val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                    if (networkCapabilities != null && (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(0))) {
                        offline = false
                    }
                }
                fc.showNetError(true, offline, filterType2)
                throw Exception("done net error")
            }
        }
        // The config is refreshed before BatchTask runs. withContext suspends until that save
        // finishes on the IO dispatcher.
        AppConfig.getInstance().refresh()
        withContext(Dispatchers.IO, BatchTask(`$batch`, aiDocument, false, `$appContext`, FileDataRepo.getInstance(context)))
        return null
    }

}
