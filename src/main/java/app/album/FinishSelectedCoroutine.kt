/*
 * Turns the gallery paths chosen in the picker into document entries, then opens the next screen
 * or closes the picker. The first phase runs on the caller's dispatcher. For each path it picks or
 * creates an entry in the shared AiDocumentStore, chosen by the ordinal of the type's filter
 * operation, and stores the path on it. The second phase runs on the main thread. Using the
 * intent's extras, it either finishes with a result, opens the erase pages, or opens CutActivity.
 */
package app.album

import analytics.EventLogger
import app.ai.AiDocumentStore
import app.enums.CaptureType
import app.enums.DocumentType
import app.enums.FilterOperation
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.scan.ScanHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity
import android.content.Intent

/**
 * Build AiFile entries from the selected gallery paths, then route to
 * the appropriate crop/erase Activity based on the current documentType.
 */
suspend fun finishSelected(
    paths: ArrayList<String>,
    logic: AlbumActivityLogic
) {
    // True only when there is more than one path and batch skip-crop is on. For example, three
    // paths with the setting on give true, while one path gives false.
    val needCheck = paths.size > 1 && AppSettings.getInstance(logic.activity).isBatchSkipCrop()

    // ── Step 1: insert new AiFile entries into the document ──
    for (path in paths) {
        val op = logic.documentType.filterOperation
        val folderRepo = FileDataRepo.getInstance(logic.activity)
        val store = AiDocumentStore.getInstance(logic.activity)
        val ctx = logic.activity
        val docType = logic.documentType

        // The branches follow FilterOperation's declaration order. Any ordinal above 3 throws
        // NoWhenBranchMatchedException, which ends the function before any routing happens.
        val entry = when (op.ordinal) {
            0 -> {
                // A document is created only if none is current. If the folder id is absent (read
                // as 0) or unknown, no document is created, but newDocEntry is still called.
                if (store.currentDocument == null) {
                    val folderId = ctx.intent.getLongExtra("wgwrg", 0L)
                    val folder = folderRepo.findAiFolderById(folderId)
                    if (folder != null) {
                        store.createDocument(ctx, folder, docType, isAi = false)
                    }
                }
                store.newDocEntry(ScanHelpers.toCategory(docType), isEmptyDoc = false)
            }
            1 -> {
                if (store.currentDocument == null) {
                    val docId = ctx.intent.getLongExtra("rtehgy", 0L)
                    val doc = folderRepo.findAiDocumentById(docId)
                    if (doc != null) {
                        store.copyDocument(ctx, doc)
                    }
                }
                store.newDocEntry(ScanHelpers.toCategory(docType), isEmptyDoc = false)
            }
            2 -> {
                // Every path in this branch targets the same scratch file, so its processingPicPath
                // ends up as the last path.
                store.getScratchFile()
            }
            3 -> {
                if (store.currentDocument == null) {
                    val docId = ctx.intent.getLongExtra("rtehgy", 0L)
                    val doc = folderRepo.findAiDocumentById(docId)
                    if (doc != null) {
                        store.copyDocument(ctx, doc)
                    }
                }
                // The same file id is looked up for every path. If no file matches, the code falls
                // back to a new entry.
                val fileId = ctx.intent.getLongExtra("yjttk", 0L)
                val storedFile = folderRepo.findAiFileById(fileId)
                if (storedFile != null) {
                    store.addFileToDocument(storedFile)
                } else {
                    store.newDocEntry(ScanHelpers.toCategory(docType), isEmptyDoc = false)
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // The entry made by whichever branch ran above receives this path.
        entry.processingPicPath = path
    }

    // ── Step 2: route to crop / erase ──
    withContext(Dispatchers.Main) {
        val act = logic.activity
        val requestCode = act.intent.getIntExtra("xgderr", -1)
        val folderRepo = FileDataRepo.getInstance(act)
        val store = AiDocumentStore.getInstance(act)

        // This code matches the one the create-new erase route below passes to
        // startActivityForResult. In this case the only other action is the cache-file move for
        // TYPE_RETAKE_CACHE_FROM_CROP; then the picker finishes with result 0x30F and skips all
        // other routing.
        if (requestCode == 0x1561) {
            // returning from the erase page
            when (logic.documentType) {
                DocumentType.TYPE_RETAKE_CACHE_FROM_CROP -> {
                    val filePath = act.intent.getStringExtra("werg")
                    if (filePath != null) {
                        val aiFile = store.findFileByPath(filePath)
                        val scratchFile = store.getScratchFile()
                        // Nothing is moved unless the scratch file holds a raw file or a
                        // processing picture.
                        if (aiFile != null && (scratchFile.hasRawFile(act) || scratchFile.hasProcessingPic(act))) {
                            folderRepo.moveAiFile(act, aiFile, scratchFile)
                        }
                    }
                }
                else -> {}
            }
            act.setResult(0x30F)
            act.finish()
            return@withContext
        }

        if (logic.documentType.captureType == CaptureType.ERASE) {
            // Only types accepted by ScanHelpers.isCreateOrAddNew take the erase route. Other
            // erase types fall through to the crop routing below.
            if (ScanHelpers.isCreateOrAddNew(logic.documentType)) {
                EventLogger.logJoined(
                    "erase_click_from_",
                    if (act.intent.getBooleanExtra("rgecale", false)) "t" else "",
                    "import", "log", "erase"
                )
                // The value logged is the path count: three paths log "3", while zero or one path
                // logs "1".
                EventLogger.logPrefixed("erase_import_batch_", paths.size.let { if (it > 1) it.toString() else "1" }, "log", "erase_batch")
                if (logic.documentType.filterOperation == FilterOperation.CREATE_NEW) {
                    val folderId = act.intent.getLongExtra("wgwrg", 0L)
                    val isFromTools = act.intent.getBooleanExtra("rgecale", false)
                    val intent = Intent(act, RemoveBgPagesActivity::class.java)
                    intent.putExtra("mvchf", logic.documentType.code)
                    intent.putExtra("yytui", folderId)
                    // The JSON is built by string concatenation, and isFromTools prints as true or
                    // false.
                    intent.putExtra("c", "{\"isFromTools\":" + isFromTools + ",\"isFromCamera\":false}")
                    act.startActivityForResult(intent, 0x1561)
                } else {
                    RemoveBgPagesActivity.startForDocument(
                        act,
                        act.intent.getLongExtra("rtehgy", 0L),
                        logic.documentType
                    )
                }
                // Both erase variants set result 0x138 and finish at once.
                act.setResult(0x138)
                act.finish()
                return@withContext
            }
        }

        val documentType = logic.documentType
        // Unlike the ordinal switch above, this compares enum constants directly.
        when (documentType.filterOperation) {
            FilterOperation.CREATE_NEW -> {
                CutActivity.startFromFolder(
                    act,
                    0x16D,
                    act.intent.getLongExtra("wgwrg", 0L),
                    needCheck,
                    logic.documentType
                )
            }
            FilterOperation.ADD_NEW -> {
                CutActivity.startForDocument(
                    act,
                    0x16D,
                    act.intent.getLongExtra("rtehgy", 0L),
                    needCheck,
                    logic.documentType
                )
                // Only ADD_NEW sets a result here. CREATE_NEW and RETAKE_FROM_RESULT reach the
                // final finish without setting one.
                act.setResult(0x138)
            }
            FilterOperation.RETAKE_FROM_RESULT -> {
                CutActivity.startForRetake(
                    act,
                    0x16D,
                    act.intent.getLongExtra("rtehgy", 0L),
                    act.intent.getLongExtra("yjttk", 0L),
                    logic.documentType
                )
            }
            else -> {
                // Any other filter operation, including RETAKE_FROM_PROCESSING, branches on the
                // document type itself.
                when (documentType) {
                    DocumentType.TYPE_RETAKE_CACHE_FROM_CROP -> {
                        val filePath = act.intent.getStringExtra("werg")
                        if (filePath != null) {
                            val aiFile = store.findFileByPath(filePath)
                            val scratchFile = store.getScratchFile()
                            if (aiFile != null && (scratchFile.hasRawFile(act) || scratchFile.hasProcessingPic(act))) {
                                folderRepo.moveAiFile(act, aiFile, scratchFile)
                            }
                        }
                        // This case finishes with its own result and returns, skipping the shared
                        // finish at the end.
                        act.setResult(0x13C)
                        act.finish()
                        return@withContext
                    }
                    DocumentType.TYPE_RETAKE_CACHE_FROM_FILTER -> {
                        val filePath = act.intent.getStringExtra("werg")
                        val aiFile = filePath?.let { store.findFileByPath(it) }
                        // If the path extra is absent or matches no file, nothing is started and
                        // the picker just finishes.
                        if (aiFile != null) {
                            CutActivity.startForFile(
                                act,
                                0x16D,
                                aiFile
                            )
                        }
                    }
                    else -> {}
                }
            }
        }

        // Every route that did not return early ends here, including types that started nothing.
        act.finish()
    }
}
