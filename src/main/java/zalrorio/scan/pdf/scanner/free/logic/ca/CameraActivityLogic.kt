/*
 * Runs the logic behind the capture screen. It turns launch extras into a document type and flags,
 * picks the file each shot is written to, and after a shot crops, backs up and starts auto crop
 * detection. Launcher writes the extras that init and the other methods read back, so the keys on
 * both sides must match. createCaptureFile runs before the camera writes, captureOneShot runs
 * after it and reads the pages found on disk through getSelectedPages. Auto crop jobs are chained
 * through captureJob and collected in pendingJobs, and finishPendingJobs checks them before the
 * screen may finish.
 */
package zalrorio.scan.pdf.scanner.free.logic.ca

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import app.ai.AiDocumentStore
import app.bridge2.ErrorLogger
import app.cache.log.BackupCameraPageAction
import app.cache.log.CreateLogRepo
import app.cache.log.RawPicUpdater
import app.capture.cut.BackgroundTaskRunnable
import app.capture.cut.CaptureActivityHolder
import app.capture.cut.FinishAllJobsCoroutine
import app.capture.cut.ProcessCameraTaskRunnable
import app.capture.cut.ProcessImageTaskRunnable
import app.enums.CaptureType
import app.enums.DocumentType
import app.enums.FilterOperation
import app.filedata.AiDocumentRepo
import app.filedata.AppSettings
import app.imagecrop.CropData
import app.limit.PremiumState
import app.pack.MonotonicClock
import app.restore.backupInCameraPage
import app.restore.RestoreRepo
import app.scan.ScanHelpers
import app.ui.click.ClickAction
import app.ui.click.MultiRoleCallback
import ai.folder.AiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import java.io.File

/**
 * Holds the state of one capture session; every coroutine here is started through activity.launch,
 * so the activity owns their lifetime.
 */
class CameraActivityLogic(internal val activity: CaptureActivity) {
    /**
     * Replaced in init from the mvchf extra; its operation, captureType and maxCount choose the
     * branches in nearly every method below.
     */
    internal var docType: DocumentType = DocumentType.TYPE_CREATE_NEW

    /** The document type the pages are taken for. */
    internal val target: DocumentType get() = docType
    /**
     * Set only when the launch intent has the weryey extra; otherwise both this and extraIndex
     * stay null, and extraIndex falls back to 0 when reyweh is absent.
     */
    internal var addedDocType: DocumentType? = null
    internal var extraIndex: Int? = null
    /**
     * True when the caller was a CutActivity, as startCapture writes it into rge;
     * startCaptureForResult never sets it, so it reads false there.
     */
    internal var fromCut = false

    /**
     * Only matters together with a NORMAL_DOC capture type, through isEditingNormalDoc, which
     * keeps the sheet up after a crop and makes canCaptureMore true.
     */
    internal var modified = false
    /**
     * When true, createCaptureFile gives each new page the default crop points and passes the flag
     * to newDocEntry for CREATE_NEW, and captureOneShot skips the camera page backup for
     * CREATE_NEW.
     */
    internal var cropEnabled = false
    /**
     * The last auto crop job from captureOneShot; the next one joins it before starting, so crops
     * on the disk files run one after another.
     */
    internal var captureJob: Job? = null
    /**
     * Every auto crop job started here; finishPendingJobs looks through them in order and stops at
     * the first one still running.
     */
    internal val pendingJobs = ArrayList<Job>()
    /**
     * Created on first need and then shared by detectMissingCropPoints and the auto crop job in
     * captureOneShot.
     */
    private var multiRoleCallback: MultiRoleCallback? = null

    /**
     * Opens CaptureActivity for a result with the transition animation turned off; the extras set
     * here decide the docType and flags read in init.
     */
    object Launcher {
        fun startCapture(
            activity: Activity, ri: Long,
            cacheAiDocumentType: DocumentType? = DocumentType.TYPE_CREATE_NEW,
            clearDocument: Boolean = true,
            fromFunction: Boolean = false,
            rbIfort: Boolean = false,
            canceledAutoCrop: Boolean = false,
            fromGallery: Boolean = false
        ) {
            // The document is cleared before the activity starts, so the new screen opens without
            // a current document unless clearDocument is false.
            if (clearDocument) AiDocumentStore.getInstance(activity).clearDocument(activity)
            PremiumState.premiumUnlocked = false
            val intent = Intent(activity, CaptureActivity::class.java)
            // A null type falls back to TYPE_CREATE_NEW, so mvchf always carries a value.
            intent.putExtra(
                "mvchf",
                (cacheAiDocumentType ?: DocumentType.TYPE_CREATE_NEW).value
            )
            intent.putExtra(
                "yytui",
                ri
            )
            // Records the caller's class, not a passed argument, so only a launch from CutActivity
            // sets rge.
            intent.putExtra(
                "rge",
                activity is CutActivity
            )
            intent.putExtra(
                "ifcs",
                fromFunction
            )
            intent.putExtra(
                "rb_ifort",
                rbIfort
            )
            intent.putExtra(
                "rgecal", canceledAutoCrop
            )
            intent.putExtra("rgecale", fromGallery)
            activity.startActivityForResult(
                intent,
                5104
            )
            activity.overridePendingTransition(0, 0)
        }

        /**
         * Always clears the document and stores the id under sd, the key that the ADD_NEW and
         * attach paths read; rge, rgecal and rgecale are not set, so they read as false.
         */
        fun startCaptureForResult(
            activity: Activity,
            requestCode: Int, ri: Long, cacheAiDocumentType: DocumentType = DocumentType.TYPE_ADD_NEW
        ) {
            AiDocumentStore.getInstance(activity).clearDocument(activity)
            val intent = Intent(activity, CaptureActivity::class.java)
            intent.putExtra(
                "mvchf",
                cacheAiDocumentType.value
            )
            intent.putExtra(
                "sd",
                ri
            )
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(0, 0)
        }

        /**
         * The call form that passes the default-argument mask: a null type, or one the mask (bit 8)
         * leaves out, is TYPE_ADD_NEW.
         */
        fun startCaptureForResult(activity: Activity, requestCode: Int, ri: Long, cacheAiDocumentType: DocumentType?, defaults: Int) =
            startCaptureForResult(
                activity, requestCode, ri,
                if (cacheAiDocumentType == null || defaults and 8 != 0) DocumentType.TYPE_ADD_NEW else cacheAiDocumentType
            )
    }

    /**
     * Without a mvchf extra, the value 1 is mapped through typeFromValue.
     */
    init {
        this.docType = app.scan.ScanHelpers.typeFromValue(activity.intent.getIntExtra(
            "mvchf",
            1
        ))
        if (activity.intent.hasExtra("weryey")) {
            addedDocType = app.scan.ScanHelpers.typeFromValue(activity.intent.getIntExtra(
                "weryey",
                1
            ))
            extraIndex = activity.intent.getIntExtra("reyweh", 0)
        }
        fromCut = activity.intent.getBooleanExtra("rge", false)
    }

    // Fills in auto crop points for every page of the current document that has none yet
    internal suspend fun detectMissingCropPoints() {
        val fileList = AiDocumentStore.getInstance(activity).currentDocument?.fileList ?: return
        for (aiFile in fileList) {
            if (!CropData.hasCropData(aiFile)) {
                if (multiRoleCallback == null) multiRoleCallback = MultiRoleCallback(3, false)
                val callback = multiRoleCallback!!
                val points = callback.fetchBitmap(
                    activity,
                    aiFile.getRawPath(activity),
                    aiFile.lastEditTime
                )
                CropData.setAutoCropPoints(aiFile, ArrayList(points), false)
            }
        }
    }

    /**
     * True only after modified is set and the capture type is NORMAL_DOC.
     */
    internal fun isEditingNormalDoc(): Boolean {
        return modified && docType.captureType == CaptureType.NORMAL_DOC
    }

    /**
     * A type that takes one page never reports pages, even if the document holds some.
     */
    internal fun hasPages(): Boolean {
        return if (docType.maxCount == 1) false else AiDocumentStore.getInstance(activity).currentDocument?.fileList.orEmpty().isNotEmpty()
    }

    /**
     * True unless the launch set rgecal, which startCapture fills from canceledAutoCrop;
     * startCaptureForResult never sets it, so that path always allows auto crop.
     */
    internal fun isAutoCropAllowed(): Boolean {
        return !activity.intent.getBooleanExtra("rgecal", false)
    }

    /** Auto detection stays off when the user turned auto crop off for this capture. */
    internal val autoDetectBlocked: Boolean get() = !isAutoCropAllowed()

    /**
     * A retake runs ProcessCameraTaskRunnable and every other operation ProcessImageTaskRunnable,
     * both on IO; the returned Job lets the caller wait for it.
     */
    internal fun launchCaptureTask(): Job {
        return when (docType.operation) {
            FilterOperation.RETAKE_FROM_PROCESSING -> activity.launch(
                Dispatchers.IO,
                block = ProcessCameraTaskRunnable(this)
            )

            else -> activity.launch(Dispatchers.IO, block = ProcessImageTaskRunnable(this))
        }
    }

    /**
     * Runs on Main; captureOneShot joins the returned job so that later steps, such as
     * RawPicUpdater, run after it.
     */
    internal fun launchBackgroundTask(): Job {
        val runnable = BackgroundTaskRunnable(this)
        return activity.launch(Dispatchers.Main, block = runnable)
    }

    /**
     * True when the pages on disk reach maxCount, for ERASE, or while editing a normal document.
     * With maxCount 3 and a plain type, two pages give false and a third gives true.
     */
    internal fun canCaptureMore(): Boolean {
        return getSelectedPages().size >= docType.maxCount || docType.captureType == CaptureType.ERASE || isEditingNormalDoc()
    }

    internal fun isFromGallery(): Boolean {
        return activity.intent.getBooleanExtra("rgecale", false)
    }

    /**
     * Only pages whose raw file or processing picture exists are counted, so an entry made by
     * createCaptureFile but not yet written is left out; a retake yields at most the scratch file.
     */
    internal fun getSelectedPages(): ArrayList<AiFile> {
        val selectedPages = ArrayList<AiFile>()
        when (docType.operation) {
            FilterOperation.RETAKE_FROM_PROCESSING -> {
                AiDocumentStore.getInstance(activity).getScratchFile().let { scratchFile ->
                    if (scratchFile.hasRawFile(activity) || scratchFile.hasProcessingPic(activity)) selectedPages.add(
                        scratchFile
                    )
                }
            }

            else -> {
                AiDocumentStore.getInstance(activity).currentDocument?.let { aiDocument ->
                    aiDocument.fileList.orEmpty().forEach { aiFile ->
                        if (aiFile.hasRawFile(activity) || aiFile.hasProcessingPic(
                                activity
                            )
                        ) selectedPages.add(aiFile)
                    }
                }
            }
        }
        return selectedPages
    }

    /**
     * Runs after the camera has written the newest page; rotateAngle and totalRotateAngle are
     * unwrapped with !! wherever cropRect is not null.
     */
    internal fun captureOneShot(
        autoCropEnabled: Boolean,
        cropRect: Rect?,
        rotateAngle: Float?,
        totalRotateAngle: Float?,
        imageHeight: Int,
        cropList: List<Float>,
        onAnimationStart: Runnable,
        onCapturePosterComplete: Runnable
    ) {
        val selectedPages = getSelectedPages()
        // The page just taken is the last one. With no page on disk, nothing is captured. The
        // completion callback runs on Main only when auto crop is enabled.
        val file = selectedPages.lastOrNull() ?: run {
            activity.launch(Dispatchers.Main) {
                if (autoCropEnabled) onCapturePosterComplete.run()
            }
            return
        }
        RemoteConfig.get()
        // CREATE_NEW passes the yytui id (default -1) as the first argument and ADD_NEW passes the
        // sd id (default 0) as the second; ERASE is never backed up, and CREATE_NEW is skipped
        // while cropEnabled.
        if (docType.operation == FilterOperation.CREATE_NEW || docType.operation == FilterOperation.ADD_NEW) {
            activity.launch(Dispatchers.IO) {
                if (docType.operation == FilterOperation.CREATE_NEW) {
                    if (!cropEnabled && docType.captureType != CaptureType.ERASE) {
                        val documentId = activity.intent.getLongExtra("yytui", -1L)
                        withContext(Dispatchers.IO) {
                            backupInCameraPage(
                                documentId, null,
                                docType, activity, RestoreRepo.get()
                            )
                        }
                    }
                } else if (docType.captureType != CaptureType.ERASE) {
                    val documentId = activity.intent.getLongExtra("sd", 0L)
                    withContext(Dispatchers.IO) {
                        backupInCameraPage(
                            null, documentId,
                            docType, activity, RestoreRepo.get()
                        )
                    }
                }
            }
        }
        // Launched on its own, so this log backup has no set order against the backup above.
        if (ScanHelpers.isCreateNewOrAddNew(docType) && RemoteConfig.get().isOlrEnabled(activity)) {
            activity.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) { BackupCameraPageAction(CreateLogRepo.get(), activity, docType)() }
            }
        }
        // A retake acts only when the scratch file's raw picture exists; it crops the newest page,
        // stores the rotated points on the scratch file, waits for the background task, then
        // updates the raw picture log.
        if (docType.operation == FilterOperation.RETAKE_FROM_PROCESSING) {
            val scratchFile = AiDocumentStore.getInstance(activity).getScratchFile()
            val file2 = File(scratchFile.getRawPath(activity))
            if (file2.exists()) activity.launch(
                Dispatchers.IO
            ) {
                if (cropRect != null) {
                    // The sheet is shown on Main, the crop runs on IO inside that block, and the
                    // sheet is dismissed on Main only after the crop returns, so it stays up for
                    // the whole crop.
                    withContext(Dispatchers.Main) {
                        if (!activity.isSheetShowing()) activity.showSheet()
                        withContext(Dispatchers.IO) {
                            activity.cropAndRotateImage(
                                file.getRawPath(activity), cropRect,
                                rotateAngle!!, totalRotateAngle!!
                            )
                            if (autoCropEnabled) {
                                // The points are copied, rotated with imageHeight, and stored as
                                // auto crop points with the true flag before the animation
                                // callback runs.
                                val list = CropData.rotatePoints(ArrayList(cropList), imageHeight)
                                CropData.setAutoCropPoints(scratchFile, list, true)
                                onAnimationStart.run()
                            }
                        }
                        activity.dismissSheet()
                    }
                }
                launchBackgroundTask().join()
                if (ScanHelpers.isCreateNewOrAddNew(docType) && RemoteConfig.get().isOlrEnabled(activity)) {
                    withContext(Dispatchers.IO) { RawPicUpdater(CreateLogRepo.get(), scratchFile, activity).update() }
                }
            }
        } else {
            // For other operations the crop and background task run only when canCaptureMore is
            // true.
            if (canCaptureMore()) {
                activity.launch(Dispatchers.IO) {
                    if (cropRect != null) {
                        withContext(Dispatchers.Main) {
                            if (!activity.isSheetShowing()) activity.showSheet()
                            withContext(Dispatchers.IO) {
                                activity.cropAndRotateImage(
                                    file.getRawPath(activity), cropRect,
                                    rotateAngle!!, totalRotateAngle!!
                                )
                                if (autoCropEnabled) {
                                    val list = CropData.rotatePoints(ArrayList(cropList), imageHeight)
                                    CropData.setAutoCropPoints(file, list, true)
                                    onAnimationStart.run()
                                }
                            }
                            // While editing a normal document the sheet is left showing after the
                            // crop.
                            if (!isEditingNormalDoc()) activity.dismissSheet()
                        }
                    }
                    launchBackgroundTask().join()
                }
            }
            // With maxCount 2, one page on disk starts the crop; with maxCount 5, three plain
            // pages give canCaptureMore false and start it; with maxCount 1 it never starts.
            val shouldStartCrop = docType.maxCount > 2 && !canCaptureMore()
                    || docType.maxCount == 2 && getSelectedPages().size == 1
            if (shouldStartCrop) {
                if (autoCropEnabled) {
                    val list = CropData.rotatePoints(ArrayList(cropList), imageHeight)
                    CropData.setAutoCropPoints(file, list, true)
                    onAnimationStart.run()
                }
                // The previous job is read before captureJob is replaced, so the new job joins it
                // first and crops do not overlap.
                val job = captureJob
                val newJob = activity.launch(
                    Dispatchers.IO
                ) {
                    job?.join()
                    if (cropRect != null) activity.cropAndRotateImage(
                        file.getRawPath(
                            activity
                        ), cropRect, rotateAngle!!, totalRotateAngle!!
                    )
                    // Detection runs only for pages without crop data and when the app category is
                    // default; a failure is logged under calcos and swallowed, so the job still
                    // completes.
                    if (!CropData.hasCropData(file)) {
                        if (AppSettings.get(activity).isAppCategoryDefault()) {
                            try {
                                if (multiRoleCallback == null) multiRoleCallback = MultiRoleCallback(3, false)
                                val callback = multiRoleCallback!!
                                val points =
                                    callback.fetchBitmap(
                                        activity,
                                        file.getRawPath(activity),
                                        file.lastEditTime
                                    )
                                CropData.setAutoCropPoints(file, ArrayList(points), false)
                            } catch (t: Throwable) {
                                ErrorLogger.log("calcos", t)
                            }
                        }
                    }
                }
                captureJob = newJob
                pendingJobs.add(newJob)
            }
        }
    }

    /**
     * Returns the raw path the camera writes the next shot to, after choosing or creating the page
     * entry and stamping its edit time.
     */
    internal fun createCaptureFile(): String {
        val repo = AiDocumentRepo.getInstance(activity)
        val aiFile = when (docType.operation) {
            FilterOperation.RETAKE_FROM_PROCESSING -> AiDocumentStore.getInstance(activity).getScratchFile()
            FilterOperation.CREATE_NEW -> {
                // With no current document, a folder is looked up by the yytui id (default 0
                // here); if none is found, no document is made and newDocEntry is still called.
                if (AiDocumentStore.getInstance(activity).currentDocument == null) {
                    val documentId = activity.intent.getLongExtra("yytui", 0L)
                    repo.findAiFolderById(documentId)?.let {
                        AiDocumentStore.getInstance(activity).createDocument(
                            activity, it, docType, true
                        )
                    }
                }
                AiDocumentStore.getInstance(
                    activity
                ).newDocEntry(app.scan.ScanHelpers.toCategory(docType), cropEnabled)
            }

            FilterOperation.ADD_NEW -> {
                // With no current document, the document with the sd id is copied in, so new pages
                // join a copy of it.
                if (AiDocumentStore.getInstance(activity).currentDocument == null) {
                    val existsDocumentId = activity.intent.getLongExtra("sd", 0L)
                    repo.findAiDocumentById(existsDocumentId)?.let {
                        AiDocumentStore.getInstance(activity).copyDocument(activity, it)
                    }
                }
                AiDocumentStore.getInstance(
                    activity
                ).newDocEntry(app.scan.ScanHelpers.toCategory(docType))
            }

            // Adding to an existing document: reuse the given file when it is found
            else -> {
                if (AiDocumentStore.getInstance(activity).currentDocument == null) {
                    val existsDocumentId = activity.intent.getLongExtra("sd", 0L)
                    repo.findAiDocumentById(existsDocumentId)?.let {
                        AiDocumentStore.getInstance(activity).copyDocument(activity, it)
                    }
                }
                // The file with the f id is reused when found; otherwise a new entry is made, as
                // for ADD_NEW.
                val attachFileId = activity.intent.getLongExtra("f", 0L)
                repo.findAiFileById(attachFileId)?.let {
                    AiDocumentStore.getInstance(activity).addFileToDocument(it)
                } ?: AiDocumentStore.getInstance(
                    activity
                ).newDocEntry(app.scan.ScanHelpers.toCategory(docType))
            }
        }
        // Keep edit times strictly increasing
        var currentTimeMillis = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        // If the last time is 1000 and the clock reads 1000, the page gets 1001 and the last time
        // becomes 1001; a reading of 1005 is used as it is.
        if (currentTimeMillis > lastTime) {
            MonotonicClock.lastTime = currentTimeMillis
        } else {
            currentTimeMillis = lastTime + 1L
            MonotonicClock.lastTime = currentTimeMillis
        }
        aiFile.lastEditTime = currentTimeMillis
        // Applied after the time stamp, so the default points go with the page's final edit time.
        if (cropEnabled) CropData.setAutoCropPoints(aiFile, CropData.defaultPoints, true)
        return aiFile.getRawPath(activity)
    }

    /**
     * Returns false at the first unfinished job, after adding ClickAction as its completion
     * handler; returns true when all are done, and without force also starts
     * FinishAllJobsCoroutine on Main.
     */
    internal fun finishPendingJobs(activity: CaptureActivityHolder, force: Boolean): Boolean {
        for (job in pendingJobs) {
            if (!job.isCompleted) {
                job.invokeOnCompletion(ClickAction(5, this, activity))
                return false
            }
        }
        if (!force) activity.activity.launch(Dispatchers.Main, block = FinishAllJobsCoroutine(activity.activity))
        return true
    }
}
