/*
 * Runs one of many unrelated UI and callback actions, picked by the integer kind given at
 * construction, with p1 and p2 cast inside the chosen branch to the types that branch needs. A
 * wrong pairing of kind and arguments fails with ClassCastException only when run executes, not at
 * construction. Any kind not matched by 0 through 20 falls through to the else branch, which
 * styles a paywall title. An instance holds nothing but its three constructor values, so it can be
 * posted to a handler or executor and run later.
 */
package app.task

import android.animation.ObjectAnimator
import android.app.ApplicationExitInfo
import android.graphics.Color
import android.text.SpannableString
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.anim.CursorListener
import app.bridge2.ErrorLogger
import ocr2.ChartAdapter
import app.compat.GradientSpan
import app.dialogs.DismissAnimatorListener
import app.events.EventLogger
import app.events.EventSender
import app.list.ListController
import app.misc.MiscUtils
import app.ocr.OcrOutput
import app.scroll.PageItemClickListener
import app.sheet.RenderState
import androidx.media3.exoplayer.source.MediaSource
import app.state.ScrollState
import app.state.StateUpdate
import app.work.TaskResult
import app.net.MultiWrapper
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.spw.system.beans.pagelist.APageListView
import com.inmobi.ads.AdMetaInfo
import com.inmobi.media.H7
import com.inmobi.media.R1_2
import com.inmobi.media.c1
import com.inmobi.media.c9_2
import com.inmobi.media.d2_2
import com.inmobi.media.se_2
import com.inmobi.media.v6_2
import com.inmobi.media.we_2
import com.inmobi.media.z6_2
import fensatix.CrashReportGuard
import java.lang.ref.WeakReference
import lib.zj.editor.EditorView
import lib.zj.pdfeditor.ZjPDFCore
import paywall.PaywallUtils
import pdf.textedit.PdfTextEditorHelper
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXOldSubscribeActivity
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSScrollHandle
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter
import zalrorio.scan.pdf.scanner.free.wps.widget.CursorHandleView
import zalrorio.scan.pdf.scanner.free.R

// 按 kind 分派执行的 Runnable，p1/p2 为各分支所需的参数
class DispatchTask(val kind: Int, val p1: Any?, val p2: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val holder = p1 as PageBinder.PageBinderHolder
                // The pair is unpacked into its Int half and its media period id, and both go to
                // the holder owner's event listener as a DRM keys loaded event.
                val pair = p2 as Pair<Int, MediaSource.MediaPeriodId>
                holder.owner.eventListener.onDrmKeysLoaded(pair.first, pair.second)
            }
            1 -> {
                val item = p2 as SignatureImageViewGroup; val activity = p1 as BaseSignatureActivity
                // The item's transform is measured and turned into a record first, so the
                // SizeChange entry added to the item and pushed to the undo stack holds the state
                // at this moment, together with the activity's base scale.
                val transform = activity.getTransformSize(item); val t = BaseSignatureActivity.buildTransformRecord(item, transform)
                val bg = activity.baseScale; val par = transform.parentViewGroup
                val p = androidx.appcompat.app.signature.SignatureSizeExt.SizeChange(t, par, bg); item.addRecord(p); activity.undoStack.push(item)
                // A new edit leaves nothing to redo, so the redo stack is cleared before the
                // stacks are refreshed and the item's edit options are shown.
                activity.redoStack.clear(); activity.scheduleStackUpdate(); activity.onStackUpdated(); activity.showEditOptions(item, false)
            }
            2 -> {
                // Applies the list item's stored value at its own index on the controller passed
                // as p2.
                val p = p1 as ListController.ListItem; (p2 as ListController).applyItem(p.index, p.value)
            }
            3 -> {
                val v = p1 as View
                // Fades the view in from fully transparent to opaque over 300 ms, speeding up
                // toward the end; the listener holding the view and the popup is attached after
                // start.
                val animator = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f); animator.setDuration(300); animator.setInterpolator(AccelerateInterpolator()); animator.start()
                val p = p2 as PopupWindow
                animator.addListener(DismissAnimatorListener(v, p))
            }
            4 -> {
                val s = p1 as ScrollState
                // Hands the update down the state's callback chain to its updater.
                s.callback.outer.updater.update(p2 as StateUpdate)
            }
            5 -> { // 挂接页面列表，并初始化滚动手柄与光标手柄
                // -1 is MATCH_PARENT for both sides, so the added view fills the host.
                val layout = RelativeLayout.LayoutParams(-1, -1)
                val view = p2 as View
                val host = p1 as WPSViewerScrollHandleInter
                host.addView(view, layout)
                // Everything below runs only when the added view is a page list; any other view is
                // just added and nothing else changes.
                if (view is APageListView) {
                    host.listView = view
                    view.setBackgroundColor(Color.parseColor("#E9EBF0"))
                    host.listView?.setOnItemClickListener(PageItemClickListener(host))
                    // The scroll handle is created once and reused on later attaches, with the
                    // host set as its page-number scroll listener.
                    if (host.scrollHandle == null) {
                        val context = host.getContext()
                        host.scrollHandle = WPSScrollHandle(context).apply {
                            setPageNumViewScrollListener(host)
                        }
                    }
                    // Touch and scroll progress tracking restart for the newly attached list.
                    host.lastTouchY = -1.0f
                    host.scrollProgress = 0.0f
                    // Each read of host.scrollHandle goes into a local so the null check holds for
                    // that use; the handle gets the list's edit mode, false when there is no list.
                    val scrollHandle = host.scrollHandle
                    if (scrollHandle != null) {
                        scrollHandle.setEditModel(host.listView?.isEditMode() ?: false)
                    }
                    val scrollHandle2 = host.scrollHandle
                    if (scrollHandle2 != null) {
                        scrollHandle2.setupLayout(host)
                    }
                    val scrollHandle3 = host.scrollHandle
                    if (scrollHandle3 != null) {
                        scrollHandle3.setListView(host.listView)
                    }
                    val scrollHandle4 = host.scrollHandle
                    if (scrollHandle4 != null) {
                        // Drag and offset values are zeroed and the handle moved back to the start
                        // of its axis: y for a vertical layout helper, x otherwise, also when the
                        // helper is null.
                        scrollHandle4.dragStart = 0.0f
                        scrollHandle4.dragDelta = 0.0f
                        scrollHandle4.scrollOffset = 0.0f
                        scrollHandle4.handleOffset = 0.0f
                        val orientation = scrollHandle4.layoutHelper
                        if (orientation != null && orientation.isVertical()) {
                            scrollHandle4.setY(0.0f)
                        } else {
                            scrollHandle4.setX(0.0f)
                        }
                    }
                    val aPageListView = host.listView
                    if (aPageListView != null) {
                        aPageListView.setScrollHandleListener(host)
                    }
                    // Reports the current page and page count right away, so the callback has the
                    // new list's state before any scroll happens.
                    val scrollCallback = host.scrollCallback
                    if (scrollCallback != null) {
                        val currentPageNum = host.getCurrentPageNum()
                        val pageCount = host.getPageCount()
                        scrollCallback.onPageScrolled(currentPageNum, pageCount)
                    }
                    // The cursor handle is created lazily, once, and kept across attaches.
                    if (host.cursorHandleView == null) {
                        val context2 = host.getContext()
                        host.cursorHandleView = CursorHandleView(context2, null, 6, 0)
                    }
                    val cursorHandleView = host.cursorHandleView
                    // A view with a parent can't be added again, so a cursor handle held by
                    // another parent is detached first; it is then added full-size after the list,
                    // so it sits above it.
                    if (cursorHandleView?.parent != host) {
                        val cursorHandleView2 = host.cursorHandleView
                        (cursorHandleView2?.parent as? ViewGroup)?.removeView(host.cursorHandleView)
                        val cursorHandleViewParams = RelativeLayout.LayoutParams(-1, -1)
                        host.addView(host.cursorHandleView, cursorHandleViewParams)
                    }
                    host.cursorHandleView?.setListView(host.listView)
                    val cursorHandleView3 = host.cursorHandleView
                    if (cursorHandleView3 != null) {
                        // The handle is linked to the current list and given a new CursorListener
                        // for the host on every attach.
                        cursorHandleView3.setCursorHandleListener(CursorListener(host, 1))
                    }
                }
            }
            // Kinds 6 to 12 only cast their arguments and pass them to static methods of those
            // classes.
            6 -> H7.a(p1 as d2_2, p2 as H7)
            7 -> R1_2.y(p1 as R1_2, p2 as AdMetaInfo)
            8 -> c1.a(p1 as c1, p2 as ApplicationExitInfo)
            // p2 is passed here without a cast.
            9 -> se_2.a(p1 as se_2, p2)
            10 -> v6_2.a(p1 as v6_2, p2 as String)
            11 -> we_2.a(p1 as we_2, p2 as Map<*, *>)
            12 -> z6_2.a(p1 as z6_2, p2 as c9_2)
            13 -> {
                val ctx = p1 as String
                val event = p2 as com.facebook.appevents.c_2
                // The event is sent only when CrashReportGuard.isTracked is false for EventLogger
                // and again for EventSender; a Throwable from either block is reported against
                // that block's class instead of escaping run.
                if (!CrashReportGuard.isTracked(EventLogger::class.java)) try {
                    val events = MiscUtils.singletonListOf(event)
                    if (!CrashReportGuard.isTracked(EventSender::class.java)) try {
                        EventSender.send(2, events, ctx)
                    } catch (t: Throwable) { CrashReportGuard.reportException(t, EventSender::class.java) }
                } catch (t: Throwable) { CrashReportGuard.reportException(t, EventLogger::class.java) }
            }
            14 -> { // 选中单元格并滚动到其左上一格
                val p = p1 as RenderState; val cell = p2 as com.google.android.spw.ss.model.baseModel.Cell?
                if (cell != null) {
                    if (p.sheet != null && p.sheetView != null) {
                        // The scroll target is one row and one column before the cell, not going
                        // below 0: a cell at row 5, column 0 scrolls to row 4, column 0.
                        var curCol = cell.colNumber; var curRow = cell.rowNumber
                        if (cell.colNumber > 0) curCol = cell.colNumber - 1
                        if (cell.rowNumber > 0) curRow = cell.rowNumber - 1
                        // Active cell and selection use the cell's own coordinates; only the
                        // scroll uses the shifted ones.
                        p.sheet.setActiveCellRowCol(cell.rowNumber, cell.colNumber)
                        p.selectCell(cell.rowNumber, cell.colNumber)
                        p.scrollToCell(curRow, curCol)
                        // The redraw is posted rather than done at once, and the two control
                        // messages are queued after all state changes.
                        p.sheetView.postInvalidate()
                        p.sheetView.control.postMessage(20, null)
                        p.sheetView.control.postMessage(536870922, null)
                    }
                }
            }
            15 -> {
                // Builds a new f from data a and the container's context, keeps the container only
                // weakly in d, then hides the progress bar and shows the container.
                val p = p1 as com.my.target.D_2; val container = p.g
                val context = container.context; val data = p.a
                p.f = com.my.target.V_2.a(data, 1, null, context)
                p.d = WeakReference(container)
                (p2 as ProgressBar).visibility = View.GONE
                container.visibility = View.VISIBLE
                // Any earlier b gets f() called before it is replaced by a new l_2 built from the
                // data's section and settings; d(container) is called on it only when i is set.
                val engine = p.b
                if (engine != null) {
                    engine.f()
                }
                val tracker = com.my.target.l_2(data.section, data.settings, true)
                p.b = tracker
                if (p.i) {
                    tracker.d(container)
                }
            }
            16 -> {
                // Nothing happens when the wrapper or its target is null; a target that is not a
                // ChartAdapter throws ClassCastException.
                val wrap = p1 as MultiWrapper?
                if (wrap != null) (wrap.target as ChartAdapter?)?.onResult(p2 as OcrOutput)
            }
            17 -> {
                val helper = p1 as PdfTextEditorHelper; val sel = p2 as ZjPDFCore.SelectInfo
                // The selection is stored on the helper before the notify call, which gets null as
                // its argument.
                helper.selectInfo = sel; helper.notifySelectInfo(null)
            }
            18 -> {
                val activity = p1 as PDFReaderActivity
                // Skips the refresh once the activity is finishing or destroyed, so the editor is
                // not touched after teardown.
                if (!activity.isFinishing && !activity.isDestroyed) (p2 as EditorView).refresh()
            }
            19 -> {
                val source = p2 as TaskCompletionSource<Any?>
                val taskR = p1 as TaskResult
                // compute runs on whatever thread runs this task; its value completes the source,
                // and an Exception completes it with that exception instead, while other
                // Throwables escape run and leave the source incomplete.
                try { source.setResult(taskR.compute()) } catch (e: Exception) { source.setException(e) }
            }
            20 -> {
                val activity = p1 as BaseEraseActivity; val dialog = activity.netErrorDialog
                // Any open network error dialog is dismissed before the pending action runs.
                if (dialog != null) dialog.dismiss()
                val act = p2 as BaseEraseActivity.PendingAction
                act.execute()
            }
            else -> {
                // Reached for every kind outside 0 to 20.
                val ctx = p1 as Page2PlanXOldSubscribeActivity
                val tv = p2 as AppCompatTextView
                // Any Exception here is logged instead of thrown, and the text view keeps its old
                // text.
                try {
                    val text = ctx.getString(R.string.page2_offer_title)
                    val sp = SpannableString(text)
                    // The gradient spans the measured width of the whole title, starting at the x
                    // of its first character; before the view has a layout, layout is null and the
                    // start falls back to 0.
                    val t = tv.paint.measureText(text); val s = tv.layout
                    val startX = s?.getPrimaryHorizontal(0) ?: 0f
                    val colors = PaywallUtils.getPaletteColors(); sp.setSpan(GradientSpan(colors, t, startX), 0, text.length, 17); tv.text = sp
                } catch (e: Exception) { ErrorLogger.log("p23ddsac", e) }
            }
        }
    }
}
