/*
 * Handles the actions picked from a bottom sheet for one file in the PDF files list, all acting on
 * the single fileItem given at construction. Rename and delete open a further dialog, do the file
 * work on the IO dispatcher, then switch to Main to update the shared FileSelectionManager
 * selection and log the result. The other actions log analytics events and hand the file to a
 * fragment method, some first through a subscription page whose result is caught by setting the
 * activity's resultCallback before launching resultLauncher. Several methods need
 * getBaseActivity() to be non-null, while others use the constructor activity directly.
 */
package app.files.adapter

import android.content.Intent
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.compat.FeatureTracker
import app.dialogs.ActionBottomSheet
import app.dialogs.ConfirmSheet
import app.dialogs.FileSearchHost
import app.dratetro.DynamicLoadRegistry
import filetype.getFileTypeName
import files.media.MediaFileModel
import files.scan.FileOperations
import files.scan.FileSelectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.util.checkAllPdfsValid
import zalrorio.scan.pdf.scanner.free.utils.showError
import zalrorio.scan.pdf.scanner.free.utils.showWarning

/**
 * Each callback works on the same fileItem; the fragment supplies the file list, selection mode
 * and feature entry points.
 */
internal class FileItemMenuListener(
    private val fileItem: MediaFileModel,
    val fragment: PDFFilesFragment,
    private val activity: BaseAppActivity
) : ActionBottomSheet.Actions {

    /**
     * Opens the FileSearchHost dialog for the file. isPageName only changes the analytics label
     * ("pagename" or "rename"), and that event is logged right after show(), before any rename
     * happens.
     */
    override fun onEditNameViewClick(isPageName: Boolean) {
        FileSearchHost.create(activity, fileItem, object : FileSearchHost.Listener {
            override fun onRenameAiDocument(fileName: String) {
                activity.launch(Dispatchers.IO) {
                    // The position is taken before renaming so it can be compared with the renamed
                    // item's position; for example, 3 before and 0 after scrolls to 0, while 3 and
                    // 3 does not scroll.
                    val indexOf: Int = fragment.getFiles().indexOf(fileItem)
                    FileSelectionManager.get()
                    val renamed: MediaFileModel? =
                        FileOperations.renameFile(activity, fileItem, fileName)
                    launch(Dispatchers.Main) {
                        // A null result is reported with the missing-scan tip and stops here, so
                        // neither the selection nor analytics is touched.
                        if (renamed == null) {
                            activity.showError(activity.getString(R.string.scan_not_exist_scan_tip))
                            return@launch
                        }

                        // Keep the file selected while in selection mode
                        if (fragment.selectionMode) {
                            // The model returned by renameFile is added, not the old fileItem, so
                            // the selection holds the renamed entry.
                            FileSelectionManager.get().getSelectedFiles().add(renamed)
                        }
                        // Runs after every successful rename, in or out of selection mode, using
                        // the positions currently selected.
                        FileOperations.processSelectedFiles(
                            FileSelectionManager.get(), activity,
                            FileSelectionManager.get().selectedPositions()
                        )

                        val s: String =
                            "files_item_more_rename_ok_" + getFileTypeName(fileItem)
                        AnalyticsTracker.logAction("files_home", s)

                        // After rename completes
                        delay(500)

                        // indexOf gives -1 when the renamed item is not in the list, and the range
                        // check below then skips scrolling.
                        val newIndexOf: Int = fragment.getFiles().indexOf(renamed)

                        if (indexOf != newIndexOf && newIndexOf >= 0 && newIndexOf < fragment.getFiles().size) {
                            // Posting to listRCV delays the scroll until the view handles its
                            // queued work.
                            fragment.listRCV.post { fragment.scrollToPosition(newIndexOf) }
                        }
                    }
                }
            }
        }).show()
        AnalyticsTracker.logAction(
            "files_home",
            "files_item_more_" + (if (isPageName) "pagename" else "rename") + "_" + getFileTypeName(
                fileItem
            )
        )
    }

    /**
     * Nothing is deleted until the user confirms; the entry event is logged once the sheet is
     * shown.
     */
    override fun onDeleteViewClick() {
        val confirmSheet =
            ConfirmSheet.create(
                activity,
                object : ConfirmSheet.ConfirmListener {
                    override fun onConfirm() {
                        activity.launch(Dispatchers.IO) {
                            FileSelectionManager.get()
                            // The check runs on IO with a one-item list; false shows the same
                            // missing-scan tip used by rename.
                            val canDelete =
                                FileOperations.canDeleteFiles(
                                    activity, arrayListOf(fileItem)
                                )
                            launch(Dispatchers.Main) {
                                if (!canDelete) {
                                    activity.showError(activity.getString(R.string.scan_not_exist_scan_tip))
                                    return@launch
                                }

                                // Keep the file selected while in selection mode
                                if (fragment.selectionMode) {
                                    // Unlike rename, the original fileItem is added to the
                                    // selection.
                                    FileSelectionManager.get().getSelectedFiles().add(fileItem)
                                }
                                FileOperations.processSelectedFiles(
                                    FileSelectionManager.get(), activity,
                                    FileSelectionManager.get().selectedPositions()
                                )

                                val s: String =
                                    "files_item_more_delete_ok_" + getFileTypeName(fileItem)
                                AnalyticsTracker.logAction("files_home", s)
                            }
                        }
                    }
                }
            )
        confirmSheet.show()
        // Stored on the fragment after show(), which replaces any sheet stored there before.
        fragment.confirmSheet = confirmSheet
        AnalyticsTracker.logAction(
            "files_home",
            "files_item_more_delete_" + getFileTypeName(
                fileItem
            )
        )
    }

    /** The sheet's share row: the file goes to the share sheet. */
    override fun onShare() {
        fragment.shareFile(fileItem)
    }

    /** The sheet's delete row: the same confirmation as the delete entry. */
    override fun onDelete() {
        onDeleteViewClick()
    }

    /** The sheet's rename row (SwitchActionHandler 0): the file's name, not a page name. */
    override fun setShareVisible(visible: Boolean) = onEditNameViewClick(visible)

    /**
     * If getBaseActivity() returns null, nothing happens, not even analytics.
     */
    override fun onPDFMergeClick() {
        // Entry Click Merge
        val pdfFileFragment: PDFFilesFragment = fragment
        val baseActivity: BaseAppActivity? = pdfFileFragment.getBaseActivity()
        if (baseActivity != null) {
            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_merge")
            AnalyticsTracker.logAction("files_home", "pdf_more_merge_click")
            AnalyticsTracker.logAction("merge", "merge_click_from_pdfmore")
            FeatureTracker.logFeature(baseActivity, "merge")

            val fileItem = this.fileItem
            // When pwdStatus is -2, only the toast_protected_merge_tips warning is shown and no
            // check or merge starts.
            if (fileItem.pwdStatus == -2) {
                baseActivity.showWarning(baseActivity.getString(R.string.toast_protected_merge_tips))
            } else baseActivity.launch(Dispatchers.IO) {
                // The merge activity opens with this single file only when checkAllPdfsValid
                // returns true; otherwise this method does nothing more.
                if (baseActivity.checkAllPdfsValid(
                        arrayListOf(fileItem), null
                    )
                ) {
                    ToolsMergeFilesActivity.start(
                        pdfFileFragment.requireContext(),
                        false,
                        ToolsMergeFilesActivity.Type.PDF,
                        files = arrayListOf(fileItem)
                    )
                }
            }
        }
    }

    /**
     * Starts the word-to-PDF flow: after two log events it either goes through the subscription
     * page or converts directly, depending on DynamicLoadRegistry.isAvailable.
     */
    override fun onRename() {
        val pdfFileFragment: PDFFilesFragment = fragment
        val baseActivity: BaseAppActivity? = pdfFileFragment.getBaseActivity()
        if (baseActivity != null) {
            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_word2pdf")
            AnalyticsTracker.logAction(
                "files_home",
                "word_more_word2pdf_click"
            )
            val isAvailable = DynamicLoadRegistry.isAvailable(baseActivity)
            val file = fileItem

            if (isAvailable) {
                // Kept as a lambda so the result callback can call startWord2Pdf later; the direct
                // branch uses convertWordToPdf instead.
                val openWord2Pdf = { pdfFileFragment.startWord2Pdf(baseActivity, file) }
                // Shows the subscription page and continues once it returns a result
                val intent: Intent = SubscribeBaseActivity.createIntent(baseActivity, 12, "word2pdf")
                // Set before launching so it is in place when the result arrives; the callback
                // ignores what it is given, and a later assignment to this one activity field
                // replaces it.
                baseActivity.resultCallback = BaseAppActivity.ActivityResultCallback { openWord2Pdf() }
                baseActivity.resultLauncher.launch(intent)
            } else {
                baseActivity.launch {
                    pdfFileFragment.convertWordToPdf(baseActivity, file)
                }
            }
        }
    }

    /**
     * Starts compression using the constructor activity, so there is no null check;
     * files_item_more_compress is logged after either branch.
     */
    override fun onMove() {
        val baseActivity: BaseAppActivity = activity

        FeatureTracker.logFeature(baseActivity, "compress")
        AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_compress")

        // When shouldShowFeedback is true, compression waits for the subscription page result and
        // then calls startCompress; otherwise compressPdf runs at once.
        if (CompressUtil.shouldShowFeedback(baseActivity)) {
            val openCompress = { fragment.startCompress(baseActivity, fileItem) }
            // Shows the subscription page and continues once it returns a result
            val intent: Intent = SubscribeBaseActivity.createIntent(baseActivity, 102, "compress")
            baseActivity.resultCallback = BaseAppActivity.ActivityResultCallback { openCompress() }
            baseActivity.resultLauncher.launch(intent)
        } else {
            baseActivity.launch {
                fragment.compressPdf(baseActivity, fileItem)
            }
        }
        AnalyticsTracker.logAction("files_home", "files_item_more_compress")
    }

    /**
     * logEntryOnly true logs pdf_more_dratetro_click and feature_entry_click_dratetro and converts
     * nothing; false logs only the first event and starts convertPdfToWord.
     */
    override fun setDeleteVisible(logEntryOnly: Boolean) {
        AnalyticsTracker.logAction(
            "files_home",
            "pdf_more_dratetro_click"
        )
        if (logEntryOnly) AnalyticsTracker.logAction(
            "corefeature_use",
            "feature_entry_click_dratetro"
        )
        else {
            activity.launch {
                fragment.convertPdfToWord(activity, fileItem)
            }
        }
    }

    /**
     * The pdf2img event is logged even when getBaseActivity() is null; convertPdfToImage runs only
     * when it is not null.
     */
    override fun onDismiss() {
        val pdfFileFragment: PDFFilesFragment = fragment
        AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_pdf2img")

        val baseActivity: BaseAppActivity? = pdfFileFragment.getBaseActivity()
        if (baseActivity != null) {
            baseActivity.launch {
                pdfFileFragment.convertPdfToImage(baseActivity, fileItem)
            }
        }
    }
}
