/*
 * Performs one of thirty small UI and library steps, chosen by kind, on a target fixed at
 * construction. The steps cover finishing share progress, sizing a bottom sheet, hiding or
 * cancelling widgets, raising keyboards after a delay, refreshing covers, previews and scroll
 * handles, updating document selection, and handing targets to library helpers. Any kind that is
 * not listed, including a negative one or one above 28, scrolls a tools file list back to the top.
 */
package app.share

import android.content.Context
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.PlayerControlView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import com.inmobi.media.Ab_2
import com.inmobi.media.D8_2
import com.inmobi.media.K0_2
import com.inmobi.media.S0_2
import com.inmobi.media.V8_2
import com.inmobi.media.c1
import com.inmobi.media.m6_2
import com.inmobi.media.r3
import com.inmobi.media.v6_2
import java.lang.ref.WeakReference
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.slides.SheetFragment
import app.fragment.UiTask
import app.anim.AnimationHolder
import app.ai.dialog.NewDocumentDialog
import app.ai.dialog.RenameAiDocumentDialog
import app.ui2.KeyboardShowRunnable
import app.dialogs.FileSearchHost
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import app.crop.BaseCropActivity
import app.folder.FolderPopup
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureDocCoverView
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSScrollHandle

class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (target as BaseSubscriptionFragment).run {
                    delayCloseFlag = false
                    sheetListener?.completeProgress()
                }
            }
            1 -> {
                (target as SheetFragment).run {
                    try {
                        // view is null before the fragment's view exists or after it is destroyed,
                        // and then this step does nothing.
                        val view = this.view
                        if (view != null) {
                            // The sheet's parent must carry CoordinatorLayout params holding a
                            // BottomSheetBehavior; otherwise a cast throws and the error is only
                            // logged.
                            val layoutParams = (view.parent as View).layoutParams as CoordinatorLayout.LayoutParams
                            // Peek height becomes the content's measured height, so the collapsed
                            // sheet shows all of it; measuredHeight is still 0 before a measure
                            // pass.
                            val baseBehavior = layoutParams.behavior as BottomSheetBehavior<*>?
                            baseBehavior?.setPeekHeight(view.measuredHeight)
                        }
                    } catch (e: Exception) {
                        ErrorLogger.log("osdoff", e)
                    }
                }
            }
            2 -> {
                (target as PlayerControlView).hide()
            }
            3 -> {
                (target as AnimationHolder).animator.start()
            }
            4 -> {
                (target as Toast).run {
                    cancel()
                }
            }
            5 -> {
                (target as com.google.android.material.search.e_2).run {
                    c.translationY = c.height.toFloat()
                    val set = g(true)
                    set.addListener(com.google.android.material.search.c_2(this))
                    set.start()
                }
            }
            6 -> {
                androidx.profileinstaller.ProfileInstaller.writeProfile(target as Context)
            }
            7 -> {
                (target as NewDocumentDialog).run {
                    val host = activity
                    // A null activity means the dialog is no longer attached, so no keyboard is
                    // requested.
                    if (host != null) {
                        val editText = nameEditText
                        if (editText != null)
                            try {
                                // Kinds 7, 8 and 13 share this pattern: a further 200 ms post of
                                // KeyboardShowRunnable kind 1 on the name field, with any
                                // exception only printed.
                                editText.postDelayed(KeyboardShowRunnable(editText, host, 1), 200L)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                    }
                }
            }
            8 -> {
                (target as RenameAiDocumentDialog).run {
                    // Unlike kind 7, activity is passed on without a null check.
                    val editText = nameEditText
                    if (editText != null)
                        try {
                            editText.postDelayed(KeyboardShowRunnable(editText, activity, 1), 200L)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                }
            }
            9 -> {
                CaptureCoverView.updateCover(target as CaptureCoverView)
            }
            10 -> {
                CaptureDocCoverView.updateCover(target as CaptureDocCoverView)
            }
            11 -> {
                (target as WPSPreviewActivity).run {
                    // Checked when the runnable fires, so a load that has already ended never
                    // shows the loading view; isLoadingShown records that the view was shown.
                    if (isLoading) {
                        loadingView.value.visibility = View.VISIBLE
                        isLoadingShown = true
                    }
                }
            }
            12 -> {
                val tracker = target as com.google.android.material.sidesheet.d_2
                tracker.b = false
                val behavior = tracker.`this$0`
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    tracker.a(tracker.a)
                } else if (behavior.h == 2) {
                    behavior.x(tracker.a)
                }
            }
            13 -> {
                (target as FileSearchHost).run {
                    val editText = nameEditText
                    if (editText != null)
                        try {
                            editText.postDelayed(KeyboardShowRunnable(editText, activity, 1), 200L)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                }
            }
            14 -> {
                (target as PdfThumbnailCache.ThumbnailCallback)
                    .onResult(PdfData(-2))
            }
            15 -> {
                val cropActivity = target as BaseCropActivity
                // Adds another 650 ms on a new main-looper Handler before UiTask kind 15 runs, so
                // the total wait is whatever delayed this runnable plus 650 ms.
                Handler(Looper.getMainLooper()).postDelayed(UiTask(cropActivity, 15), 650L)
            }
            16 -> {
                (target as CutSignatureActivity).run {
                    // refreshSignature runs only while needsRefresh is set.
                    if (needsRefresh) CutSignatureActivity.refreshSignature(this)
                }
            }
            17 -> {
                val activity = target as ViewDocActivity
                activity.adapter.run {
                    // The holder may be detached (adapterPosition -1) or stale, so its position is
                    // checked against rows before indexing.
                    if (rows.isNotEmpty()) {
                        val holder = dragViewHolder
                        if (holder != null) {
                            val adapterPosition = holder.adapterPosition
                            if (adapterPosition >= 0 && adapterPosition < rows.size) {
                                // In select mode the dragged row joins the selection and only its
                                // holder is rebound; entering select mode instead selects that row
                                // alone and notifies every other row. Example: with five rows and
                                // the holder at 2 outside select mode, rows 0, 1, 3 and 4 are
                                // cleared and notified, and row 2 is selected and rebound
                                // directly.
                                if (selectMode) {
                                    selectMode = true
                                    rows[adapterPosition].selected = true
                                    bindSelection(holder)
                                } else {
                                    selectMode = true
                                    rows.forEachIndexed { index, blockItem ->
                                        blockItem.selected = index == adapterPosition
                                    }
                                    bindSelection(holder)
                                    for (index in rows.indices) {
                                        if (index != adapterPosition) {
                                            notifyItemChanged(index)
                                        }
                                    }
                                }
                                // Reached only for a valid position; every earlier exit leaves the
                                // activity's selection state untouched.
                                activity.selectionChanged = true
                                activity.refreshSelectionState()
                                AnalyticsTracker.logAction("file_detail_select", "file_detail_select_manualsort")
                            }
                        }
                    }
                }
            }
            18 -> {
                FolderPopup.show(target as ViewFolderActivity)
            }
            19 -> {
                (target as WPSScrollHandle).run {
                    // While the handle is touched its position is left alone; otherwise it is set
                    // from scrollOffset divided by scrollRange.
                    if (!isTouched) {
                        setScroll(scrollOffset / scrollRange)
                    }

                }
            }
            20 -> {
                (target as View).run {
                    // Copies the view's current laid-out size into fixed ConstraintLayout
                    // dimensions; before the first layout both values are 0, and a parent other
                    // than ConstraintLayout makes the cast throw.
                    val currentWidth = width
                    val currentHeight = height

                    val lp = layoutParams as ConstraintLayout.LayoutParams

                    lp.width = currentWidth
                    lp.height = currentHeight

                    // Reassigning layoutParams applies the new size and requests a layout;
                    // changing lp alone would not request one.
                    layoutParams = lp
                }
            }
            21 -> {
                // Kinds 21 to 28 only cast the target to the type that each static helper takes
                // and call it; all the work happens in those helpers.
                Ab_2.a(target as Ab_2)
            }
            22 -> {
                D8_2.a(target as WeakReference<*>)
            }
            23 -> {
                K0_2.b(target as S0_2)
            }
            24 -> {
                V8_2.y(target as V8_2)
            }
            25 -> {
                c1.a(target as c1)
            }
            26 -> {
                m6_2.e(target as m6_2)
            }
            27 -> {
                r3.b(target as Network)
            }
            28 -> {
                v6_2.b(target as v6_2)
            }
            else -> {
                (target as BaseToolsPDFFilesFragment).run {
                    // An empty list skips the scroll, and a null recyclerView skips it as well.
                    if (files.size > 0) {
                        recyclerView?.scrollToPosition(0)
                    }
                }

            }
        }
    }
}
