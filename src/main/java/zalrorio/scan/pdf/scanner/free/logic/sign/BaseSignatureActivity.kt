/*
 * Places signature images over a page and keeps an undo/redo history of their changes. A chosen
 * signature is either a saved picture, loaded off the main thread, or a drawn path. It is wrapped
 * in a SignatureImageViewGroup scaled to fit the screen, added to signContainer, and its gestures
 * are wired to selection, the bottom edit sheet and removal. Each recorded change pushes the view
 * onto undoStack and empties redoStack, and undo and redo move views between the two stacks. Every
 * stack change posts a StackUpdateRunnable to the main thread. Subclasses supply the container,
 * option sheet, scales and the per-view translation read by getTransformSize.
 */
package zalrorio.scan.pdf.scanner.free.logic.sign

import analytics.AnalyticsTracker
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.appcompat.app.signature.SignatureSizeExt
import androidx.appcompat.app.signature.db.SignatureDatabase
import anim.StackUpdateRunnable
import app.pack.MonotonicClock
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.compat.AnalyticsTracker as CompatAnalyticsTracker
import compat.SignBitmapTransformation
import app.compat.ViewUtils
import app.enums.SignColor
import extract.adjustMaskThickness
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ItemMenu
import zalrorio.scan.pdf.scanner.free.logic.signature.BottomSignOptionViewGroup
import androidx.lifecycle.lifecycleScope
import app.share.BaseSubscriptionFragment
import signature.SignaturePathInfo
import signature.SignatureViewListener
import signature.SizeInfo
import app.signdialog.SignDialog
import logic.sign.ui.SignOptionPopup
import logic.sign.ui.ViewActionRunnable
import app.task.DispatchTask
import app.signature.ui.SignatureCallbacks
import runnable.ExecuteRunnable
import app.bridge2.logError
import util.toColorInt
import java.io.File
import java.util.Stack

abstract class BaseSignatureActivity : BaseSubscriptionFragment(), SignatureViewListener,
    SignatureCallbacks {

    abstract val signatureManager: SignatureManagerView
    abstract val signContainer: ViewGroup?
    abstract val undoButton: View?
    abstract val redoButton: View?
    abstract val previewView: View?
    abstract val bottomOptions: BottomSignOptionViewGroup
    /**
     * Called from a tapped unselected signature with isFull true only when the bottom sheet is
     * expanded.
     */
    protected abstract fun applyEditState(view: SignatureImageViewGroup, isFull: Boolean)
    /**
     * Receives the params before they are assigned to the view and before the view is added to
     * signContainer.
     */
    abstract fun placeSignatureView(
        view: SignatureImageViewGroup,
        params: RelativeLayout.LayoutParams
    )

    /**
     * Only ever called here with false, when a chosen signature is about to be placed or a capture
     * returns OK.
     */
    abstract fun setBusy(busy: Boolean)
    abstract fun onEditStateChanged(isEditing: Boolean)
    /**
     * A new signature's fitted scale is divided by this value, and it is copied onto the view as
     * its outerScale.
     */
    abstract val outerScale: Float
    /**
     * Passed to each SizeChange record and to onInfoSignChangeEnd; 0 unless a subclass overrides
     * it.
     */
    open val baseScale: Float
        get() = 0f


    /**
     * Entries are the views themselves, one per recorded change, so the same view can appear many
     * times; the view keeps its own records and steps them with undo and redo.
     */
    val undoStack = Stack<SignatureImageViewGroup>()
    val redoStack = Stack<SignatureImageViewGroup>()

    /** True until the first restore (redo) is logged; the restore click logs once. */
    var busyFlag = true
    /**
     * Its translateX/translateY are added to the view's own translation in buildTransformRecord;
     * its parentViewGroup and number are copied into the record.
     */
    abstract fun getTransformSize(view: SignatureImageViewGroup): TransformSizeInfo

    /**
     * Runs synchronously after undo, redo and every pushed record, but not after restoreStacks.
     */
    open fun onStackUpdated() {}
    protected open fun onStacksCleared() {}
    protected open fun onSignatureAttached(signatureImageView: SignatureImageViewGroup) {}

    /**
     * Used by scheduleStackUpdate so stack updates always run on the main looper.
     */
    private val mainHandler = android.os.Handler(Looper.getMainLooper())
    /**
     * Holds the latest re-thickening job from refreshBitmapSize so a newer request can cancel it.
     */
    private var renderJob: Job? = null
    private var isBusy = false

    /**
     * buildTransformRecord reads only the translation, parentViewGroup and number from this; the
     * margins it records come from the view's own layout params instead.
     */
    data class TransformSizeInfo(
        val marginLeft: Int = 0,
        val marginTop: Int = 0,
        val marginRight: Int = 0,
        val marginBottom: Int = 0,
        val translateX: Float = 0f,
        val translateY: Float = 0f,
        val parentViewGroup: ViewGroup?,
        val number: Int,
    )

    /**
     * Default reaction to a removed signature: any open option popup is dismissed.
     */
    protected open fun onSignatureRemoved() {
        hideSignPopup()
    }

    /**
     * The signature capture's answer (scan, then cut): the cut signature, already stored in the
     * list, is placed like a picked one. [fromScan] is true for a scanned signature; it is placed
     * the same way. A cancelled capture changes nothing.
     */
    fun onSignResult(result: ActivityResult, fromScan: Boolean) {
        // The capture screen returns the file path under the "resultPath" extra.
        val path = result.data?.getStringExtra("resultPath")
        // Both an OK result code and a non-empty path are required; otherwise nothing happens.
        if (result.resultCode != android.app.Activity.RESULT_OK || path.isNullOrEmpty()) return
        onSignatureSelected(ItemMenu().also { it.path = path })
    }

    /**
     * Loads the chosen signature on Dispatchers.IO when it is a picture, then builds, sizes and
     * wires the view on the main thread. Path signatures skip loading and are sized from the
     * menu's own width and height.
     */
    final override fun onSignatureSelected(signMenu: ItemMenu) {
        AnalyticsTracker.logAction("signature", "oldsign_add")
        hideSignPopup()

        launch(Dispatchers.IO) {
            // Path-based signatures need no decoding, so bitmap stays null and is never read for
            // them.
            val bitmap: Bitmap? = if (!signMenu.isBitmap) {
                null
            } else {
                // Memory and disk caches are skipped so the file is read as it is now, and
                // Int.MIN_VALUE for both sides asks Glide for the original size
                // (Target.SIZE_ORIGINAL).
                val target = Glide.with(this@BaseSignatureActivity).asBitmap().load(signMenu.path)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(SignBitmapTransformation())
                    .submit(Int.MIN_VALUE, Int.MIN_VALUE)
                // A saved picture whose file is gone or cannot be decoded is not placed.
                val source = try {
                    // get() blocks until the load finishes, which is why this runs on the IO
                    // dispatcher.
                    target.get()!!
                } catch (e: Exception) {
                    // The request is released before the coroutine gives up, so nothing is placed
                    // for this item.
                    Glide.with(this@BaseSignatureActivity).clear(target)
                    return@launch
                }
                // The decoded picture goes through adjustMaskThickness with a factor of 0 and
                // black as the fill; that result is the bitmap placed.
                val fillColor = SignColor.BLACK.toColorInt()
                try {
                    withContext(Dispatchers.IO) {
                        adjustMaskThickness(source, 0f, fillColor)
                    }
                } finally {
                    // The Glide target is cleared whether or not adjustMaskThickness throws.
                    Glide.with(this@BaseSignatureActivity).clear(target)
                }
            }

            withContext(Dispatchers.Main) {
                setBusy(false)
                // For pictures, the size comes from the processed bitmap rather than from the
                // menu.
                val bitmapSize = if (!signMenu.isBitmap) {
                    Size(signMenu.width, signMenu.height)
                } else {
                    Size(bitmap!!.width, bitmap.height)
                }

                val signView = SignatureImageViewGroup(this@BaseSignatureActivity)
                // The file name without ".png" is read as the creation time, e.g. "123456.png"
                // gives 123456; any name that is not a number gives 0 after logging. A 0 never
                // counts in reportSignStats.
                val createTime: Long = try {
                    File(signMenu.path).name
                        .replace(".png", "")
                        .toLong()
                } catch (e: java.lang.Exception) {
                    logError("fjhhg", e)
                    0L
                }

                // createTime and source are what reportSignStats later filters and groups by.
                signView.signaturePathInfo =
                    SignaturePathInfo(createTime = createTime, from = signMenu.source)

                // Worked example: a 1080 px wide screen gives a target of 864; a 1200 px bitmap
                // gets 864/1200 = 0.72, and with outerScale 2 the final scale is 0.36. A bitmap no
                // wider than the target keeps 1 before the division.
                val scale = outerScale
                val screenWidth = resources.displayMetrics.widthPixels
                val targetWidth = screenWidth * 0.8f
                var initialScale = 1f
                if (bitmapSize.width.toFloat() > targetWidth) {
                    initialScale = targetWidth / bitmapSize.width.toFloat()
                }
                initialScale /= scale

                val params = signView.createLayoutParams(bitmapSize, initialScale)

                // The subclass may adjust params here; they are then set on the view.
                placeSignatureView(signView, params)
                signView.layoutParams = params


                // Path signatures get their menu and path; pictures get the processed bitmap and
                // keep the menu in signBtInfo, which showEditOptions falls back to.
                if (!signMenu.isBitmap) {
                    signView.setSignPathInfo(signMenu, signMenu.path)
                } else {
                    signView.setImageBitmap(bitmap!!, signMenu.path)
                    signView.signBtInfo = signMenu
                }

                signView.outerScale = scale


                // Routes the view's gestures: moves and touches open and close an undo record,
                // taps select or open editing, and a body tap removes the view.
                val callback = object : SignatureImageViewGroup.GestureListener {
                    // While dragging, the popup is hidden; on release, the view is selected again.
                    // onEditStateChanged and onSelectionChanged receive the same flag.
                    override fun onDragging(isDragging: Boolean) {
                        this@BaseSignatureActivity.onEditStateChanged(isDragging)
                        if (isDragging) {
                            this@BaseSignatureActivity.hideSignPopup()
                        } else {
                            this@BaseSignatureActivity.selectSignature(signView)
                        }
                        this@BaseSignatureActivity.onSelectionChanged(isDragging)
                    }

                    override fun onTap() {
                        showEditViewFor(signView)
                    }

                    // The current state is recorded and pushed onto the undo stack before the view
                    // is detached. The option sheet is then told to close and the removal is
                    // logged.
                    override fun onBodyTap() {
                        this@BaseSignatureActivity.recordSignature(signView)

                        val parent = signView.parent
                        if (parent != null) {
                            (parent as ViewGroup).removeView(signView)
                        }

                        this@BaseSignatureActivity.hideSignPopup()

                        val signOptionView = bottomOptions
                        val sheetView = signOptionView.bottomSheet
                        signOptionView.isSaved = true
                        if (sheetView != null) {
                            // The sheet action is posted to the main looper rather than run inside
                            // the gesture callback.
                            Handler(Looper.getMainLooper()).post(ViewActionRunnable(sheetView, false, 0))
                        }

                        AnalyticsTracker.logAction("signature", "signature_delete")
                    }

                    // Touch down captures the before-state; the matching touch up closes it and
                    // pushes one undo entry.
                    override fun onTouchDown() {
                        this@BaseSignatureActivity.applyTransformChange(signView, true)
                    }

                    override fun onTouchUp() {
                        this@BaseSignatureActivity.applyTransformChange(signView, false)
                    }

                    override fun onTouchActive(isActive: Boolean) {
                        this@BaseSignatureActivity.onEditStateChanged(isActive)
                        if (isActive) {
                            this@BaseSignatureActivity.hideSignPopup()
                        } else {
                            this@BaseSignatureActivity.selectSignature(signView)
                        }
                        this@BaseSignatureActivity.onSelectionChanged(isActive)
                    }

                    override fun onEditVisibilityChanged() {
                        AnalyticsTracker.logAction("signature", "signature_edit_show")
                    }

                    // The edit sheet is reopened for this view only when the bottom sheet is
                    // currently expanded.
                    override fun onUnselectedTapped() {
                        val bottomSheetView = bottomOptions.bottomSheet
                        var isVisible = false
                        if (bottomSheetView != null) {
                            val behavior = BottomSheetBehavior.from(bottomSheetView)
                            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                                isVisible = true
                            }
                        }
                        // outerScale is read again here, as it may have changed since the view was
                        // placed.
                        signView.outerScale = outerScale
                        this@BaseSignatureActivity.applyEditState(signView, isVisible)
                        if (isVisible) {
                            this@BaseSignatureActivity.showEditOptions(signView, true)
                        }
                    }

                    override fun onSelected() {
                        AnalyticsTracker.logAction("signature", "signature_select_show")
                    }

                    // Opens the edit options with isOpen false, which also posts a sheet action.
                    override fun onSelectedDoubleTap() {
                        val i = defaultIndex
                        this@BaseSignatureActivity.showEditOptions(signView, false)
                        AnalyticsTracker.logAction("signature", "signature_edit_click")
                    }
                }

                signView.onGestureListener = callback
                // A new view starts selected, with its pivot at its centre so scaling keeps it
                // centred; e.g. params of 400x200 give a pivot of (200, 100).
                signView.isSelected = true
                signView.pivotX = params.width / 2f
                signView.pivotY = params.height / 2f
                signView.scaleX = initialScale
                signView.scaleY = initialScale
                signView.isEditViewVisible = false

                // The hook runs before the view is added to the container.
                onSignatureAdded()

                val signContainerView = signContainer
                // With no container the view is not added, but the delayed task below is still
                // posted.
                signContainerView?.addView(signView)

                // Posted on this thread's looper 50 ms later, after the view has been added.
                android.os.Handler().postDelayed(
                    DispatchTask(1, this@BaseSignatureActivity, signView),
                    50
                )

                this@BaseSignatureActivity.onSignatureAttached(signView)
            }
        }
    }

    protected open fun onSignatureAdded() {}

    protected open fun onSelectionChanged(isActive: Boolean) {}

    /**
     * Passed to each SignDialog as its legacyMode.
     */
    protected open fun isLegacyMode(): Boolean {
        return false
    }

    protected open fun canEditSignature(): Boolean {
        return true
    }

    /**
     * Closing the signature pad reopens the sign dialog and logs two events.
     */
    override fun onSignatureClose() {
        showSignPopup()
        AnalyticsTracker.logAction("signature", "oldsign_add")
        AnalyticsTracker.logAction("signature", "signature_add_click")
    }

    /**
     * A new SignDialog is built on each call; setupViews runs before show.
     */
    protected fun showSignPopup() {
        val signDialog = SignDialog(
            activity = this@BaseSignatureActivity,
            callbacks = this@BaseSignatureActivity,
            legacyMode = isLegacyMode()
        )
        signDialog.setupViews()
        signDialog.show()
    }

    /**
     * Fills the bottom option sheet from the view's menu and binds it to that view. A null or
     * detached view is ignored.
     */
    fun showEditOptions(signView: SignatureImageViewGroup?, isOpen: Boolean) {
        if (signView == null || !signView.isAttachedToWindow) {
            return
        }

        // The path action info is preferred; a picture signature falls back to the menu stored at
        // placement.
        val menu = signView.signPathActionInfo ?: signView.signBtInfo
        val callbacks = SignEditCallbacks(signView, this@BaseSignatureActivity, menu)
        signView.isEditViewVisible = false
        bottomOptions.visibility = View.VISIBLE

        val signOptionView = bottomOptions
        // The item and listener stay null while the controls are filled and are set only at the
        // end.
        signOptionView.isSaved = false
        signOptionView.selectedItem = null
        signOptionView.signatureListener = null
        // A stored progress of 0 means it is derived from the thickness
        val progress = if (menu.progress == 0) {
            // Example: thickness 8 with maxSize 40 gives a progress of 20.
            menu.strokeWidth * 100f / signOptionView.maxSize
        } else {
            menu.progress.toFloat()
        }
        // The sheet's thickness index receives the stroke width as it is.
        signOptionView.selectedThicknessIndex = menu.strokeWidth
        signOptionView.sizeSeekBar?.setProgress(progress)
        signOptionView.sizeValueText?.text = progress.toInt().toString()

        // Only the old and new selected cells are refreshed. E.g. with colors A, B, C, A selected
        // and C chosen, items 0 and 2 are notified. A color not in the list leaves newIndex at 0.
        val adapter = signOptionView.colorAdapter
        if (adapter != null) {
            val color = menu.color
            if (adapter.selectedColor != color) {
                val colors = adapter.colors
                var oldIndex = 0
                var newIndex = 0
                for (index in 0 until colors.size) {
                    if (colors[index].toColorInt() == adapter.selectedColor) {
                        oldIndex = index
                    }
                    if (colors[index].toColorInt() == color) {
                        newIndex = index
                    }
                }
                adapter.selectedColor = color
                adapter.notifyItemChanged(oldIndex)
                adapter.notifyItemChanged(newIndex)
            }
        }
        // The color int itself is stored as the selected color index.
        signOptionView.selectedColorIndex = menu.color

        // isVisible is true only when the container had to be made visible here; an already
        // visible container gives false.
        val coordinator = signOptionView.bottomSheetContainer
        val isVisible: Boolean
        if (coordinator != null && coordinator.visibility == View.VISIBLE) {
            isVisible = false
        } else {
            coordinator?.visibility = View.VISIBLE
            isVisible = true
        }

        // The sheet action is posted only when the caller did not ask for an open sheet, and it
        // carries the isVisible flag computed above.
        if (!isOpen) {
            val sheetView = signOptionView.bottomSheet
            signOptionView.isSaved = false
            if (sheetView != null) {
                val actionRunnable = ViewActionRunnable(sheetView, isVisible, 0)
                Handler(Looper.getMainLooper()).post(actionRunnable)
            }
        }
        signOptionView.selectedItem = menu
        signOptionView.signatureListener = callbacks
    }

    /**
     * Runs ExecuteRunnable through the view's message queue, so onSignatureAttached, called right
     * after, runs before it.
     */
    fun selectSignature(selectedView: SignatureImageViewGroup?) {
        if (selectedView == null || !selectedView.isAttachedToWindow) {
            return
        }

        selectedView.post(ExecuteRunnable(7, this@BaseSignatureActivity, selectedView))
        onSignatureAttached(selectedView)
    }


    /**
     * Intentionally empty; it is final, so subclasses cannot react here.
     */
    final override fun onSignatureRemoved(signatureView: SignatureImageViewGroup?) {}

    override fun getLayoutResId(): Int {
        return -1
    }

    override fun onSignatureListScrolled(dx: Int, dy: Int, isIdle: Boolean) {}

    override fun onSlideOffsetChanged(offset: Float) {}

    /**
     * Each click is debounced to 200 ms, and canUndo/canRedo keep pop from ever running on an
     * empty stack. The stacks are emptied after the listener is set.
     */
    override fun initData() {
        (undoButton)?.let { view ->
            ViewUtils.setDebouncedClick(view, 200) {
                (view)?.let {
                    if (canUndo()) {
                        undoSignature()
                    }
                }
            }
        }

        (redoButton)?.let { R ->
            ViewUtils.setDebouncedClick(R, 200) {
                (R)?.let {
                    if (canRedo()) {
                        redoSignature()
                    }
                }
            }
        }

        signatureManager.setOnSignatureAddListener(this@BaseSignatureActivity)
        clearStacks()
    }

    /** Takes back the last change of a signature; it can be made again with redoSignature. */
    fun undoSignature() {
        // Stack.pop throws EmptyStackException on an empty stack, so callers must check canUndo
        // first. The view is moved before it is told to undo.
        val view = undoStack.pop()
        redoStack.push(view)
        view.undo(this)
        scheduleStackUpdate()
        onStackUpdated()
    }

    /**
     * Mirrors undoSignature: callers must check canRedo first, and the view is moved back before
     * its redo runs.
     */
    fun redoSignature() {
        val view = redoStack.pop()
        undoStack.push(view)
        view.redo(this)
        scheduleStackUpdate()
        onStackUpdated()
    }

    /**
     * This goes through restoreStacks, so an update is posted, but onStackUpdated is not called.
     */
    protected fun clearStacks() {
        restoreStacks(Stack(), Stack())
    }

    final override fun onSignaturePadReset() {
        AnalyticsTracker.logAction("signature", "oldsign_delete")
    }

    /**
     * Lets edits from the bottom sheet open and close an undo record the same way as touch
     * gestures do.
     */
    class SignEditCallbacks(
        val signView: SignatureImageViewGroup,
        val activity: BaseSignatureActivity,
        val info: ItemMenu
    ) {
        fun onChangeStart() {
            activity.applyTransformChange(signView, true)
        }

        fun onChangeEnd() {
            activity.applyTransformChange(signView, false)
        }
    }

    /** True until the first undo of this screen has been logged. */
    var pendingFlag = true

    fun canUndo(): Boolean = undoStack.isNotEmpty()
    fun canRedo(): Boolean = redoStack.isNotEmpty()

    // Reports the signatures created since lastTimestamp, per source
    fun reportSignStats(paths: List<SignaturePathInfo?>) {
        // Only signatures created after lastTimestamp count. While lastTimestamp is 0, every
        // signature with a parsed time counts.
        val recentSignatures = paths.filterNotNull().filter { it.createTime > lastTimestamp }

        val groupedByFrom = recentSignatures.groupBy { signaturePathInfo ->
            signaturePathInfo.from
        }

        // One event is logged per source present, not per signature. Sources other than 0, 1 and 2
        // log nothing, while the total event is logged even for an empty list.
        for ((fromType, signGroup) in groupedByFrom) {
            when (fromType) {
                0 -> {
                    AnalyticsTracker.logAction("signature", "signature_done_draw")
                }

                1 -> {
                    AnalyticsTracker.logAction("signature", "signature_done_scan")
                }

                2 -> {
                    AnalyticsTracker.logAction("signature", "signature_done_import")
                }
            }
        }

        AnalyticsTracker.logAction("signature", "signature_done_total")

    }


    /**
     * hideSignPopup reads this and always clears it.
     */
    private var popupHolder: SignOptionPopup? = null

    /**
     * Removes the signature when its popup is dismissed. Unlike a body tap, this records nothing
     * on the undo stack.
     */
    private class SignatureDeleteListener(
        private val signView: SignatureImageViewGroup,
        private val activity: BaseSignatureActivity
    ) : SignOptionPopup.PopupDismissListener {
        override fun onDismiss() {
            val parent = signView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(signView)
            }

            activity.hideSignPopup()

            signView.isPreSign()

            AnalyticsTracker.logAction("signature", "signature_delete")

            CompatAnalyticsTracker.reportSignatureRemoved(activity)
        }
    }

    /**
     * Called when the drawing screen returns. The signing screens show no loading view of their
     * own while it is open; one that does hides it here.
     */
    open fun hideLoading() {}

    /**
     * The content is hidden before dismiss, and the holder's reference is dropped. With no holder,
     * the call only sets the field to null.
     */
    fun hideSignPopup() {
        val holder = popupHolder
        if (holder != null) {
            val popupWindow = holder.popupWindow
            val contentView = popupWindow?.contentView
            if (contentView != null) {
                contentView.visibility = View.GONE
            }
            popupWindow?.dismiss()
            holder.popupWindow = null
        }

        popupHolder = null
    }

    /**
     * The popup is dismissed so it does not outlive the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideSignPopup()
    }

    /**
     * Snapshots the view's current layout into a SizeChange record held by the view itself, then
     * makes it undoable.
     */
    fun recordSignature(
        indexInParent: SignatureImageViewGroup
    ) {
        val transformSize = getTransformSize(indexInParent)
        val recordSize = buildTransformRecord(indexInParent, transformSize)
        val newRecord = SignatureSizeExt.SizeChange(recordSize, transformSize.parentViewGroup, baseScale)

        indexInParent.addRecord(newRecord)

        undoStack.push(indexInParent)
        // A new record ends the redo history, as in the usual undo model.
        redoStack.clear()
        scheduleStackUpdate()
        onStackUpdated()
    }

    /**
     * Called in pairs: true stores the before-state in the view, and false stores the end state
     * and pushes one undo entry. A touch down followed by a touch up yields exactly one entry.
     */
    fun applyTransformChange(
        indexInParent: SignatureImageViewGroup,
        isTransforming: Boolean
    ) {
        val transformSize = buildTransformRecord(indexInParent, getTransformSize(indexInParent))
        if (isTransforming) {
            indexInParent.onInfoSignChangeBefore(transformSize)
        } else {
            indexInParent.onInfoSignChangeEnd(transformSize, baseScale)
            undoStack.push(indexInParent)
            redoStack.clear()
            scheduleStackUpdate()
            onStackUpdated()
        }
    }

    final override fun onSignatureBitmapReady(
        signatureView: SignatureImageViewGroup,
        bitmap: Bitmap?,
        thickness: Float,
        colorInt: Int
    ) {
        // The re-thickened bitmap is set as the view's preview once the background job returns; a
        // null result would throw at !!.
        refreshBitmapSize(bitmap, thickness, colorInt) { result ->
            signatureView.setSignPreBitmap(result!!)
        }
    }

    /**
     * By default, a resize simply reselects the view.
     */
    protected open fun onSignatureResize(signView: SignatureImageViewGroup) {
        selectSignature(signView)
    }

    open fun onSignatureEditRequested(signView: SignatureImageViewGroup?) {
        showEditViewFor(signView)
    }

    /**
     * Does nothing if that view's edit view is already visible. Otherwise it marks it visible, and
     * a null view still dismisses the option sheet.
     */
    fun showEditViewFor(signatureImageViewGroup: SignatureImageViewGroup?) {
        if (signatureImageViewGroup != null && signatureImageViewGroup.isEditViewVisible) {
            return
        }

        if (signatureImageViewGroup != null) {
            signatureImageViewGroup.isEditViewVisible = true
        }

        val bottomSheet = bottomOptions
        BottomSignOptionViewGroup.dismissSheet(bottomSheet)
    }

    /**
     * -1 equals Activity.RESULT_OK. Scans are stored as type 1 and imports as type 2, matching the
     * sources that reportSignStats maps to scan and import.
     */
    fun onResultScanSign(result: ActivityResult, scanType: Boolean) {
        if (result.resultCode == -1) {
            setBusy(false)

            lifecycleScope.launch(Dispatchers.IO) {
                val resultData = result.data ?: return@launch
                val resultPath = resultData.getStringExtra("resultPath") ?: return@launch

                val typeValue = if (scanType) 1 else 2
                // The row is inserted and then read back by its path; if nothing is found, nothing
                // is placed.
                SignatureDatabase.get(this@BaseSignatureActivity).database.dao()
                    .insert(typeValue, resultPath)
                val sMenu = SignatureDatabase.get(this@BaseSignatureActivity).database.dao()
                    .load(resultPath)

                sMenu?.let {
                    // The signature list is refreshed before the new item is placed.
                    withContext(Dispatchers.Main) {
                        signatureManager.refreshData()
                        onSignatureSelected(it)
                    }
                }
            }
        }
    }

    /**
     * Re-draws the bitmap at a new thickness off the main thread and hands the result to l on the
     * main thread. A null bitmap returns at once and leaves any earlier job running.
     */
    fun refreshBitmapSize(
        bitmap: Bitmap?,
        thickness: Float,
        colorInt: Int,
        l: (Bitmap?) -> Any?
    ) {
        val bitmapTemp = bitmap ?: return
        // Cancelling the earlier job keeps its result from reaching l, because withContext checks
        // for cancellation.
        renderJob?.cancel()
        renderJob = lifecycleScope.launch(Dispatchers.IO) {
            // A thickness of 16 maps to 0; e.g. 26 gives 2 and 6 gives -2.
            val radiusFactor = (thickness - 16f) / 5f
            val result = withContext(Dispatchers.IO) {
                adjustMaskThickness(bitmapTemp, radiusFactor, colorInt)
            }
            withContext(Dispatchers.Main) {
                l(result)
            }
        }
    }


    /**
     * Set only by updateTimestamp and used as the lower bound in reportSignStats.
     */
    private var lastTimestamp = 0L

    // Takes a timestamp that is always later than the previous one
    protected fun updateTimestamp() {
        // MonotonicClock.lastTick is shared, so the timestamps stay ordered across screens: with
        // lastTick 1000 and a clock reading of 1000, the result is 1001.
        var timestamp = System.currentTimeMillis()
        if (timestamp > MonotonicClock.lastTick) {
            MonotonicClock.lastTick = timestamp
        } else {
            timestamp = MonotonicClock.lastTick + 1L
            MonotonicClock.lastTick = timestamp
        }
        lastTimestamp = timestamp
    }

    companion object {
        /**
         * Each cast throws ClassCastException if the view's layout params are not
         * MarginLayoutParams.
         */
        fun buildTransformRecord(
            signView: SignatureImageViewGroup,
            transformSize: BaseSignatureActivity.TransformSizeInfo
        ): SizeInfo {
            return SizeInfo(
                marginLeft = (signView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin,
                marginTop = (signView.layoutParams as ViewGroup.MarginLayoutParams).topMargin,
                marginRight = (signView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin,
                marginBottom = (signView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin,
                translateX = signView.translationX + transformSize.translateX,
                translateY = signView.translationY + transformSize.translateY,
                pivotX = signView.pivotX,
                pivotY = signView.pivotY,
                scaleX = signView.scaleX,
                scaleY = signView.scaleY,
                rotation = signView.rotation,
                parentViewGroup = transformSize.parentViewGroup,
                number = transformSize.number
            )
        }

        private const val defaultIndex = 0
    }

    /**
     * A checked state opens a change record, and an unchecked one closes it and pushes an undo
     * entry.
     */
    protected open fun onSignatureChecked(signView: SignatureImageViewGroup, checked: Boolean) {
        applyTransformChange(signView, checked)
    }

    /**
     * A new runnable is posted on each call, so several calls in one frame queue several updates.
     */
    fun scheduleStackUpdate() {
        val updater = StackUpdateRunnable(this, 2)
        mainHandler.post(updater)
    }

    /**
     * The contents are copied in, keeping their bottom-to-top order, and the passed stacks are not
     * kept.
     */
    fun restoreStacks(
        undoItems: Stack<SignatureImageViewGroup>,
        redoItems: Stack<SignatureImageViewGroup>
    ) {
        undoStack.clear()
        redoStack.clear()
        undoStack.addAll(undoItems)
        redoStack.addAll(redoItems)
        scheduleStackUpdate()
    }

}
