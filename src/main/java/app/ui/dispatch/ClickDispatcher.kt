/*
 * Routes clicks from many screens through one View.OnClickListener. Each instance holds a target
 * object and an integer action code, and onClick casts the target to the type that code expects
 * and then calls into it. The person who builds the dispatcher must pair the code with the right
 * target type, because a mismatched pair throws ClassCastException on the first click. Many
 * branches only log an analytics event, close a dialog or hand the click to a listener, while a
 * few do real work inline, such as validation, font stepping, a free-space check or a redo.
 */
package app.ui.dispatch

import android.app.Dialog
import android.content.Intent
import android.os.StatFs
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.ai.dialog.NewScanDialog
import app.ai.dialog.RenameAiFolderDialog
import app.ai.dialog.SortDialog
import app.analytics.AnalyticsTracker
import app.analytics2.UsageTracker
import app.bridge2.ErrorLogger
import app.crop.CropPagerAdapter
import app.dialog.CaptureDialog
import app.dialog.SortGuideDialog
import app.dialog3.NoticeDialog
import app.dialog8.GalleryPromptDialog
import app.enums.CaptureType
import app.enums.SortField
import app.fileutil.FileUtil
import app.home.AiFolderAdapter
import app.move.CreateFolderInputListener
import app.search.SearchFragment
import app.sheet.AdjustAskDialog
import app.sheet.BottomSheetDialogs
import app.sheet.ErrorDialog
import app.signature.ui.CompressAction
import app.storage.StorageInfoSheet
import app.tasks3.WatermarkDialog
import app.update.UpdateDialog
import app.upgrade.ConfigHolder
import com.my.target.nativeads.views.PromoCardRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.zj.pdfeditor.EditHistory
import lib.zj.pdfeditor.PageView
import pdf2img.load.PdfLoadBottomSheet
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import zalrorio.scan.pdf.scanner.free.logic.filter.ModifyFilterValueView
import zalrorio.scan.pdf.scanner.free.logic.operate.CopyDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugShowOnceViewActivity
import zalrorio.scan.pdf.scanner.free.utils.logSuffix
import zalrorio.scan.pdf.scanner.free.view.ActionPopup
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView

/**
 * Click listener shared by several screens; [actionId] selects which action runs on [target].
 */
class ClickDispatcher(val target: Any, val actionId: Int) : View.OnClickListener {
    /**
     * Each click casts the target again, so nothing carries over between clicks. The clicked view
     * v is used only by the branches that need its context or pass it on.
     */
    override fun onClick(v: View) {
        when (actionId) {
            // Toggles the feedback reason dropdown. A visible panel is hidden. Otherwise the
            // keyboard is hidden and input focus cleared before the panel is shown with an entry
            // animation.
            0 -> {
                val `_this` = target as FeedbackActivity
                // When there is no panel, there is nothing to toggle, so the click is ignored.
                val mDropdownPanel = `_this`.mDropdownPanel ?: return
                if (mDropdownPanel.visibility == View.VISIBLE) {
                    `_this`.hideDropdown()
                } else {
                    val mContentInput = `_this`.mContentInput
                    if (mContentInput != null) {
                        try {
                            val imm = mContentInput.context.getSystemService("input_method") as InputMethodManager
                            if (imm.isActive) {
                                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard that
                                // was opened with SHOW_FORCED stays up.
                                imm.hideSoftInputFromWindow(mContentInput.windowToken, 2)
                            }
                        } catch (e: Exception) {
                            // A failure to hide the keyboard is only logged, and the dropdown
                            // still opens.
                            ErrorLogger.logError("salofslon", e)
                        }
                    }
                    `_this`.mContentInput?.clearFocus()
                    if (`_this`.mSubReasonList != null) {
                        `_this`.mSubReasonList!!.adapter = `_this`.mReasonSubAdapter
                    }
                    if (mDropdownPanel.visibility == View.VISIBLE) {
                        `_this`.rotateArrow(true)
                    } else {
                        mDropdownPanel.visibility = View.VISIBLE
                        `_this`.rotateArrow(true)
                        // 6dp, at least 1px
                        val offsetPx = (6.0f * `_this`.resources.displayMetrics.density + 0.5).toInt().toFloat().coerceAtLeast(1.0f)
                        // Any running animation is cancelled and the start state (transparent, 85%
                        // height, shifted up) is set right away, so the panel is already in that
                        // state when the posted runnable runs.
                        mDropdownPanel.animate().cancel()
                        mDropdownPanel.clearAnimation()
                        // With the pivot at the top, the vertical scale grows downward from the
                        // panel's top edge.
                        mDropdownPanel.pivotY = 0.0f
                        mDropdownPanel.alpha = 0.0f
                        mDropdownPanel.scaleY = 0.85f
                        mDropdownPanel.translationY = (-offsetPx)
                        // Posting defers the runnable, which receives the panel and mode 0, until
                        // after the panel that was just made visible has been through a layout
                        // pass.
                        mDropdownPanel.post(ViewAnimationRunnable(mDropdownPanel, 0))
                    }
                }
            }
            1 -> {
                val `_this` = target as DebugShowOnceViewActivity
                // Debug-screen entry that opens the gallery prompt dialog with argument 0.
                GalleryPromptDialog.Launcher.show(`_this`, 0)
            }
            2 -> {
                val `_this` = target as RenameAiFolderDialog
                // The trimmed input is what gets validated, compared and passed on. It is empty
                // text when the field or its text is missing.
                val inputText = `_this`.nameEditText?.text?.toString()?.trim()?.toString() ?: ""
                // validateFileName returns 1 for an acceptable name. Any other value is an error
                // code that getResultMessage turns into the hint text.
                val nameValidationResult = FileUtil.validateFileName(inputText)
                when {
                    nameValidationResult != 1 -> {
                        `_this`.hintLabel?.let {
                            val context = `_this`.context
                            it.text = `_this`.getResultMessage(nameValidationResult, context)
                        }
                        `_this`.hintLabel?.visibility = View.VISIBLE
                    }
                    // A name found in existingNames is rejected with the fixed code -5, and the
                    // message appears in the same hint label as validation errors.
                    `_this`.existingNames.contains(inputText) -> {
                        `_this`.hintLabel?.let {
                            val context = `_this`.context
                            it.text = `_this`.getResultMessage(-5, context)
                        }
                        `_this`.hintLabel?.visibility = View.VISIBLE
                    }
                    else -> {
                        AnalyticsTracker.logAction("rename", "rename_ok")
                        val currentFolder = `_this`.renameAiFolder
                        // Submitting the unchanged name closes the dialog without calling the
                        // listener, so no rename is reported. The rename_ok event has still been
                        // logged.
                        if (inputText == currentFolder.displayName) {
                            `_this`.dismiss()
                        } else {
                            `_this`.listener.onFolderRenamed(inputText, currentFolder)
                            `_this`.dismiss()
                        }
                    }
                }
            }
            3 -> {
                val `_this` = target as SortDialog
                // Sets modified date as the sort field and refreshes the icons to match. The
                // dialog stays open.
                `_this`.currentSelectedSortContentType = SortField.MODIFIED_DATE
                `_this`.updateSortIcons()
            }
            4 -> {
                val `_this` = target as UpdateDialog
                val versionInfo = `_this`.versionInfo
                // versionInfo is optional. When it is present, its onDismiss runs before the
                // config is read and the close event is logged.
                if (versionInfo != null) {
                    versionInfo.onDismiss()
                }

                val config = ConfigHolder.getInstance()
                config.ensureLoaded()
                val appUpdateConfig = config.data.appUpdateConfig
                val name = "update_close_" + `_this`.logSuffix()
                AnalyticsTracker.logAction("app_update", name)
                `_this`.dismiss()
            }
            5 -> {
                // The event is logged before the cast, so it is recorded even when the target is
                // not a CompressAction and the cast throws.
                AnalyticsTracker.logAction("wordedit", "wordedit_textbub_click_paste")
                (target as CompressAction).invoke()
            }
            6 -> {
                val `_this` = target as WPSTextEditManagerView
                try {
                    // isInteger tells a whole size such as 12.0 from a fractional one such as
                    // 12.5. It decides whether the next size is size + 1 or the ceiling.
                    val isInteger = `_this`.fontSize == Math.floor(`_this`.fontSize.toDouble()).toFloat()
                    // Step the font size up by one whole point, within 5..72
                    when {
                        // Any size below 5 jumps straight to 5, however small it was.
                        `_this`.fontSize < 5.0f -> {
                            val newSize = 5
                            val sizeListener = `_this`.sizeListener
                            if (sizeListener != null) {
                                // The size listener, if there is one, is told first. Then the edit
                                // config is replaced by a copy carrying the new size.
                                sizeListener.selectSize(newSize.toFloat())
                            }
                            `_this`.setWPSEditTextConfig(`_this`.config.copy(newSize.toFloat()))
                        }
                        // Worked examples: 12.0 becomes 13, 12.5 becomes 13 by ceiling, and 71.5
                        // becomes 72. At 72 or above neither branch matches and nothing changes.
                        `_this`.fontSize < 72.0f -> {
                            val newSize: Int = if (isInteger) (`_this`.fontSize + 1.0f).toInt() else Math.ceil(`_this`
                                .fontSize.toDouble()).toInt()
                            val sizeListener = `_this`.sizeListener
                            if (sizeListener != null) {
                                sizeListener.selectSize(newSize.toFloat())
                            }
                            `_this`.setWPSEditTextConfig(`_this`.config.copy(newSize.toFloat()))
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions from the listener or the config update are logged and not
                    // rethrown.
                    ErrorLogger.logError("osfplg", e)
                }
            }
            7 -> {
                val `_this` = target as CropPagerAdapter
                `_this`.owner.updatePage(true)
            }
            8 -> {
                // Discard from the capture dialog. discardCapture is launched on the main
                // dispatcher, and the rest of this branch runs right away without waiting for it.
                val dialog = target as CaptureDialog
                val callback = dialog.callback
                val activity = callback.host
                activity.launch(Dispatchers.Main) {
                    activity.discardCapture()
                }

                // Dispatchers.Main dispatches the coroutine instead of running it inline, so
                // hasPages here still sees the state from before the discard. Only normal
                // documents with pages report the event.
                if (activity.thisLogic.hasPages() && activity.shouldLogDiscard) {
                    if (activity.thisLogic.target.captureType == CaptureType.NORMAL_DOC) {
                        UsageTracker.reportDocUsage(activity, "camera_discard", "")
                    }
                }

                // shouldLogDiscard is cleared whether or not the event was sent, so later discards
                // from this activity send nothing while it stays false.
                activity.shouldLogDiscard = false
                dialog.dismiss()
            }
            9 -> {
                val `_this` = target as SortGuideDialog
                // dismissAllowingStateLoss lets the guide close even after the activity's state
                // has been saved.
                `_this`.dismissAllowingStateLoss()
                AnalyticsTracker.logAction("guide_new", "guide_ sort_click")
            }
            10 -> {
                val `_this` = target as ViewFolderActivity
                // Merging needs at least two selected items. With one or none, the click does
                // nothing.
                if (`_this`.adapter.getSelectedCount() > 1) {
                    val adapter = (`_this`.getListAdapter() as AiFolderAdapter)
                    val selectedDocs = adapter.getSelectedFolders()
                    if (selectedDocs.isNotEmpty()) {
                        // Document ids go into an ArrayList, which is Serializable, so the whole
                        // list fits in the intent as one extra under key "a".
                        val docIds = ArrayList<Long>()
                        for (doc in selectedDocs) {
                            docIds.add(doc.documentId)
                        }
                        val intent = Intent(`_this`, ToolsEditMergeSortDocActivity::class.java)
                        intent.putExtra("a", docIds)
                        // The merge-sort screen's result comes back to this activity with request
                        // code 3477.
                        `_this`.startActivityForResult(intent, 3477)
                    }
                }
            }
            11 -> {
                val `_this` = target as NoticeDialog
                // Calling cancel instead of dismiss also runs the dialog's cancel listener, if one
                // is set.
                `_this`.cancel()
            }
            12 -> {
                val `_this` = target as FilterAdjustment
                `_this`.onBackPressed()
            }
            13 -> {
                val `_this` = target as ModifyFilterValueView
                `_this`.onConfirm()
            }
            14 -> {
                // As in the paste branch, the event is logged before the cast.
                AnalyticsTracker.logAction("adjust_ask", "adjust_ask_click_all")
                val `_this` = target as AdjustAskDialog
                val filter = `_this`.filter
                if (filter != null) {
                    val filterView = filter.filterView

                    // The switch, the view's apply-all state and its listener are all set to true
                    // together, so they agree. The dialog is dismissed even when there is no
                    // filter.
                    filterView.applyAllSwitch?.isSelected = true
                    filterView.setApplyAll(true)
                    filterView.applyAllListener?.onApplyAllChanged(true, true)
                }

                `_this`.dismiss()
            }
            15 -> {
                val `_this` = target as ErrorDialog
                if (`_this`.activity is FilterActivity) {
                    // The no-network event is logged only when the dialog sits in FilterActivity.
                    // showRetry picks which id it carries.
                    val id = if (`_this`.showRetry) "id" else "doc"
                    analytics.EventLogger.logEvent("filter_nonet_default_", id, "log", "filter")
                }
                if (`_this`.listener != null) {
                    val listener = `_this`.listener
                    if (listener != null) {
                        listener.onClose()
                    }
                }
                // The close listener, if any, runs before the dialog is dismissed.
                `_this`.dismiss()
            }
            16 -> {
                val `_this` = target as BottomSheetDialogs
                `_this`.isShown = true
                // isShown is set before cancel, so it is already true when cancel runs.
                `_this`.cancel()
            }
            17 -> {
                val `_this` = target as Dialog
                // Any Dialog target works here, and it is only dismissed.
                `_this`.dismiss()
            }
            18 -> {
                val `_this` = target as WatermarkDialog
                `_this`.cancel()
            }
            19 -> {
                val `_this` = target as com.my.target.q_2
                // Takes its context from the clicked view. When b_4 and d are both null, the click
                // does nothing.
                val context = v.context
                val nativeAd = `_this`.b_4
                if (nativeAd == null) {
                    `_this`.d?.let {
                        Ea.b.d(it, null, null, null, context)
                    }
                } else if (!nativeAd.d()) {
                    nativeAd.b(context)
                }
            }
            20 -> {
                val `_this` = target as com.my.target.o0_2
                `_this`.g.b(1, v)
            }
            21 -> {
                val `_this` = target as CopyDocActivity
                // The configured minimum free space is in MB; 0 means no limit
                val enoughSpace = try {
                    // Available bytes are read for the volume that holds filesDir.
                    val availableSpace = StatFs(`_this`.filesDir.absolutePath).availableBytes
                    val remoteConfig = RemoteConfig.getInstance()
                    val minRequiredSpace = remoteConfig.getMinFreeSpaceMb(`_this`)
                    // A limit of 0 skips the check entirely.
                    if (minRequiredSpace == 0L) {
                        true
                    } else {
                        // Worked example: a limit of 200 MB needs more than 209,715,200 bytes
                        // free, and exactly that amount counts as not enough.
                        availableSpace > minRequiredSpace * 1024 * 1024
                    }
                } catch (e: Throwable) {
                    // Any failure reading the space or the config counts as enough space, so the
                    // copy goes ahead.
                    true
                }

                if (!enoughSpace) {
                    // When space is short, the storage sheet is shown and no copy starts.
                    val storageSheet = StorageInfoSheet.StorageSheetFactory.showSheet(`_this`, null)
                    storageSheet.show()
                } else {
                    `_this`.launch(Dispatchers.Main) {
                        `_this`.copySelectedDocs()
                    }
                }
            }
            22 -> {
                val `_this` = target as MoveDocActivity
                val folderStack = `_this`.folderStack
                // The new-folder dialog gets the folder at the top of folderStack as its parent.
                // With an empty stack the click is ignored.
                if (!folderStack.isEmpty()) {
                    val parentFolder = folderStack.peek()!!
                    val listener = CreateFolderInputListener(`_this`, parentFolder)
                    val dialog = NewScanDialog.create(`_this`, parentFolder, listener)
                    dialog.show()
                }
            }
            23 -> {
                val `_this` = target as SearchActivity
                `_this`.finish()
            }
            24 -> {
                val `_this` = target as SearchFragment
                val docSource = `_this`.docSource
                if (docSource != null) {
                    `_this`.getViewModel()
                    // A search runs only when the source has at least one item. An empty source
                    // shows the empty icon and view instead, and a missing source does nothing.
                    if (docSource.getItems().size >= 1) {
                        `_this`.getViewModel()
                        val query = `_this`.searchInput?.text.toString()
                        `_this`.performSearch(query, `_this`.docSource?.getItems(), `_this`.searchMode)
                    } else {
                        `_this`.emptyIcon?.visibility = View.VISIBLE
                        `_this`.emptyView?.visibility = View.VISIBLE
                    }
                }
            }
            25 -> {
                val `_this` = target as ActionPopup
                val listener = `_this`.listener
                // With no listener attached, the click has no effect.
                if (listener != null) {
                    listener.onAction()
                }
            }
            26 -> {
                val `_this` = target as RenameLayoutView
                val renameConfig = `_this`.listener
                if (renameConfig != null) {
                    renameConfig.onConfirm()
                }
            }
            27 -> {
                val `_this` = target as PDFReaderActivity
                // With no reader view, the click is ignored.
                val currentReader = `_this`.readerView ?: return
                try {
                    val history = EditHistory.redoList
                    // The last entry of EditHistory.redoList is the one redone. A null or empty
                    // list leaves nothing to redo, but the reader still refreshes.
                    val lastAction = if (history != null && !history.isEmpty()) history[history.size - 1] else null
                    if (lastAction != null) {
                        // The page view is looked up by the page index stored with the action and
                        // cast to PageView before the redo.
                        val pageView = currentReader.getPageView(lastAction.pageIndex) as PageView
                        pageView.redo(lastAction.action)
                    }
                } catch (e: Throwable) {
                    // Failures are logged, and the refresh below still runs.
                    ErrorLogger.logError("redo", e)
                }
                `_this`.readerView?.refresh()
            }
            28 -> {
                val `_this` = target as PromoCardRecyclerView.a_2
                val listener = `_this`.f
                if (listener != null) {
                    listener.a(2, v)
                }
            }
            else -> {
                // Every action code not matched above lands here, so the target must be a
                // PdfLoadBottomSheet or the cast throws.
                val `_this` = target as PdfLoadBottomSheet
                `_this`.dismiss()
                `_this`.listener
            }
        }
    }

}
