package app.filter

import android.annotation.SuppressLint
import android.view.View
import app.dialog.SimpleConfirmDialog
import app.ai.AiDocumentStore
import app.ai.AppConfig
import app.enums.DocumentType
import filecache.createFilterCacheKey
import debug.DebugLog
import app.removebg.listeners.TypedValue2 as ChangePayload
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import app.ai.filter.CropCache

/**
 * Deletes the current page and refreshes the pager. For a single page or a two-page ID card, it
 * clears the document and closes the screen instead.
 */
class FilterDeleteCallback(private val activity: FilterActivity) : SimpleConfirmDialog.ActionListener {

    @SuppressLint("SetTextI18n")
    override fun onAction() {
        val file = activity.currentFile()
        if (file != null) {
            activity.filterConfig?.let { model ->
                DebugLog.log("testDelete" + " removeTaskByKey Position " + activity.currentPosition + "  " + createFilterCacheKey(file, model))
                CropCache.removeTaskByKey(createFilterCacheKey(file, model))
            }
        }
        val activity2 = activity
        val size = activity2.files.size
        val p0 = activity2.documentType

        // An ID card document keeps at least two pages; deleting one of them closes the screen instead.
        if (size > 1 && (activity2.files.size != 2 || (p0 != DocumentType.TYPE_CREATE_NEW_ID_CARD && p0 != DocumentType.TYPE_ADD_NEW_ID_CARD))) {
            activity2.currentFile()?.let { file2 ->
                AiDocumentStore.getInstance(activity2).removeFile(file2)
                val adapter = activity2.pageAdapter
                if (adapter != null) {
                    val cache = adapter.adapterData
                    // The removed page entry has its bitmap cleared.
                    val entry = cache.itemHolders.remove(file2.fullPath)
                    if (entry != null) {
                        entry.bitmapRef = null
                    }
                }
            }
            val activity2Files = activity2.files
            // The list is rebuilt from the store's current document after removeFile. If the
            // document or its file list is null, the list stays empty.
            activity2Files.clear()
            val b1 = AiDocumentStore.getInstance(activity2).currentDocument
            b1?.let { aiDocument ->
                val b2 = aiDocument.fileList
                b2?.let { activity2.files.addAll(it) }
            }
            val d3 = activity2.pageAdapter
            if (d3 != null) {
                // This notifies the position from before the adjustment below.
                d3.notifyItemRemoved(activity2.currentPosition)
            }
            // Deleting the last page moves back one. For example, deleting index 2 of 3 pages
            // leaves position 1.
            if (activity2.currentPosition >= activity2.files.size) {
                activity2.currentPosition--
            }
            val d4 = activity2.currentPosition
            if (d4 < activity2.files.size) {
                val d5 = activity2.pageAdapter
                if (d5 != null) {
                    // Rebinds from the current position to the end with payload 114. For example,
                    // position 1 with 4 files refreshes 3 items.
                    d5.notifyItemRangeChanged(activity2.currentPosition, activity2.files.size - activity2.currentPosition, ChangePayload(114, null))
                }
            }
            activity2.pagerView?.post(FilterPostAction(activity2, 1))
            if (activity2.files.size == 1) {
                val view2 = activity2.pageNumberView
                view2?.visibility = View.GONE
                activity2.pageSwitchView?.visibility = View.GONE
                activity2.hasMultiplePages = false
            }
            // Previous is disabled on the first page and Next on the last. ID card documents skip
            // this.
            if (activity2.files.size >= 1 &&
                activity2.documentType != DocumentType.TYPE_CREATE_NEW_ID_CARD &&
                activity2.documentType != DocumentType.TYPE_ADD_NEW_ID_CARD) {
                val d1 = activity2.currentPosition
                if (d1 == 0) {
                    activity2.pageNavigator?.disablePrevious()
                } else {
                    activity2.pageNavigator?.enablePrevious()
                }
                val d2 = activity2.currentPosition
                val size2 = activity2.files.size - 1
                if (d2 == size2) {
                    activity2.pageNavigator?.disableNext()
                } else {
                    activity2.pageNavigator?.enableNext()
                }
            }
            if (activity2.files.size == 1) {
                val animPlayerController3 = activity2.pageNavigator
                animPlayerController3?.hidePageText()
            } else {
                // The page text is one-based: position 1 of 3 shows "2/3".
                val e = activity2.currentPosition + 1
                val f = "$e/${activity2.files.size}"
                val animPlayerController4 = activity2.pageNavigator
                animPlayerController4?.setPageText(f)
            }
            activity2.pageObserver.onChanged()
            AppConfig.getInstance().documentChanged = true
            return
        }
        AiDocumentStore.getInstance(activity2).clearDocument(activity2)
        // documentType must be non-null here, or !! throws.
        if (activity2.intent.getBooleanExtra("e", false)) {
            CameraActivityLogic.Launcher.startCapture(
                activity2,
                activity2.intent.getLongExtra("b", 0L),
                activity2.documentType!!,
                false
            )
        }
        AppConfig.getInstance().documentChanged = false
        activity2.setResult(8255)
        activity2.finish()
    }
}
