/*
 * Runs one of many small UI or library actions chosen by an integer, so a single Runnable type can
 * be posted to handlers, views or executors for all of them. Each ActionDispatcher holds a target
 * and a kind, and run() casts the target to the type that kind expects before acting on it. The
 * branches share no state with each other. Some branches queue more work: a keyboard runnable, a
 * delayed UiTask, a coroutine on Dispatchers.IO, or a redraw thread.
 */
package app.dispatch3

import app.fileutil.PrefsManager
import app.adapter.DocumentListAdapter
import app.ai.dialog.NewScanDialog
import app.crop.BaseCropActivity
import app.crop.CreateRawPicCoroutine
import app.filedata.AppSettings
import app.popup.ResultGuidePopup
import app.scroll.ScrollController
import app.share.BaseSubscriptionFragment
import app.fragment.UiTask
import app.ui2.KeyboardShowRunnable
import app.wps.preview.BaseWpsActivity
import app.misc.CursorState
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Toast
import java.util.ArrayList
import E1.p_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.wps.widget.CursorHandleView
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSScrollHandle
import com.google.android.spw.java.awt.Rectangle
import com.google.android.spw.ss.control.Spreadsheet
import com.google.android.spw.wp.control.Word
import com.inmobi.media.E6
import com.inmobi.media.M1_2
import com.inmobi.media.T7_2
import com.inmobi.media.W9_2
import com.inmobi.media.e3_2
import com.inmobi.media.ec_2
import com.inmobi.media.l9_2
import com.inmobi.media.m6_2

/**
 * The kind and target must match. Each branch casts target with a hard cast, so a target of the
 * wrong type throws ClassCastException when run() executes. Any kind outside 0..28, including
 * negative values, falls to the final else branch.
 */
class ActionDispatcher(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val self = target as ResultActivity
                val rlPopContainer = self.rlPopContainer
                val show = self.isNewScan
                ResultGuidePopup(self, rlPopContainer, self, show)
                // The flag is set in memory and also stored under "pb_isret", so it survives a
                // restart. This happens only for a new scan; otherwise the popup is shown and
                // nothing is recorded.
                if (self.isNewScan) {
                    val edit = AppSettings.getInstance(self)
                    edit.resultReturned = true
                    PrefsManager.putBoolean(PrefsManager.factory.getInstance(edit.context), "pb_isret", true)
                }
            }
            1 -> {
                val self = target as BaseSubscriptionFragment
                // The flag is cleared before completeProgress is called, so the listener sees the
                // short hide delay. If secondSheetListener is null, only the flag changes.
                self.useLongHideDelay = false
                self.secondSheetListener?.completeProgress()
            }
            2 -> {
                val self = target as p_2
                val layout = self.f ?: return
                val container = self.g ?: return
                val width =
                    self.a.width - self.a.paddingLeft - self.a.paddingRight
                // Step 1: restore all buttons
                while (container.childCount > 1) {
                    // The index is always the second-to-last child, so the container's last child
                    // stays in place. Each removed button goes to index 0 of layout, which keeps
                    // the original order: from [a,b,c,X], c moves first, then b, then a, giving
                    // layout [a,b,c,...].
                    val i = container.childCount - 2
                    val btn = container.getChildAt(i)
                    container.removeViewAt(i)
                    layout.addView(btn, 0)
                }
                val more = self.k
                more?.visibility = View.GONE
                // Step 2: measure total width
                var total = p_2.c(self.i)
                for (i in 0 until layout.childCount - 1) {
                    total += p_2.c(layout.getChildAt(i))
                }
                if (total > width) {
                    // case 1: collapse
                    if (more != null) {
                        more.visibility = View.VISIBLE
                        // The overflow view's own size is counted once it becomes visible, so
                        // buttons are removed until everything fits together with it.
                        total += p_2.c(more)
                    }
                    val removeBtns = ArrayList<View>()
                    for (i in 0 until layout.childCount - 1) {
                        val btn = layout.getChildAt(i)
                        // Buttons are dropped from the front until the total fits. For example,
                        // with width 300, a total of 420 and buttons of 100 each, removing one
                        // leaves 320 and removing two leaves 220, so two buttons move.
                        total -= p_2.c(btn)
                        removeBtns.add(btn)
                        if (total <= width) {
                            break
                        }
                    }
                    if (!removeBtns.isEmpty()) {
                        layout.removeViews(0, removeBtns.size)
                        for (i in removeBtns.indices) {
                            // Each moved button is inserted just before the container's last
                            // child, so the moved buttons keep their order ahead of it.
                            container.addView(removeBtns[i], container.childCount - 1)
                        }
                    }
                } else {
                    // case 2: expand
                    if (self.h?.visibility == View.VISIBLE) {
                        // When the row fits and self.h is visible, self.q is cancelled before
                        // self.r starts. The isStarted check stops a repeated run from restarting
                        // r.
                        if (!self.r.isStarted) {
                            self.q.cancel()
                            self.r.start()
                        }
                    }
                }
            }
            3 -> {
                val self = target as H0.e_2
                val commonParam = self.l0()
                self.q0(commonParam, 1028, C6.h_2(commonParam, 9))
                self.f.d()
            }
            4 -> {
                val toast = target as Toast
                toast.cancel()
            }
            5 -> {
                val dialog = target as K0.l_2
                dialog.D()
            }
            6 -> {
                val dialog = target as com.google.android.material.search.e_2
                dialog.l()
            }
            7 -> {
                val view = target as View
                view.visibility = View.VISIBLE
            }
            8 -> {
                val self = target as NewScanDialog
                // With no name field the branch does nothing. Otherwise the keyboard runnable is
                // posted on the field itself after 200 ms, and any exception from posting is only
                // printed.
                val etDocName = self.nameEditText ?: return
                val activity = self.activity
                try {
                    etDocName.postDelayed(KeyboardShowRunnable(etDocName,
                        activity, 1), 200)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            9 -> {
                val self = target as CaptureActivity
                // The panel is reset first and enabled again only at the end, after both the mode
                // controller and the activity have switched to mode 1.
                self.panelView.resetPanel()
                self.modeController?.switchMode(1)
                self.updateCaptureMode(1)
                self.panelView.setPanelEnabled(true)
            }
            10 -> {
                val self = target as CaptureCutAddActivity
                self.panelView.refreshPanel()
                // Captured pages are added only while pendingAdd is set; otherwise this branch
                // only refreshes the panel.
                if (self.pendingAdd) {
                    self.addCapturedPages()
                }
            }
            11 -> {
                val self = target as P0.y_2
                self.J = true
            }
            // PrintWord 编辑模式下滚动，使光标不被面板遮挡
            12 -> {
                val mUiManager = (target as BaseWpsActivity).pageController
                val mResView = mUiManager?.word
                if (mResView is Word) mResView.printWord?.takeIf { it.isInEditMode() }?.let { pw ->
                    val lv = pw.listView ?: return
                    val basePw = pw.pageRoot ?: return
                    // A non-empty selection, where start is before end, is tracked by its end
                    // offset. With no selection, the global cursor offset is used instead.
                    val cursorOffset = (basePw.word as Word).highlight.let { h ->
                        if (h != null && h.selectStart < h.selectEnd) h.selectEnd
                        else CursorState.getInstance().cursorOffset
                    }
                    if (cursorOffset < 0L) {
                        Log.w("BugTrace", "scrollForPanel: cursorOffset<0")
                        return
                    }
                    val pageIndex = pw.findPageIndexForOffset(cursorOffset)
                    if (pageIndex < 0) {
                        Log.w("BugTrace", "scrollForPanel: invalid pageIndex=$pageIndex")
                        return
                    }
                    // Both the page view and the page model must be cached. If either is missing,
                    // the branch logs and stops without scrolling.
                    val scrollParent = lv.getPageItem(pageIndex)
                    val pageInfo = basePw.getPage(pageIndex)
                    if (scrollParent == null || pageInfo == null) {
                        Log.w("BugTrace", "scrollForPanel: page not in cache, skip pageIndex=$pageIndex")
                        return
                    }
                    if (pageIndex != lv.currentIndex) lv.currentIndex = pageIndex
                    val rectF = pw.modelToView(pageIndex, cursorOffset, Rectangle(), false)
                    if (rectF == null) {
                        Log.w("BugTrace", "scrollForPanel: cursorRect null")
                        return
                    }
                    // The cursor rectangle is made relative to its page, and 40 is added to Y,
                    // with negative results clamped to 0. For example, a rect at (120, 300) on a
                    // page at (20, 100) gives target (100, 240).
                    val scrollX = (rectF.x.toDouble() - pageInfo.x).toInt()
                    val scrollY = (rectF.y.toDouble() - pageInfo.y).toInt() + 40
                    val targetX = if (scrollX < 0) 0 else scrollX
                    val targetY = if (scrollY < 0) 0 else scrollY
                    val zoom = lv.zoom
                    val listViewH = lv.measuredHeight
                    // The target Y is scaled by the zoom and offset by the page view's top. With
                    // zoom 1.5, targetY 240, top 700 and height 1000, yInView is 1060, which is
                    // above the 960 threshold, so the list scrolls.
                    val yInView = targetY * zoom + scrollParent.top
                    val occludedTop = listViewH
                    val threshold = Math.max(0.0f, listViewH - 40f)
                    val needScroll = yInView > threshold
                    if (pw.DEBUG_LOG_ENABLED) Log.w("BugTrace", "scrollForPanel cursorScreenY=$yInView, listViewH=$listViewH, occludedTop=$occludedTop, threshold=$threshold, panelView=null, needScroll=$needScroll")
                    if (needScroll) {
                        lv.scrollToPagePoint(targetX, targetY)
                    }
                }
            }
            13 -> {
                val self = target as BaseCropActivity
                // The coroutine is launched in the activity's scope on Dispatchers.IO, so
                // CreateRawPicCoroutine runs off the main thread.
                self.launch(Dispatchers.IO) { CreateRawPicCoroutine(self).run() }
            }
            14 -> {
                val self = target as S6.b
                self.t(true)
            }
            15 -> {
                val self = target as DocumentListAdapter

                self.notifyDataSetChanged()
            }
            16 -> {
                val self = target as ViewDocActivity
                // A missing "d" extra reads as 2, which is not 4, 5 or 6, so nothing is posted.
                // For types 4, 5 and 6, UiTask kind 18 is queued on the main looper after 300 ms,
                // but only while the activity is not yet loaded.
                val docListType = self.intent.getIntExtra("d", 2)
                val slimScan = docListType == 4
                        || docListType == 5
                        || docListType == 6
                if (slimScan && !self.isLoaded) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        UiTask(self, 18),
                        300
                    )
                }
            }
            17 -> {
                val controller = target as ScrollController
                if (controller.isDragging) {
                    controller.isDragging = false
                }
            }
            18 -> {
                val self = target as WPSScrollHandle
                self.hideHandle()
            }
            19 -> {
                val self = target as CursorHandleView
                // The longPressed guard makes the branch act once per press. onDragStart is sent
                // at most once, and cursor-move and haptic feedback follow it.
                if (self.longPressed) return
                self.longPressed = true

                if (!self.dragStarted) {
                    self.listener?.onDragStart(self.downX, self.downY)
                    self.dragStarted = true
                }

                self.listener?.onCursorMove(self.editCursorLocation)
                self.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            }
            20 -> {
                val self = target as Spreadsheet
                val mXLS = self.k
                // Nothing happens unless k, l and k.a.g.a() are all non-null and a selection is
                // found for self.h.
                if (mXLS != null && self.l != null && mXLS.a.g.a() != null) {
                    val selection = self.l.j(self.h)
                    if (selection != null) {
                        mXLS.d(
                            1073741824,
                            ("" + self.j) + " : " + self.d(selection))
                        mXLS.d(26, java.lang.Boolean.FALSE)
                        mXLS.d(536870922, null)
                        // The atomic flag lets only one SelectionRedrawThread start while the flag
                        // stays true. postInvalidate is called in every case that reaches it.
                        if (self.d.compareAndSet(false, true)) {
                            X7.SelectionRedrawThread(self, self.l).start()
                        }
                        self.postInvalidate()
                    }
                }
            }
            21 -> androidx.activity.h_2.d(target as androidx.activity.h_2)
            22 -> E6.a(target as E6)
            23 -> M1_2.f(target as M1_2)
            24 -> T7_2.b(target as T7_2)
            25 -> W9_2.a(target as W9_2)
            26 -> e3_2.a(target as e3_2)
            27 -> ec_2.a(target as ec_2)
            28 -> l9_2.b(target as l9_2)
            else -> m6_2.b(target as m6_2)
        }
    }
}
