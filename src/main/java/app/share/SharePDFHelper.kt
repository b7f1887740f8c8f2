/*
 * Handles sharing and saving to the gallery of scanned pages for one screen. startShare,
 * startSingleShare and saveMultiToGallery first clear the selection with resetState. They then
 * fill the shared selection fields, currentDocument with currentDocuments for one document or
 * documentList for several, mark those documents shared and store the next step in pendingAction.
 * That step either runs directly or goes through showShareLimitDialog, which opens a limit sheet
 * only when isSelectLimitPass finds that the selection, added to today's count stored as
 * "millis-count" in the purchase repository, exceeds the splash limit. calculateFileSizes,
 * countSelected and saveDocuments read the same fields, so they depend on a start method having
 * set them first.
 */
package app.share

import Eb.W
import ai.folder.AiDocument
import ai.folder.AiFile
import app.ui.click.ClickAction
import app.ai.file.AiFileHelper
import app.ai.file.SaveToGalleryTask
import app.analytics.AnalyticsTracker
import app.analytics2.AiDocReporter
import app.analytics2.AiFileTracker
import app.bridge2.ErrorLogger
import app.fragment.SheetFragment
import app.ui.dispatch.UiActionDispatcher
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.filedata.UpdateAiDocumentSharedTagContinuation
import app.iap.IapRepo
import app.limit.ShareLimitHelper
import app.log.Logger2
import app.media.DispatchHandler
import app.misc.MiscUtils
import app.pdf.FileEntry
import model.ImageQuality
import app.fileutil.PrefsManager
import app.progress.ProgressTracker
import app.shareapp.ShareAppQuery
import app.shareapp.ShareApps
import app.share.ShareAppInfo
import app.sydanor.QualityBottomSheet
import app.pack.MonotonicClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.coroutine.FileSizeEstimator
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.splash.AllReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.DocumentViewerSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.FileReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.OpenFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.QuickReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.ReadFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.ViewFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.utils.formatDecimal
import zalrorio.scan.pdf.scanner.free.utils.getToastYOffset

import android.content.ComponentName
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File
import java.util.Calendar

/**
 * Per-screen share state; the activity serves as Context, as the coroutine scope for launch, as
 * the source of the source type and as the host of the fragment manager for the limit sheet.
 */
class SharePDFHelper(
    internal val activity: BaseSubscriptionFragment,
    internal val callback: ProgressTracker
) {

    /**
     * Pages of the single selected document, always set together with currentDocument; when both
     * are non-null they take priority over documentList in calculateFileSizes, countSelected and
     * saveDocuments.
     */
    internal var currentDocuments: List<AiFile>? = null
    /**
     * Documents of a multi-document selection, read as the fallback when the single-document pair
     * is not set.
     */
    internal var documentList: List<AiDocument>? = null
    internal var pendingTitle: String? = null
    internal var pendingText: String? = null
    /**
     * Next share step stored by startShare and saveMultiToGallery; cleared by resetState and run
     * directly by startShare and runShareAfterLimit when canShowSubscription is true.
     */
    @JvmField
    var pendingAction: Runnable? = null
    /**
     * The app chosen in shareFiles; cleared by resetState.
     */
    internal var pendingCallback: ShareAppInfo? = null
    internal var limitDialog: SheetFragment? = null
    var qualityDialog: QualityBottomSheet? = null
    internal var showDialog = true
    internal var shareEnabled = true
    internal var shareMode = ImageQuality.ORIGINAL
    /**
     * Read once at construction; getSourceTag maps it to an analytics tag, so later changes on the
     * screen are not seen here.
     */
    internal var sourceType = activity.getSourceType()

    /**
     * Set only when exactly one document is selected; null means a multi-document selection or no
     * selection.
     */
    internal var currentDocument: AiDocument? = null

    /** The scope share work runs in: the screen's own. */
    @JvmField
    val scope: kotlinx.coroutines.CoroutineScope = activity

    /**
     * The app's own reader entry activities, handed to every ShareAppQuery built in this class.
     */
    internal val componentNames = arrayListOf(
        ComponentName(activity, FileReaderSplashActivity::class.java),
        ComponentName(activity, AllReaderSplashActivity::class.java),
        ComponentName(activity, ReadFilesSplashActivity::class.java),
        ComponentName(activity, ViewFilesSplashActivity::class.java),
        ComponentName(activity, DocumentViewerSplashActivity::class.java),
        ComponentName(activity, QuickReaderSplashActivity::class.java),
        ComponentName(activity, OpenFilesSplashActivity::class.java)
    )

    /**
     * The authority is the package name plus ".provider" and must match a provider declared in the
     * manifest; getUriForFile throws if it does not match or the file lies outside the configured
     * paths, and that case is logged and returns null.
     */
    internal fun getShareUri(file: File): Uri? =
        try {
            FileProvider.getUriForFile(
                activity,
                "${activity.application.packageName}.provider",
                file
            )
        } catch (e: Exception) {
            ErrorLogger.log("gSfusph", e)
            null
        }

    /**
     * 14 and 4 map to the same tag, and any unlisted value, for example 0, gives an empty string,
     * which markAllShared treats as no tag.
     */
    internal fun getSourceTag(): String = when (sourceType) {
        10 -> "imgdetail"
        14 -> "wtmk"
        4 -> "wtmk"
        1 -> "filedetail"
        6 -> "preview"
        11 -> "result"
        13 -> "homefile"
        else -> ""
    }

    /**
     * Returns one size label per ImageQuality value, in enum order, estimated from the best image
     * path of every selected page; with no selection the estimates run over an empty list.
     */
    internal suspend fun calculateFileSizes(): ArrayList<String> {
        val fileList = ArrayList<String>()
        var pageSize = FileEntry.A4
        when {
            currentDocument != null && currentDocuments != null -> {
                for (file in currentDocuments!!) {
                    fileList.add(file.getBestImagePath(activity))
                }
                pageSize = currentDocument?.pdfPageSizeType ?: FileEntry.A4
            }

            !documentList.isNullOrEmpty() -> {
                for (document in documentList!!) {
                    for (file in document.getFileListSorted()) {
                        fileList.add(file.getBestImagePath(activity))
                    }
                    pageSize = document.pdfPageSizeType
                }
            }
        }

        // The capacity of 3 is only a starting size; the list grows if ImageQuality has more
        // values.
        val sizeTextList = ArrayList<String>(3)
        for (quality in ImageQuality.values()) {
            // The estimates run one after another on the IO dispatcher, so the total wait grows
            // with both page count and quality count.
            val estimatedSize = withContext(Dispatchers.IO) {
                FileSizeEstimator(fileList, activity, quality).calculate()
            }
            // Bytes to KB and then to a label. For example, 512000 bytes is 500 KB and shows as
            // KB; 1536000 bytes is 1500 KB, not below 1000, so it shows as MB with 1500/1024,
            // about 1.46.
            val sizeInKb = estimatedSize.toLong() / 1024.0f
            if (sizeInKb < 1000.0f) {
                sizeTextList.add(activity.getString(R.string.af_size_kb, formatDecimal(sizeInKb)))
            } else {
                sizeTextList.add(activity.getString(R.string.af_size_mb, formatDecimal(sizeInKb / 1024)))
            }
        }

        return sizeTextList

    }

    /**
     * Adds totalFiles to today's share count, stored as "millis-count" in the purchase repository.
     * It then re-checks that count against the splash limit and writes false to a preference flag
     * when the count is over the limit.
     */
    internal fun updateShareCounter(totalFiles: Int) {
        val f0 = IapRepo.factory
        ShareLimitHelper.refresh(activity)
        try {
            val purchaseData = f0.getInstance(activity).getSavedPurchaseData()
            // A stored value without a dash counts as no record and is replaced by a fresh
            // "time-count" entry in the else branch.
            if (purchaseData.contains("-", false)) {
                val parts = purchaseData.split("-")
                val currentTimeMillis = MonotonicClock.now()
                // parts[0] must parse as Long and parts[1] as Int; a parse failure or a missing
                // part is caught below and logged before any write, so the stored value stays as
                // it was.
                val savedTimeMillis = parts[0].toLong()

                val calendarNow = Calendar.getInstance()
                calendarNow.timeInMillis = currentTimeMillis

                val calendarSaved = Calendar.getInstance()
                calendarSaved.timeInMillis = savedTimeMillis

                // Calendar.getInstance uses the default time zone, so 23:59 and 00:01 on the next
                // local day start a new count.
                val isSameDay = calendarNow[Calendar.DAY_OF_YEAR] == calendarSaved[Calendar.DAY_OF_YEAR]
                                && calendarNow[Calendar.MONTH] == calendarSaved[Calendar.MONTH]
                                && calendarNow[Calendar.YEAR] == calendarSaved[Calendar.YEAR]

                if (isSameDay) {
                    // Same day: the count accumulates. For example, a stored "t-3" plus 2 files
                    // becomes "now-5".
                    val newCount = parts[1].toInt() + totalFiles
                    f0.getInstance(activity)
                        .setSavedPurchaseData(MonotonicClock.now().toString() + "-" + newCount)
                } else {
                    // New day: the count restarts at totalFiles.
                    f0.getInstance(activity).setSavedPurchaseData(
                        MonotonicClock.now().toString() + "-$totalFiles"
                    )
                }
            } else {
                val repo = f0.getInstance(activity)
                // strictly increasing timestamp
                var currentTimeMillis = System.currentTimeMillis()
                val lastTime = MonotonicClock.lastTime
                // MonotonicClock.lastTime is shared with every other timestamp block in this
                // class, so each reading lands at least 1 ms after the one before, even when the
                // wall clock stands still or steps back.
                if (currentTimeMillis > lastTime) {
                    MonotonicClock.lastTime = currentTimeMillis
                } else {
                    currentTimeMillis = lastTime + 1L
                    MonotonicClock.lastTime = currentTimeMillis
                }
                repo.setSavedPurchaseData("$currentTimeMillis-$totalFiles")
            }
        } catch (e: Exception) {
            ErrorLogger.log("svfda", e)
        }


        // Re-reads the value just written so that the limit check below sees the updated count.
        val purchaseData = f0.getInstance(activity).getSavedPurchaseData()
        try {
            if (purchaseData.contains("-", false)) {
                val parts = purchaseData.split("-")
                // strictly increasing timestamp
                var currentTimeMillis = System.currentTimeMillis()
                val lastTime = MonotonicClock.lastTime
                if (currentTimeMillis > lastTime) {
                    MonotonicClock.lastTime = currentTimeMillis
                } else {
                    currentTimeMillis = lastTime + 1L
                    MonotonicClock.lastTime = currentTimeMillis
                }
                val savedTimeMillis = parts[0].toLong()

                val calendarNow = Calendar.getInstance()
                calendarNow.timeInMillis = currentTimeMillis

                val calendarSaved = Calendar.getInstance()
                calendarSaved.timeInMillis = savedTimeMillis

                // Only a same-day record can trip the flag. With a limit of 5, a stored count of 6
                // writes false, while 5 does not.
                if (calendarNow[Calendar.DAY_OF_YEAR] == calendarSaved[Calendar.DAY_OF_YEAR] &&
                    calendarNow[Calendar.MONTH] == calendarSaved[Calendar.MONTH] &&
                    calendarNow[Calendar.YEAR] == calendarSaved[Calendar.YEAR]
                ) {
                    if (parts[1].toInt() > RemoteConfig.companion.getInstance()
                            .getSplashLimit(activity)
                    ) {
                        PrefsManager.putBoolean2(
                            PrefsManager.factory.getInstance(
                                AppSettings.provider.getInstance(activity).context
                            ), "pb_ihsfc", false
                        )
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("gsfstins", e)
        }
    }

    /**
     * Passes an empty source tag, so markAllShared logs with each document's own type, or takes
     * its non-scan branch.
     */
    internal fun markShared(currentDocument: AiDocument? = null) {
        markAllShared(currentDocument, "")
    }

    /**
     * One document shares its own pages, either the given files or its file list sorted by date;
     * several documents pool all their files. Callers must pass at least one document.
     */
    fun startShare(
        aiDocumentList: List<AiDocument>,
        files: ArrayList<AiFile>?,
        shareEnabled: Boolean = true,
        showDialog: Boolean = true,
        shareMode: String = ""
    ) {
        resetState()
        this.shareEnabled = shareEnabled
        val aiFileList = ArrayList<AiFile>()
        if (aiDocumentList.size == 1) {
            currentDocument = aiDocumentList[0]
            currentDocuments = files ?: AiFileHelper.sortAiFilesByDate(aiDocumentList[0].fileList, true)
            aiFileList.addAll(currentDocuments!!)
        } else {
            this.documentList = aiDocumentList
            for (document in aiDocumentList) {
                aiFileList.addAll(document.fileList)
            }
        }
        // Runs before any limit check, so the documents are marked shared even when the share does
        // not go ahead.
        markShared()

        // canShowSubscription is read twice. Here it chooses which runnable to store; below it
        // decides whether that runnable runs at once or the limit check runs first with a
        // UiActionDispatcher continuation.
        pendingAction = if (RemoteConfig.companion.getInstance().canShowSubscription(activity)) {
            ShareDialogRunnable(this, aiDocumentList, aiFileList, shareEnabled, showDialog, shareMode)
        } else {
            ShareFileDialogRunnable(this, aiDocumentList, aiFileList, shareEnabled, showDialog, shareMode)
        }

        if (RemoteConfig.companion.getInstance().canShowSubscription(activity)) {
            pendingAction?.run()
        } else {
            showShareLimitDialog(aiFileList, UiActionDispatcher(this, 2))
        }
    }

    /**
     * Shares one document with every page and the dialogs enabled.
     */
    internal fun startSingleShare(aiDocument: AiDocument, shareMode: String = "") {

        startShare(listOf(aiDocument), null, true, true, shareMode)
    }

    /**
     * Clears only the selection and the pending step; showDialog, shareMode, pendingTitle,
     * pendingText, limitDialog and qualityDialog keep their values.
     */
    internal fun resetState() {
        currentDocument = null
        currentDocuments = null
        documentList = null
        pendingCallback = null
        shareEnabled = true
        pendingAction = null
    }

    /**
     * With a single document, non-null files replace currentDocuments; otherwise the method takes
     * the given files, or else every file of documentList. An empty result launches nothing.
     */
    internal fun saveDocuments(files: List<AiFile>?) {
        val aiFileList = ArrayList<AiFile>()
        when {
            currentDocument != null -> {
                if (files != null) {
                    currentDocuments = files
                    aiFileList.addAll(files)
                } else {
                    currentDocuments?.let { aiFileList.addAll(it) }
                }
            }

            files != null -> aiFileList.addAll(files)
            else -> documentList?.forEach { aiFileList.addAll(it.fileList) }
        }
        if (aiFileList.isNotEmpty()) {
            val action = ClickAction(1, this@SharePDFHelper, aiFileList)
            // Launched in the screen's scope on the main dispatcher with false, where shareFiles
            // passes true.
            activity.launch(
                Dispatchers.Main,
                block = FileSizeDialogCoroutine(this@SharePDFHelper, false, action)
            )
        }
    }

    /**
     * Stores the chosen app in pendingCallback. For a single document it narrows currentDocuments
     * to the pages passed in, then launches FileSizeDialogCoroutine on the main dispatcher.
     */
    fun shareFiles(
        aiFileList: List<AiFile>,
        callback: ShareAppInfo?
    ) {
        // The event is logged only when isOsCheckPassed returns true.
        if (AppSettings.provider.getInstance(activity).isOsCheckPassed()) {
            AnalyticsTracker.logFirstLevelEvent("new_all")
        }
        pendingCallback = callback
        if (currentDocument != null) {
            currentDocuments = aiFileList
            Logger2.log("testShare clickSharePDF aiFileList size: ${aiFileList.size}")
        }
        activity.launch(
            Dispatchers.Main,
            block = FileSizeDialogCoroutine(
                this@SharePDFHelper,
                true,
                DispatchFunction1(
                    0,
                    this@SharePDFHelper,
                    aiFileList
                )
            )
        )
    }

    /** Makes the PDF of the chosen pages and shares it to the picked app (SharePdfProcessingCoroutine). */
    internal fun gallery() = SharePdfEmailTask(this).invoke()

    /** Shares the chosen pages as pictures (SharePicAction), behind the share limit. */
    fun sharePictures(items: List<AiFile>?, index: Int) = SharePicAction(this, items.orEmpty(), index).run()

    /** Shares the chosen pages as a PDF by email (SharePdfByEmailAction). */
    suspend fun sharePdfByEmail(items: List<AiFile>) = SharePdfByEmailAction(this, items).run()

    /** Same email share, as the share-file dialog names it. */
    suspend fun shareByEmail(items: List<AiFile>) = sharePdfByEmail(items)

    /**
     * Runs action at once when canShowSubscription is false. Otherwise it goes through
     * showShareLimitDialog, which still runs it at once unless the non-example page count passes
     * the limit.
     */
    fun runWithShareLimit(
        aiFileList: List<AiFile>,
        action: () -> Unit
    ) {
        if (RemoteConfig.companion.getInstance().canShowSubscription(activity)) {
            showShareLimitDialog(aiFileList, FunctionCallInvoker(action, 0))
        } else {
            action()
        }
    }

    /**
     * Merges the saved share apps with the defaults, saved ones first, and runs ShareAppQuery on
     * the IO dispatcher with Int.MAX_VALUE as its limit and the reader entries from
     * componentNames.
     */
    suspend fun collectShareItems(): ArrayList<ShareAppInfo> {
        val shareItems = ArrayList<ShareAppInfo>()
        shareItems.addAll(AppSettings.provider.getInstance(activity).getShareAppList())
        shareItems.addAll(ShareApps.defaultApps)
        return withContext(
            Dispatchers.IO,
            ShareAppQuery(activity, shareItems, Int.MAX_VALUE, componentNames)
        )
    }

    /**
     * Same merge and query as collectShareItems, typed as Any?.
     */
    internal suspend fun collectShareItemsAll(): Any? {
        val shareItems = ArrayList<ShareAppInfo>()
        shareItems.addAll(AppSettings.provider.getInstance(activity).getShareAppList())
        shareItems.addAll(ShareApps.defaultApps)
        return withContext(
            Dispatchers.IO,
            ShareAppQuery(activity, shareItems, Int.MAX_VALUE, componentNames)
        )
    }

    /**
     * Same merge, but passes 4 instead of Int.MAX_VALUE to ShareAppQuery.
     */
    private suspend fun collectShareItemsLimited(): Any? {
        val shareItems = ArrayList<ShareAppInfo>()
        shareItems.addAll(AppSettings.provider.getInstance(activity).getShareAppList())
        shareItems.addAll(ShareApps.defaultApps)
        return withContext(
            Dispatchers.IO,
            ShareAppQuery(activity, shareItems, 4, componentNames)
        )
    }

    /**
     * Returns true only when the store is initialized and connected, the splash limit is positive,
     * the region supports subscriptions and shouldShowPurchase is false, and the selection is over
     * the limit alone or together with today's count. With limit 5: i=6 gives true, i=2 with
     * "today-4" gives true, i=2 with yesterday's record gives false, and i=0 gives false.
     */
    private fun isSelectLimitPass(i: Int): Boolean {
        Logger2.log("testShare select isSelectLimitPass shareSize  $i")
        if (!IapRepo.factory.getInstance(activity).initialized) {
            return false
        } else {
            if (!IapRepo.factory.getInstance(activity).connected) {
                return false
            } else {
                if (RemoteConfig.companion.getInstance().getSplashLimit(activity) <= 0) {
                    return false
                } else {
                    if (!RemoteConfig.companion.getInstance().isSupportSubscriptionRegion(activity)) {
                        return false
                    } else if (IapRepo.factory.getInstance(activity)
                            .shouldShowPurchase(
                                RemoteConfig.companion.getInstance()
                                    .isSupportSubscriptionRegion(activity)
                            )
                    ) {
                        return false
                    } else {
                        val splashLimit =
                            RemoteConfig.companion.getInstance().getSplashLimit(activity)
                            if (i > splashLimit) {
                                return true
                            } else {
                                if (i == 0) {
                                    return false
                                } else {
                                    val purchaseData =
                                        IapRepo.factory.getInstance(activity).getSavedPurchaseData()
                                    try {
                                        if (purchaseData.contains("-", false)) {
                                            val parts = purchaseData.split("-")
                                            // strictly increasing timestamp
                                            var currentTimeMillis = System.currentTimeMillis()
                                            // Moves the shared MonotonicClock forward on each
                                            // call, so every call to this method advances it.
                                            val lastTime = MonotonicClock.lastTime
                                            if (currentTimeMillis > lastTime) {
                                                MonotonicClock.lastTime = currentTimeMillis
                                            } else {
                                                currentTimeMillis = 1L + lastTime
                                                MonotonicClock.lastTime = currentTimeMillis
                                            }
                                            val savedTimeMillis = parts[0].toLong()

                                            val calendarNow = Calendar.getInstance()
                                            calendarNow.timeInMillis = currentTimeMillis

                                            val calendarSaved = Calendar.getInstance()
                                            calendarSaved.timeInMillis = savedTimeMillis

                                            if (calendarNow[Calendar.DAY_OF_YEAR] == calendarSaved[Calendar.DAY_OF_YEAR] &&
                                                calendarNow[Calendar.MONTH] == calendarSaved[Calendar.MONTH] &&
                                                calendarNow[Calendar.YEAR] == calendarSaved[Calendar.YEAR]
                                            ) {
                                                // Adds this selection to the count already shared
                                                // today; with a limit of 5, a selection of 1 and a
                                                // count of 5 pass, but 1 and 4 do not.
                                                if (i + parts[1].toInt() > RemoteConfig.companion.getInstance()
                                                        .getSplashLimit(activity)
                                                ) {
                                                    return true
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // A malformed record is logged and treated as no record,
                                        // so the result is false.
                                        ErrorLogger.log("gsfstins", e)
                                    }
                                    return false

                                }
                            }

                    }
                }

            }
        }
    }

    /**
     * Counts the pages of the single document, files if given and otherwise currentDocuments, or
     * else the pages of every document in documentList. With countExamples false, pages whose
     * isExample() returns true are skipped. files is used only on the single-document path.
     */
    internal fun countSelected(files: List<AiFile>?, countExamples: Boolean): Int {
        var count = 0
        val selectedFiles = currentDocuments
        if (currentDocument != null && selectedFiles != null) {
            val targetList = files ?: selectedFiles
            if (countExamples) {
                count = targetList.size
            } else {
                for (file in targetList) {
                    if (!file.isExample()) count++
                }
            }
            return count
        }
        if (!documentList.isNullOrEmpty()) {
            documentList?.forEach { document ->
                if (countExamples) {
                    count += document.fileList.size
                } else {
                    for (file in ArrayList(document.fileList)) {
                        if (!file.isExample()) count++
                    }
                }
            }
        }
        return count
    }


    /**
     * Collects the argument, this.currentDocument and documentList, so one document can appear
     * more than once. For unshared documents created in the last 24 hours it logs an analytics
     * event, then sets shared to 1 on every collected document.
     */
    fun markAllShared(currentDocument: AiDocument?, sourceTag: String) {
        val documents = mutableListOf<AiDocument>()
        currentDocument?.let { documents.add(it) }
        this.currentDocument?.let { documents.add(it) }
        documentList?.let { documents.addAll(it) }

        for (document in documents) {
            if (document.shared != 1) {
                // strictly increasing timestamp
                var currentTimeMillis = System.currentTimeMillis()
                val lastTime = MonotonicClock.lastTime
                if (currentTimeMillis > lastTime) {
                    MonotonicClock.lastTime = currentTimeMillis
                } else {
                    currentTimeMillis = 1L + lastTime
                    MonotonicClock.lastTime = currentTimeMillis
                }
                // 24*60*60*1000 is 86,400,000 ms; a document created 23 hours ago is logged, one
                // created 25 hours ago is not.
                if (currentTimeMillis - document.createTime < 24 * 60 * 60 * 1000) {
                    val prefix = if (document.newUser == 1) "new_" else "old_"
                    // A non-empty sourceTag or scanCreate 1 logs an event that ends in the tag, or
                    // in the document type when there is no tag. For example, newUser 1 with tag
                    // "preview" gives new_share_scan_preview.
                    if (document.scanCreate == 1 || sourceTag.isNotEmpty()) {
                        val suffix = if (sourceTag.isNotEmpty()) sourceTag else document.documentType
                        AnalyticsTracker.logAction("rate_export", "${prefix}share_scan_$suffix")
                    } else {
                        DispatchHandler.logConcat(
                            "old_share_",
                            document.documentType,
                            "log",
                            "rate_export"
                        )
                    }
                }
            }

            val fileDataRepo = FileDataRepo.instanceProvider.getInstance(activity)
            // The flag is set in memory whatever the logging outcome. It is saved only if the
            // repository already holds this documentId, and the save runs on GlobalScope, so it is
            // not cancelled with the screen.
            document.shared = 1
            fileDataRepo.findAiDocumentById(document.documentId)?.let { existingDocument ->
                GlobalScope.launch(
                    Dispatchers.IO,
                    block = UpdateAiDocumentSharedTagContinuation(
                        existingDocument,
                        document,
                        fileDataRepo
                    )
                )
            }
        }
    }

    /**
     * When isSelectLimitPass is true for the non-example page count, shows a SheetFragment holding
     * the files and the continuation b, and keeps it in limitDialog; otherwise calls b at once.
     */
    internal fun showShareLimitDialog(
        w0: List<AiFile>,
        b: () -> Any?
    ) {
        // This log line calls isSelectLimitPass as well, so it also moves MonotonicClock.lastTime
        // forward before the real check below.
        Logger2.log("testShare select mayShowShareLimitDialog isLinit:${isSelectLimitPass(countSelected(w0,false))} ${countSelected(w0,false)}")
        if (isSelectLimitPass(countSelected(w0, false))) {
            SheetFragment().apply {
                aiFileList = w0
                listener = b
                limitDialog = this
                show(this@SharePDFHelper.activity.supportFragmentManager)
            }
            AnalyticsTracker.logAction("sub_sharelimit", "sharelimit_show")
        } else {
            b()
        }
    }

    /**
     * Same branch as the end of startShare: the stored step runs directly, or the limit check runs
     * first with a RunnableInvoker continuation.
     */
    internal fun runShareAfterLimit(aiFileList: ArrayList<AiFile>) {
        if (RemoteConfig.companion.getInstance().canShowSubscription(activity)) {
            pendingAction?.run()
        } else {
            showShareLimitDialog(aiFileList, RunnableInvoker(this, 0))
        }
    }

    /**
     * A single-entry map becomes the single-document selection; more entries become documentList,
     * with the files pooled in the map's iteration order.
     */
    fun saveMultiToGallery(
        fileMap: HashMap<AiDocument, List<AiFile>>,
        totalCount: Int,
        callback: ProgressTracker?
    ) {
        resetState()

        val aiFileList = ArrayList<AiFile>()

        if (fileMap.size == 1) {
            fileMap.entries.forEach {
                currentDocument = it.key
                currentDocuments = it.value
                aiFileList.addAll(it.value)
            }
        } else {
            val documents = ArrayList<AiDocument>()
            for (entry in fileMap.entries) {
                documents.add(entry.key)
                aiFileList.addAll(entry.value)
            }
            documentList = documents
        }
        markShared()

        // Building this Runnable starts nothing; when run, it saves in the screen's scope on the
        // IO dispatcher and posts progress on the main dispatcher.
        pendingAction = Runnable {
            activity.launch(Dispatchers.IO) {
                var currentIndex = 0
                activity.launch(Dispatchers.Main) {
                    callback?.postDelayedAction(totalCount)
                }

                fileMap.entries.forEach { entry ->
                    entry.value.forEach { aiFile ->
                        currentIndex++
                        val shownIndex = currentIndex
                        activity.launch(Dispatchers.Main) {
                            callback?.notifySecondSheetOffset(shownIndex, totalCount)
                        }
                        // Each save is awaited before the next starts, so files are written one at
                        // a time.
                        withContext(Dispatchers.IO) {
                            SaveToGalleryTask(aiFile, entry.key, activity).run()
                        }
                    }
                    // Reports each document's files after all of that document's saves have
                    // finished.
                    AiDocReporter.reportAiFiles(activity, entry.key, entry.value, false)
                }
                documentList?.W()
                AiFileTracker.reportImportedFiles(activity, aiFileList, false)
                // Every saved file counts toward today's share limit, after all saves have
                // finished.
                updateShareCounter(aiFileList.size)
                activity.launch(Dispatchers.Main) {
                    callback?.dismissAfterDelay()
                    val toastView =
                        LayoutInflater.from(activity).inflate(R.layout.layout_pdf_file_toast, null)
                    toastView.findViewById<TextView>(R.id.tv_content)
                        .setText(activity.resources.getString(R.string.af_save_to_gallery_ok_notice))
                    val toast = Toast(activity)
                    toast.setView(toastView)
                    toast.setDuration(Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.TOP, 0, getToastYOffset(activity))
                    toast.show()
                }
            }
        }

        // The save starts only through the continuation handed to the limit check; this method
        // never runs pendingAction directly.
        showShareLimitDialog(aiFileList, RunnableInvokerAlt(this, 0))

    }

}
