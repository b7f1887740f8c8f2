/*
 * Runs when the user confirms deleting the current page in the filter screen. It first drops the
 * page's queued crop task from CropCache. Then either it removes the page from the stored document
 * and rebuilds the activity's file list, adapter, position and navigation controls, or it clears
 * the whole document and closes the screen with a result. The page list is reloaded from
 * AiDocumentStore's current document rather than edited in place, so after removal the store
 * decides which pages remain.
 */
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

class FilterDeleteCallback(private val activity: FilterActivity) : SimpleConfirmDialog.ActionListener {

    @SuppressLint("SetTextI18n")
    override fun onAction() {
        val file = activity.currentFile()
        if (file != null) {
            // The cache key depends on both the file and the filter config, so without a config no
            // task is removed.
            activity.filterConfig?.let { model ->
                DebugLog.log("testDelete" + " removeTaskByKey Position " + activity.currentPosition + "  " + createFilterCacheKey(file, model))
                CropCache.removeTaskByKey(createFilterCacheKey(file, model))
            }
        }
        val size = activity.files.size
        val documentType = activity.documentType

        // An ID card document keeps at least two pages; deleting one of them closes the screen instead.
        if (size > 1 && (activity.files.size != 2 || (documentType != DocumentType.TYPE_CREATE_NEW_ID_CARD && documentType != DocumentType.TYPE_ADD_NEW_ID_CARD))) {
            activity.currentFile()?.let { current ->
                AiDocumentStore.getInstance(activity).removeFile(current)
                val adapter = activity.pageAdapter
                if (adapter != null) {
                    val cache = adapter.adapterData
                    // The removed page entry has its bitmap cleared.
                    val entry = cache.itemHolders.remove(current.fullPath)
                    if (entry != null) {
                        entry.bitmapRef = null
                    }
                }
            }
            // The list is rebuilt from the store after removeFile; if the current document or its
            // fileList is null, files stays empty.
            activity.files.clear()
            val document = AiDocumentStore.getInstance(activity).currentDocument
            document?.let { aiDocument ->
                aiDocument.fileList?.let { activity.files.addAll(it) }
            }
            val adapter = activity.pageAdapter
            if (adapter != null) {
                // The removal is notified at the old position, before that position is adjusted
                // below, because that is the index the deleted page held.
                adapter.notifyItemRemoved(activity.currentPosition)
            }
            // Deleting the last page leaves currentPosition past the end. For example, deleting
            // index 2 of three pages leaves two files, so the position moves back to 1.
            if (activity.currentPosition >= activity.files.size) {
                activity.currentPosition--
            }
            if (activity.currentPosition < activity.files.size) {
                val pageAdapter = activity.pageAdapter
                if (pageAdapter != null) {
                    // Every page from the current position to the end has shifted down by one, so
                    // the whole range is rebound with a ChangePayload of 114.
                    pageAdapter.notifyItemRangeChanged(activity.currentPosition, activity.files.size - activity.currentPosition, ChangePayload(114, null))
                }
            }
            // Posting defers FilterPostAction to a later pass of the main looper, after this
            // method and its adapter notifications have finished.
            activity.pagerView?.post(FilterPostAction(activity, 1))
            if (activity.files.size == 1) {
                activity.pageNumberView?.visibility = View.GONE
                activity.pageSwitchView?.visibility = View.GONE
                activity.hasMultiplePages = false
            }
            // ID card documents skip the previous/next button updates entirely.
            if (activity.files.size >= 1 &&
                activity.documentType != DocumentType.TYPE_CREATE_NEW_ID_CARD &&
                activity.documentType != DocumentType.TYPE_ADD_NEW_ID_CARD) {
                if (activity.currentPosition == 0) {
                    activity.pageNavigator?.disablePrevious()
                } else {
                    activity.pageNavigator?.enablePrevious()
                }
                val lastIndex = activity.files.size - 1
                if (activity.currentPosition == lastIndex) {
                    activity.pageNavigator?.disableNext()
                } else {
                    activity.pageNavigator?.enableNext()
                }
            }
            if (activity.files.size == 1) {
                activity.pageNavigator?.hidePageText()
            } else {
                val pageNumber = activity.currentPosition + 1
                // Example: position 0 with three files shows "1/3".
                val pageText = "$pageNumber/${activity.files.size}"
                activity.pageNavigator?.setPageText(pageText)
            }
            activity.pageObserver.onChanged()
            AppConfig.getInstance().documentChanged = true
            return
        }
        AiDocumentStore.getInstance(activity).clearDocument(activity)
        if (activity.intent.getBooleanExtra("e", false)) {
            CameraActivityLogic.Launcher.startCapture(
                activity,
                activity.intent.getLongExtra("b", 0L),
                activity.documentType!!,
                false
            )
        }
        // On this path documentChanged is reset to false, while the removal path above sets it to
        // true.
        AppConfig.getInstance().documentChanged = false
        // The screen always finishes here with result code 8255, whether or not capture was
        // restarted above.
        activity.setResult(8255)
        activity.finish()
    }
}
