/*
 * Runs one of 29 actions, chosen by the integer kind, after casting the untyped target to the type
 * that action expects. The target and kind must match when the object is built, because a wrong
 * target type only throws ClassCastException later, inside run(). Kinds 0 to 27 each cast to their
 * own type; every other kind, including 28 from the secondary constructor, reaches the else
 * branch. Most branches set view, dialog or lifecycle state on the target. A few start activities
 * or post further runnables, and kinds 21 to 27 only forward the target to a static call on a
 * library class.
 */
package app.dispatch3

import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.ai.dialog.RenameAiFolderDialog
import app.animation.AnimationController
import app.fragment.UiTask
import app.home.HomeFragment
import app.list.ItemRemover
import app.zenmerex.EditorHelper
import app.task2.ScanTask
import app.ui2.KeyboardShowRunnable
import app.ui2.OptionDialog
import androidx.core.view.ViewCompat
import app.filter.SwitchTipController
import app.enums.DocumentType
import app.ai.AiDocumentStore
import app.report.ReportHelper
import fensatix.CrashReportGuard
import com.facebook.internal.h_2
import com.facebook.internal.i_2
import com.google.android.material.search.SearchView
import com.inmobi.ads.InMobiAudio
import com.inmobi.media.A0_2
import com.inmobi.media.B0_2
import com.inmobi.media.J4_2
import com.inmobi.media.M1_2
import com.inmobi.media.Ya_2
import com.inmobi.media.d0_2
import com.inmobi.media.kf_2
import com.inmobi.media.lf_2
import com.inmobi.media.o6_2
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraIDCardTypeCoverView
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.view.zoomlayout.ZoomLayout
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter
import zalrorio.scan.pdf.scanner.free.wps.widget.CursorHandleView
import zalrorio.scan.pdf.scanner.free.R

/**
 * Posted task that runs one of several actions on [target], chosen by [kind].
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {

    /**
     * Stores the callback as the target with kind 28, which no numbered branch matches, so run()
     * falls to the else branch and calls onSuccess on it; only the callback is stored.
     */
    constructor(callback: i_2.b, source: h_2) : this(callback, 28)

    /**
     * Many branches touch views, dialogs or a LifecycleRegistry, which Android requires on the
     * main thread, so this runnable is meant to be posted there; branch 5 may return from run()
     * itself.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as ResultActivity
                val doc = activity.document
                if (doc != null) {
                    // Does nothing when the result screen has no document; otherwise it makes the
                    // same capture call as the add-pages click on that screen, with the document's
                    // id.
                    CameraActivityLogic.Launcher.startCaptureForResult(activity, 601, doc.documentId)
                }
                Unit
            }

            1 -> {
                val dialog = target as OptionDialog
                val titleView = dialog.titleView
                if (titleView != null) {
                    // The cast assumes the title view's parent is a ConstraintLayout; params of
                    // any other layout type throw ClassCastException here.
                    val lp = titleView.layoutParams as ConstraintLayout.LayoutParams
                    val start = dialog.context.resources.getDimensionPixelSize(R.dimen.option_dialog_margin)
                    val end = dialog.context.resources.getDimensionPixelSize(R.dimen.option_dialog_margin_end)
                    lp.setMarginStart(start)
                    lp.setMarginEnd(end)
                    // Assigning layoutParams back, not only mutating lp, makes the view request a
                    // new layout so the new start and end margins take effect.
                    titleView.layoutParams = lp
                }
                Unit
            }

            2 -> {
                val app = target as AnimationController
                app.setActive(true)
                Unit
            }

            3 -> {
                val helper = target as EditorHelper
                val image = helper.secondary as ImageView
                // Hides the image while holding the lock on helper.primary, so it cannot
                // interleave with other code synchronized on that object; any exception is printed
                // and swallowed.
                synchronized(helper.primary) {
                    try {
                        image.setVisibility(View.GONE)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Unit
            }

            4 -> {
                val remover = target as ItemRemover
                // The removed flag makes repeated runs harmless: after the first, the listener is
                // not told again and the remover is not removed twice. The listener gets the
                // position before the remover drops itself from its outer items list.
                if (!remover.removed) {
                    remover.listener?.onItemRemoved(remover.position)
                    remover.outer.items.remove(remover)
                    remover.removed = true
                }
                Unit
            }

            5 -> {
                val searchView = target as SearchView
                val editText = searchView.editText
                editText.clearFocus()
                // When the search view uses the window insets controller and one is found, it
                // hides the keyboard and the method returns early, skipping the InputMethodManager
                // path.
                if (searchView.isUseWindowInsetsController) {
                    val host = ViewCompat.getWindowInsetsController(editText)
                    if (host != null) {
                        host.hide(View.GONE)
                        return
                    }
                }
                // Fallback when the insets controller is not used or not found: asks
                // InputMethodManager to hide the keyboard for the edit text's window, with flags
                // 0, and does nothing if the service is missing.
                val imm = ContextCompat.getSystemService(editText.context, InputMethodManager::class.java)
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.windowToken, 0)
                }
                Unit
            }

            6 -> {
                val fragment = target as HomeFragment
                // Scrolling is allowed only outside select mode: selectMode true gives
                // setListScrollable(false), false gives true.
                fragment.setListScrollable(!fragment.selectMode)
                Unit
            }

            7 -> {
                val activity = target as MainActivity
                activity.isPending = false
                Unit
            }

            8 -> {
                val dialog = target as RenameAiFolderDialog
                val host = dialog.activity
                val edit = dialog.nameEditText
                if (edit != null) {
                    try {
                        // Does not show the keyboard now; it posts a KeyboardShowRunnable of kind
                        // 1 on the edit text to run 200 ms later. Nothing is posted when the edit
                        // text is null, and a failure to post is printed and swallowed.
                        edit.postDelayed(KeyboardShowRunnable(edit, host, 1), 200L)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Unit
            }

            9 -> {
                val zoomLayout = target as ZoomLayout
                // Queues a UiTask of kind 9 on the content view so it runs after the current
                // message; nothing is queued when there is no content view.
                zoomLayout.getContentView()?.post(UiTask(zoomLayout, 9))
                Unit
            }

            10 -> {
                val cover = target as CameraIDCardTypeCoverView
                CameraIDCardTypeCoverView.refreshCover(cover)
                Unit
            }

            11 -> {
                val fragment = target as PDFFilesFragment
                // Returns the list to the top only when the file list is non-empty; with zero
                // files no scroll is requested.
                if (fragment.fileList.size > 0) {
                    val recycler = fragment.listRCV
                    recycler.scrollToPosition(0)
                }
                Unit
            }

            12 -> {
                val scroll = target as WPSViewerScrollHandleInter
                val controller = scroll.autoHideController
                // The secondary view is hidden every time, while the primary view becomes visible
                // only when the controller has a condition and that condition allows the primary.
                val secondary = controller.secondaryView
                if (secondary != null) {
                    secondary.setVisibility(View.GONE)
                }
                val condition = controller.condition
                if (condition != null && condition.isPrimaryAllowed()) {
                    val primary = controller.primaryView
                    if (primary != null) {
                        primary.setVisibility(View.VISIBLE)
                    }
                }
                Unit
            }

            13 -> {
                val task = target as ScanTask
                // A released task is skipped, so its callback never paints it after release.
                if (!task.released) {
                    task.callback.paint(task)
                }
                Unit
            }

            14 -> {
                val activity = target as ViewDocActivity
                val doc = activity.document
                if (doc != null) {
                    val docId = doc.documentId
                    val type = DocumentType.TYPE_ADD_NEW
                    // Clears the stored AI document for this activity before opening the picture
                    // picker for the same document.
                    AiDocumentStore.storeFactory.create(activity).clearDocument(activity)
                    val intent = Intent(activity, PickPictureActivity::class.java)
                    intent.putExtra("xgderr", 114)
                    intent.putExtra("gwer", type.value)
                    intent.putExtra("rtehgy", docId)
                    // 114 is passed both as an extra and as the request code, with the add-new
                    // type's value and the document id under the other two keys.
                    activity.startActivityForResult(intent, 114)
                }
                Unit
            }

            15 -> {
                val helper = target as ReportHelper
                // Runs the report only while CrashReportGuard does not list ReportHelper as
                // tracked. Any Throwable from report() goes to the guard with the same class
                // instead of escaping run().
                if (!CrashReportGuard.isTracked(ReportHelper::class.java)) {
                    try {
                        helper.report()
                    } catch (throwable: Throwable) {
                        CrashReportGuard.reportException(throwable, ReportHelper::class.java)
                    }
                }
                Unit
            }

            16 -> {
                val handle = target as CursorHandleView
                val listener = handle.cursorListener
                if (listener != null) {
                    // Sends the handle's current cursor location to its listener, if one is set.
                    listener.onCursorLocation(handle.getEditCursorLocation())
                }
                Unit
            }

            17 -> {
                val playback = target as InMobiAudio
                InMobiAudio.a(playback)
                Unit
            }

            18 -> {
                val tipController = target as SwitchTipController
                tipController.hide()
                Unit
            }

            19 -> {
                val dispatch = target as ProcessLifecycleOwner
                // The owner's counters are private; its registry's state tells what was sent.
                val registry = dispatch.lifecycle as LifecycleRegistry
                // ON_PAUSE is sent first; ON_STOP follows it, so a single run never sends stop
                // before pause.
                if (registry.currentState == Lifecycle.State.RESUMED) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // Reached after the pause step, so a RESUMED owner gets ON_PAUSE then ON_STOP in
                // this one run, a STARTED owner gets only ON_STOP, and a CREATED or lower owner
                // gets neither.
                if (registry.currentState == Lifecycle.State.STARTED) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                }
                Unit
            }

            20 -> {
                val progressBar = target as ContentLoadingProgressBar
                System.currentTimeMillis()
                // Sets the bar visible at once through setVisibility rather than through the bar's
                // own show().
                progressBar.setVisibility(View.VISIBLE)
                Unit
            }

            21 -> {
                // Kinds 21 to 27 do no checks of their own; each passes the cast target to one
                // static call and returns.
                val timer = target as B0_2
                A0_2.a(timer)
                Unit
            }

            22 -> {
                val kv = target as J4_2
                J4_2.a(kv)
                Unit
            }

            23 -> {
                val album = target as M1_2
                M1_2.d(album)
                Unit
            }

            24 -> {
                val json = target as JSONObject
                Ya_2.b(json)
                Unit
            }

            25 -> {
                val timer = target as d0_2
                d0_2.a(timer)
                Unit
            }

            26 -> {
                val slot = target as lf_2
                kf_2.a(slot)
                Unit
            }

            27 -> {
                val timer = target as o6_2
                o6_2.B(timer)
                Unit
            }

            else -> {
                // Catches every kind not listed above, not only 28. A target that is not this
                // callback type throws ClassCastException.
                val append = target as i_2.b
                append.onSuccess()
                Unit
            }
        }
    }
}
