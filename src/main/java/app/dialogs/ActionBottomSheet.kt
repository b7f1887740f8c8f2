/*
 * Presents actions for one file in a bottom sheet and routes each tapped row to a method of the
 * supplied Actions, closing the sheet afterwards. bindViews looks up rows by id and shows or hides
 * them by file type and by two flags that AppSettings caches after one read from PrefsManager. It
 * then wires the clicks, some through ClickActionHandler and SwitchActionHandler. On attach a
 * LoadingAnimationController is given the share, delete and rename rows and registered; on detach
 * it and its listener are removed from DynamicLoadRegistry.
 */
package app.dialogs

import android.view.View

import androidx.core.view.isVisible

import app.base2.BaseAppActivity
import app.compat.clickWithDebounce
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.dratetro.DynamicLoadRegistry
import app.dratetro.LoadingAnimationController
import files.media.MediaFileModel

import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.isLimitedMode
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView

/**
 * Bottom sheet of actions for one file. Conversion, compress and clone entries show only for PDFs.
 * The open-with group (Word to PDF) shows only for Word files.
 */
class ActionBottomSheet(
    val activity: BaseAppActivity,
    val options: MediaFileModel,
    val actions: Actions,
) : BaseAppBottomSheetDialog(activity, R.style.ActionBottomSheetTheme) {

    /**
     * Kept as fields, not locals, so onAttachedToWindow can pass them to the controller; each is
     * null until bindViews has run, or if the layout lacks the id.
     */
    var shareRow: View? = null
    var deleteRow: View? = null
    var renameRow: View? = null
    /**
     * Replaced on every attach and held so onDetachedFromWindow can remove the same controller
     * from DynamicLoadRegistry; null before the first attach.
     */
    var mediaTracker: LoadingAnimationController? = null
    val listener: Actions get() = actions

    /** The sheet's single action: it confirms the sheet's notice. */
    val itemHandler: app.dialog.SimpleConfirmDialog.ActionListener = object : app.dialog.SimpleConfirmDialog.ActionListener {
        // Forwards to onConfirm, whose default body in Actions is empty, so an implementer that
        // doesn't override it makes confirming do nothing.
        override fun onAction() = actions.onConfirm()
    }

    override fun getLayoutResId(): Int {
        return R.layout.bottomsheet_file_actions1
    }

    override fun onPrepareViews() {
    }

    /** Sets the sheet up before it is shown, so its callers can prepare it ahead of [show]. */
    fun prepare() = setup()

    /**
     * Every lookup uses safe calls, so a layout missing an id just skips that row.
     * convertToImagesBtn must get its visibility before removeRow is decided, because that branch
     * reads it.
     */
    override fun bindViews() {

        val convertToWordBtn = findViewById<View>(R.id.convertToWordBtn)
        convertToWordBtn?.isVisible = options.isPdf()
        val convertToExcelBtn = findViewById<View>(R.id.convertToExcelBtn)
        convertToExcelBtn?.isVisible = options.isPdf()
        val convertToImagesBtn = findViewById<View>(R.id.convertToImagesBtn)
        convertToImagesBtn?.isVisible = options.isPdf()


        shareRow = findViewById<View>(R.id.shareRow)
        deleteRow = findViewById<View>(R.id.deleteRow)
        renameRow = findViewById<View>(R.id.renameRow)

        val cloneBtn = findViewById<View>(R.id.cloneBtn)
        cloneBtn?.isVisible = options.isPdf()
        val openWithBtn = findViewById<View>(R.id.openWithBtn)
        openWithBtn?.isVisible = options.isWord()

        val detailsBtn = findViewById<View>(R.id.detailsBtn)
        // ClickActionHandler with id 0 only dismisses; no Actions method is called. The 600 ms
        // debounce, used on the rows here, drops repeated taps.
        detailsBtn?.clickWithDebounce(600L, ClickActionHandler(this, 0))
        val renameView = findViewById<RenameLayoutView>(R.id.renameFileNameView)
        renameView?.setMaxLines(2)
        renameView?.setFileName(options.fileName)
        // Reports the click with isPageName false, then closes the sheet.
        renameView?.setRenameClickListener {
            actions.onEditNameViewClick(false)
            dismiss()
        }
        val deleteItem = findViewById<View>(R.id.deleteItem)
        // Id 0 renames the file (the actions' setShareVisible) and dismisses. Nothing is persisted.
        deleteItem?.clickWithDebounce(600L, SwitchActionHandler(this, 0))
        val moveRow = findViewById<View>(R.id.moveRow)
        moveRow?.clickWithDebounce(600L) {
            actions.onMove()
            dismiss()
        }
        val shareItem = findViewById<View>(R.id.shareItem)
        shareItem?.clickWithDebounce(600L) {
            actions.onShare()
            dismiss()
        }
        val copyPathRow = findViewById<View>(R.id.copyPathRow)
        // Reports through onDismiss before closing; cloneRow below makes the same call.
        copyPathRow?.clickWithDebounce(600L) {
            actions.onDismiss()
            dismiss()
        }
        val cloneRow = findViewById<View>(R.id.cloneRow)
        cloneRow?.clickWithDebounce(600L) {
            actions.onDismiss()
            dismiss()
        }
        val renameItem = findViewById<View>(R.id.renameItem)
        // Id 1 runs Word to PDF (the actions' onRename), then dismisses.
        renameItem?.clickWithDebounce(600L, ClickActionHandler(this, 1))
        val deleteFileRow = findViewById<View>(R.id.deleteFileRow)
        deleteFileRow?.clickWithDebounce(600L) {
            actions.onDelete()
            dismiss()
        }

        // in limited mode or once the flag is set, the row is only shown while debug checks are enabled
        val mediaRow = findViewById<View>(R.id.mediaRow)
        if (mediaRow != null) {
            // In limited mode the || short-circuits and AppSettings is not read. Otherwise the
            // cached mediaRowFlag is used; only while it is null is it loaded from PrefsManager
            // with false as default, and later calls reuse that cache.
            val isMediaFlagEnabled = activity.isLimitedMode() || AppSettings.getInstance(activity).let { appSettings ->
                if (appSettings.mediaRowFlag == null) {
                    appSettings.mediaRowFlag =
                        PrefsManager.getInstance(appSettings.context).getBoolean("pb_imptigs", false)
                }
                appSettings.mediaRowFlag!!
            }
            // Example: not limited, flag false and a PDF file gives VISIBLE; the same with a Word
            // file gives GONE; limited mode with debug checks off gives GONE for any file.
            if (isMediaFlagEnabled && !DebugChecks.getInstance(activity).isEnabled()) {
                mediaRow.visibility = View.GONE
            } else {
                if (options.isPdf()) {
                    mediaRow.visibility = View.VISIBLE
                } else {
                    mediaRow.visibility = View.GONE
                }

            }
        }

        val removeRow = findViewById<View>(R.id.removeRow)
        if (removeRow != null) {
            // Same cached-flag pattern as the media row, but on removeRowFlag, which
            // SwitchActionHandler sets to true in both the cache and the preferences.
            val enabled = activity.isLimitedMode() || AppSettings.getInstance(activity).let { appSettings ->
                if (appSettings.removeRowFlag == null) {
                    appSettings.removeRowFlag =
                        PrefsManager.getInstance(appSettings.context).getBoolean("pb_imptms", false)
                }
                appSettings.removeRowFlag!!
            }
            if (enabled && !DebugChecks.getInstance(activity).isEnabled()) {
                removeRow.visibility = View.GONE
            } else if (convertToImagesBtn != null && convertToImagesBtn.isVisible) {
                removeRow.visibility = View.VISIBLE

            } else {
                removeRow.visibility = View.GONE

            }
        }


    }


    /**
     * A new controller is built on each attach, given whatever the three row fields hold at that
     * moment, then registered.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val baseActivity = activity as? BaseAppActivity
        mediaTracker = baseActivity?.let { LoadingAnimationController(it) }?.apply {
            overlayView = shareRow
            secondaryView = deleteRow
            primaryView = renameRow
            register()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters both the controller and its listener; mediaTracker still points at it until
        // the next attach replaces it.
        mediaTracker?.let {
            DynamicLoadRegistry.listeners.remove(it.listener)
            DynamicLoadRegistry.controllers.remove(it)
        }
    }

    /**
     * Only onConfirm and notifyChanged have default bodies. This sheet and its handlers call
     * onShare, onDelete, onMove, onDismiss, onRename, setShareVisible, setDeleteVisible,
     * onEditNameViewClick and onConfirm.
     */
    interface Actions {
        fun onShare()
        fun onDelete()
        fun onRename()
        fun onMove()
        fun onDismiss()
        fun setShareVisible(visible: Boolean)
        fun setDeleteVisible(visible: Boolean)
        fun onEditNameViewClick(isPageName: Boolean)
        fun onDeleteViewClick()
        fun onPDFMergeClick()

        /** The sheet's notice was confirmed. */
        fun onConfirm() {}

        /** A setting of the sheet changed; the list may refresh. */
        fun notifyChanged() {}
    }
}
