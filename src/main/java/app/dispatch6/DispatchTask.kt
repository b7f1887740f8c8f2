/*
 * Runs one action chosen by the integer kind each time it is executed as a Runnable. Run casts the
 * single stored target to the type that action needs. The pairing of kind and target type is fixed
 * inside run, so a mismatched pair fails with a ClassCastException only when run executes. Several
 * branches shield their work with a crash guard or a catch block so that failures do not
 * propagate.
 */
package app.dispatch6

import android.app.Activity
import android.graphics.RectF
import android.os.Handler
import android.os.Looper

import com.facebook.appevents.w_2
import com.inmobi.media.O4_2
import com.inmobi.media.S0_2
import com.inmobi.media.T7_2
import com.inmobi.media.V8_2
import com.inmobi.media.Y1_2
import com.inmobi.media.Y3_2
import com.inmobi.media.d_2
import com.inmobi.media.f0_2
import com.inmobi.media.j5_2
import com.inmobi.media.m6_2
import com.inmobi.media.o6_2
import com.inmobi.media.v6_2
import com.inmobi.media.we_2

import fensatix.CrashReportGuard

import dispatch.PairDispatchTask

import app.tools.click.RecyclerHost

import viewtracking.ActivityViewTracker
import viewtracking.ViewCollector
import viewtracking.ViewRegistry

import viewlookup.ViewFinder

import viewfilter.ViewFilter

import scheduling.DelayedTaskQueue

import ocr.BaseOcrActivity
import ocr.LoadingDialog

import app.tasks2.DispatchRunnable

import app.base2.BaseAppActivity

import pdf.textedit.DeleteSelectTextTask
import pdf.textedit.FetchImageAnnotationsTask
import pdf.textedit.InsertImageTask
import pdf.textedit.InsertTextTask
import pdf.textedit.PdfTextEditorHelper

import zalrorio.scan.pdf.scanner.free.ad.ShowingAdAppOpenActivity
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportSearchFileActivity
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import zalrorio.scan.pdf.scanner.free.view.AutoExcludeFontPaddingTextView
import zalrorio.scan.pdf.scanner.free.view.GradientPinkTextView

/**
 * The target is stored untyped and cast per kind, so building this with the wrong target for a
 * kind only fails later, inside run.
 */
class DispatchTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    override fun run() {
        val t = target
        // Kinds 0 to 28 each have their own branch; any other value, negatives included, falls to
        // the else branch and is treated as a GradientPinkTextView.
        when (kind) {
            0 -> O4_2.a(t as O4_2)
            1 -> S0_2.e(t as S0_2)
            2 -> T7_2.a(t as T7_2)
            3 -> V8_2.z(t as V8_2)
            4 -> Y1_2.a(t as Y1_2)
            5 -> f0_2.b(t as d_2)
            6 -> j5_2.a(t as Y3_2)
            7 -> m6_2.c(t as m6_2)
            8 -> o6_2.z(t as o6_2)
            9 -> v6_2.a(t as v6_2)
            10 -> we_2.b(t as we_2)
            11 -> {
                val recyclerView = (t as RecyclerHost).getRecyclerView()
                // The host may return no list, in which case nothing scrolls; otherwise the list
                // jumps to its first item without animating.
                recyclerView?.scrollToPosition(0)
            }
            12 -> {
                val userData = t as String
                // When the guard reports the class disabled, the value is dropped without being
                // stored; any Throwable inside is handed to the guard instead of propagating.
                if (!CrashReportGuard.isDisabled(w_2::class.java)) {
                    try {
                        // The preceding call is made only while d.get() returns false; the write
                        // below happens either way.
                        if (!w_2.d.get()) {
                            w_2.a.b()
                        }
                        w_2.c.edit().putString("com.facebook.appevents.UserDataStore.internalUserData", userData).apply()
                    } catch (e: Throwable) {
                        CrashReportGuard.handleThrowable(e, w_2::class.java)
                    }
                }
            }
            13 -> {
                val activity = t as ImportSearchFileActivity
                val searchView = activity.searchTextET
                try {
                    // Posting defers the follow-up to the view's message queue rather than running
                    // it inside this call; a failure to post is printed and swallowed.
                    searchView.post(PairDispatchTask(9, searchView, activity))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            14 -> {
                val tracker = t as ActivityViewTracker
                if (!CrashReportGuard.isDisabled(ActivityViewTracker::class.java)) {
                    try {
                        val reference = tracker.activityReference
                        // Exceptions in this block are discarded silently, so only Throwables that
                        // are not Exceptions reach the outer guard.
                        try {
                            // Both values come from separate reference.get() calls; the scan runs
                            // only when neither is null.
                            val rootView = ViewFinder.getRootView(reference.get())
                            val activity = reference.get()
                            if (rootView != null && activity != null) {
                                for (child in ViewCollector.getChildViews(rootView)) {
                                    if (ViewFilter.shouldSkip(child)) {
                                        continue
                                    }
                                    val text = ViewCollector.getViewText(child)
                                    // Only views with 1 to 300 characters of text get a listener:
                                    // empty text and 301 characters are skipped, and exactly 300
                                    // is kept.
                                    if (text.length > 0 && text.length <= 300) {
                                        val localClassName = activity.localClassName
                                        ViewRegistry.attachListener(child, rootView, localClassName)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Ignored.
                        }
                    } catch (e: Throwable) {
                        CrashReportGuard.handleThrowable(e, ActivityViewTracker::class.java)
                    }
                }
            }
            15 -> (t as com.google.android.spw.ss.model.baseModel.Sheet?)?.removeSTRoot()
            16 -> {
                val queue = t as DelayedTaskQueue
                // The queue's lock is held for the whole tick, so other synchronised access waits
                // until the tasks and the reschedule finish.
                synchronized(queue) {
                    // Run a snapshot of the pending tasks, then reschedule while any remain.
                    val pending = ArrayList<Any?>(queue.tasks.keys)
                    // Looping over a copy keeps the iteration stable if a task adds or removes
                    // entries while it runs.
                    for (task in pending) {
                        (task as Runnable).run()
                    }
                    // With no tasks left the tick is not reposted, so the periodic loop ends here.
                    if (queue.tasks.keys.size > 0) {
                        DelayedTaskQueue.handler.postDelayed(queue.tickRunnable, queue.intervalMs)
                    }
                }
            }
            17 -> (t as BaseOcrActivity).setResultText("")
            18 -> {
                val lottieView = (t as LoadingDialog).lottieView
                lottieView?.playAnimation()
            }
            // Posting through the main looper makes the follow-up run on the main thread, whatever
            // thread runs this task.
            19 -> Handler(Looper.getMainLooper()).post(DispatchRunnable(t as OCRActivity, 3))
            20 -> {
                val activity = t as SearchActivity
                val searchView = activity.searchTextET
                try {
                    searchView.post(PairDispatchTask(9, searchView, activity))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            21 -> {
                val context = t as BaseAppActivity
                // The message text is read from a string resource by its numeric id, resolved for
                // the activity's current configuration.
                val message = context.getString(2131886706)
                context.showMessage(message)
            }
            22 -> (t as RectF).setEmpty()
            23 -> ShowingAdAppOpenActivity.runDelayedTask(t as ShowingAdAppOpenActivity)
            24 -> {
                // The listener is optional; when the controller holds none, this branch does
                // nothing.
                val listener = (t as DeleteSelectTextTask).controller.pageListener
                listener?.onEditorShown()
            }
            25 -> PdfTextEditorHelper.startEditText((t as InsertTextTask).controller)
            26 -> {
                // Only dereferences the editor.
                (t as FetchImageAnnotationsTask).editor
            }
            27 -> {
                val listener = (t as InsertImageTask).editor.pageListener
                listener?.onTextCopied()
            }
            28 -> (t as AutoExcludeFontPaddingTextView).requestLayout()
            else -> (t as GradientPinkTextView).requestLayout()
        }
    }
}
