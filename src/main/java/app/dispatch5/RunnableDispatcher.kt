/*
 * Runs one of many deferred actions, picked by kind, so one Runnable type can be posted to
 * handlers, executors or timers. What owner and argument must hold depends on kind, and each
 * branch casts them without checks, so a wrong pairing fails with ClassCastException only when
 * run. The branches cover view updates, loader and listener callbacks, timer scheduling, a root
 * check written into a shared map, and result delivery through weakly held listeners. Any kind
 * other than 0 through 22 falls into the last branch.
 */
package app.dispatch5

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.launch
import app.tools.click.PdfFitDataCoroutine
import kotlinx.coroutines.Dispatchers
import com.google.android.spw.edit.wp.util.DocxCreateUtil
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.media.F6_2
import com.inmobi.media.Ib_2
import com.inmobi.media.J6_2
import com.inmobi.media.S0_2
import com.inmobi.media.U3_2
import com.inmobi.media.ec_2
import com.inmobi.media.l9_2
import com.inmobi.media.o6_2
import com.inmobi.media.s_2
import com.inmobi.media.v6_2
import com.inmobi.media.we_2
import com.inmobi.media.z5_2
import config.ConfigHolder
import fensatix.CrashReportGuard
import device.ContextHandler
import device.RootDetector
import kotlin.jvm.functions.Function0
import indexing.IndexingService
import listener.ListenerTask
import loader.RequestLoader
import runner.TaskRunner
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import lib.zj.pdfeditor.PDFReaderView
import lib.zj.pdfeditor.PageView
import zalrorio.scan.pdf.scanner.free.logic.file.FileActionDialog
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureCutAddActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository
import zalrorio.scan.pdf.scanner.free.logic.removebg.HandWritingTask
import zalrorio.scan.pdf.scanner.free.logic.removebg.ImageLoader
import zalrorio.scan.pdf.scanner.free.logic.removebg.WatermarkRemover
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.R

/**
 * kind selects the branch in run, owner is the object acted on, and argument is its extra input;
 * both may be null only where a branch allows it.
 */
class RunnableDispatcher(
    val kind: Int,
    val owner: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            // The cast requires argument to be a non-null Exception before it reaches
            // DocxCreateUtil.c.
            0 -> DocxCreateUtil.c(owner as DocxCreateUtil.Callback, argument as Exception)

            1 -> {
                val task = owner as ListenerTask
                // The exception travels through the task's callback to its loader's error
                // listener.
                task.callback.loader.errorListener.onError(argument as Exception)
            }

            2 -> {
                val request = owner as RequestLoader.LoadRequest
                val loader = request.loader

                // Loads only while the loader has active users and the request is not released;
                // otherwise the request is dropped and never added to requests.
                if (loader.activeCount != 0 && !request.released) {
                    // looper is asserted non-null, so a loader without one throws
                    // NullPointerException here.
                    val assetSource = loader.looper!!
                    // The handle is stored before the request joins requests, so every entry added
                    // here has its handle set.
                    request.handle = loader.load(assetSource, request.source, argument as ConfigHolder, false)
                    loader.requests.add(request)
                }
            }

            3 -> {
                val activity = owner as PickPictureCutAddActivity
                val paths = argument as ArrayList<*>

                try {
                    // Scrolls only when the shared picture repository is non-empty; any failure
                    // while scrolling is printed and swallowed.
                    if (PickPictureRepository.AppSingleton.getInstance().getPictures().size > 0) {
                        val layoutManager = activity.bottomViewThumbRCV.getLayoutManager()
                        // With a layout manager that is not a LinearLayoutManager the position
                        // counts as 0, and then only the smooth scroll can run, since the jump
                        // needs a LinearLayoutManager.
                        val lastVisiblePosition =
                            if (layoutManager is LinearLayoutManager) layoutManager.findLastVisibleItemPosition() else 0

                        // Within 10 positions of the end, the list scrolls smoothly. Otherwise it
                        // jumps so the last item sits at offset 0. For example, last visible 3
                        // with 20 paths gives a difference of 17, so it jumps to index 19.
                        if (kotlin.math.abs(lastVisiblePosition - paths.size) < 10) {
                            activity.bottomViewThumbRCV.smoothScrollToPosition(paths.size - 1)
                        } else if (layoutManager is LinearLayoutManager) {
                            layoutManager.scrollToPositionWithOffset(paths.size - 1, 0)
                        }
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            4 -> {
                val dialog = owner as FileActionDialog
                val count = dialog.fileCount
                val subtitle = argument as AppCompatTextView?
                val context = dialog.dialogContext

                // Counts above 1 use the plural string, while 0 and 1 both use the singular one; a
                // null subtitle skips the update.
                if (count > 1) {
                    subtitle?.setText(context.getString(R.string.file_action_delete_many, count.toString()))
                } else {
                    subtitle?.setText(context.getString(R.string.file_action_delete_one, count.toString()))
                }
            }

            5 -> {
                val service = owner as IndexingService
                val task = argument as IndexingService.IndexingTask
                // Returns without rescheduling while CrashReportGuard tracks IndexingService.
                if (CrashReportGuard.isTracked(IndexingService::class.java)) {
                    return
                }
                try {
                    try {
                        // The earlier timer is cancelled first, so at most one repeating task runs
                        // for each service.
                        val oldTimer = service.timer
                        if (oldTimer != null) {
                            oldTimer.cancel()
                        }
                        // Clearing previousState means the first run of the new task sees null.
                        service.previousState = null
                        val timer = Timer()
                        // Runs the task at once and then every 1000 ms on the timer's own thread.
                        // A TimerTask can be scheduled only once, so reusing a task throws
                        // IllegalStateException; that is logged below, and service.timer keeps the
                        // cancelled old timer.
                        timer.scheduleAtFixedRate(task, 0L, 1000L)
                        service.timer = timer
                    } catch (e: Exception) {
                        Log.e(IndexingService.TAG, "Error scheduling indexing job", e)
                    }
                } catch (t: Throwable) {
                    // Throwables that escape the inner handler, Errors included, go to
                    // CrashReportGuard instead of propagating.
                    CrashReportGuard.reportException(t, IndexingService::class.java)
                }
            }

            // Kinds 6 through 16 only cast owner and argument and pass them to the named static
            // method; each cast fixes the types that kind needs.
            6 -> InMobiBanner.a(owner as InMobiBanner, argument as Function0<*>)

            7 -> SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(
                owner as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper,
                argument as WindowLayoutInfo
            )

            8 -> J6_2.a(owner as LinkedHashMap<*, *>, argument as F6_2)

            9 -> S0_2.b(owner as S0_2, argument as ec_2)

            10 -> U3_2.a(owner as LinkedHashMap<*, *>, argument as Context)

            11 -> l9_2.a(owner as l9_2, argument as Uri)

            12 -> o6_2.x(owner as o6_2, argument as AdMetaInfo)

            13 -> s_2.d(owner as z5_2, argument as Ib_2)

            14 -> v6_2.c(owner as v6_2, argument as String)

            15 -> we_2.a(owner as we_2, argument as AdMetaInfo)

            16 -> we_2.a(owner as we_2, argument as InMobiAdRequestStatus)

            17 -> {
                val fragment = owner as BaseToolsPDFFilesFragment
                // Puts the fragment into its loading state: the loading layout shows, while the
                // progress bar, the empty and not-found views and both footers hide.
                fragment.viewLoading.setVisibility(View.VISIBLE)

                val progressBar = fragment.progressBar
                progressBar?.setVisibility(View.GONE)

                fragment.viewEmpty.setVisibility(View.GONE)
                fragment.fileNotFound.setVisibility(View.GONE)

                fragment.listFooter?.setVisibility(View.GONE)
                fragment.emptyFooter?.setVisibility(View.GONE)

                // The listener hears that loading started before any background work is launched.
                fragment.listener?.onLoadingChanged(true)

                // If getScope returns null, no work is launched and the views stay in the loading
                // state set above.
                fragment.getScope()?.let { scope ->
                    scope.launch(Dispatchers.IO) { PdfFitDataCoroutine(argument as Context).run() }
                }
            }

            18 -> (owner as ContextHandler).handle(argument as Context)

            19 -> {
                val detector = owner as RootDetector
                val output = argument as HashMap<String, String>
                // isRooted is only ever 0 or 1. Each later check runs only while it is still 0, so
                // the first check that finds something ends the search.
                var isRooted = 0

                // Build signed with test keys
                val tags = Build.TAGS
                // Build.TAGS can be null, so it is checked before contains.
                if (tags != null && tags.contains("test-keys")) {
                    isRooted = 1
                }

                // Known su binary locations
                if (isRooted == 0) {
                    val superSuPaths = arrayOf(
                        "/system/app/Superuser.apk",
                        "/sbin/su",
                        "/system/bin/su",
                        "/system/xbin/su",
                        "/data/local/xbin/su",
                        "/data/local/bin/su",
                        "/system/sd/xbin/su",
                        "/system/bin/failsafe/su",
                        "/data/local/su",
                        "/su/bin/su"
                    )
                    for (path in superSuPaths) {
                        // Only existence is tested, not whether the file can be run.
                        if (File(path).exists()) {
                            isRooted = 1
                            break
                        }
                    }
                }

                // su reachable through "which"
                if (isRooted == 0) {
                    val runtime = Runtime.getRuntime()
                    val commands = arrayOf(
                        "/system/xbin/which su",
                        "/system/bin/which su",
                        "which su"
                    )
                    for (cmd in commands) {
                        // A command that cannot be started is skipped, and the next one is tried.
                        val process: Process = try {
                            runtime.exec(cmd)
                        } catch (t: Throwable) {
                            continue
                        }

                        var reader: BufferedReader? = null
                        try {
                            reader = BufferedReader(InputStreamReader(process.getInputStream()))
                        } catch (t: Throwable) {
                            reader = null
                        }

                        if (reader != null) {
                            try {
                                val builder = StringBuilder()
                                while (true) {
                                    val line = reader.readLine()
                                    if (line == null) break
                                    builder.append(line)
                                }
                                process.destroy()
                                // Any output from which counts as a find, since which prints a
                                // path only when it locates su.
                                if (!TextUtils.isEmpty(builder.toString())) {
                                    isRooted = 1
                                }
                            } catch (t: Throwable) {
                            }
                            try {
                                reader.close()
                            } catch (t: Throwable) {
                            }
                            // On a find, the process is destroyed and the remaining commands are
                            // skipped.
                            if (isRooted != 0) {
                                try {
                                    process.destroy()
                                } catch (t: Throwable) {
                                }
                                break
                            }
                        }
                        try {
                            // Runs for each command that started, including when no reader could
                            // be made, so no process is left running; a second destroy is harmless
                            // inside the catch.
                            process.destroy()
                        } catch (t: Throwable) {
                        }
                    }
                }

                // Magisk mount points in this process's mounts
                if (isRooted == 0) {
                    // The mount table belongs to this process and is named from its pid; for pid
                    // 1234 the path is /proc/1234/mounts.
                    val mountsFile = String.format(Locale.US, "/proc/%d/mounts", android.os.Process.myPid())
                    var reader: BufferedReader? = null
                    try {
                        reader = BufferedReader(InputStreamReader(FileInputStream(mountsFile)))
                        val markers = arrayOf(
                            "/sbin/.magisk/",
                            "/sbin/.core/mirror",
                            "/sbin/.core/img",
                            "/sbin/.core/db-0/magisk.db"
                        )
                        while (true) {
                            val line = reader.readLine() ?: break
                            // The inner break leaves only the marker loop, so the remaining lines
                            // are still read after isRooted becomes 1.
                            for (marker in markers) {
                                if (line.contains(marker)) {
                                    isRooted = 1
                                    break
                                }
                            }
                        }
                    } catch (t: Throwable) {
                    }
                    try {
                        // Closing is tried even after a read failure; a null reader means the file
                        // never opened.
                        reader?.close()
                    } catch (t: Throwable) {
                    }
                }

                // Writing under the detector's lock orders this update with other code that
                // synchronizes on the same detector; the key rooted gets "1" or "0".
                synchronized(detector) {
                    output.put("rooted", if (isRooted != 0) "1" else "0")
                }
            }

            20 -> {
                val runnable = argument as Runnable
                val slot = owner as TaskRunner.Slot
                try {
                    // finally makes slot.onComplete run even when the task throws, and the
                    // exception still propagates after it.
                    runnable.run()
                } finally {
                    slot.onComplete()
                }
            }

            21 -> {
                val readerView = owner as PDFReaderView
                val pageView = argument as PageView?
                pageView?.let {
                    // In smart mode both sizes come from computeSmartSize, which is called twice;
                    // otherwise they come from the page itself. A null page view does nothing.
                    if (!readerView.isSmartMode()) {
                        val pageSize = readerView.computePageSize(it)
                        val fitSize = readerView.computeFitSize(it)
                        readerView.applySize(pageSize, fitSize)
                    } else {
                        readerView.applySize(readerView.computeSmartSize(), readerView.computeSmartSize())
                    }
                }
            }

            22 -> {
                val handwritingTask = owner as HandWritingTask
                // Listeners are found by request id and held weakly, so a missing entry or a
                // collected listener drops the result silently.
                val ref = ImageLoader.listeners.get(handwritingTask.requestId)
                if (ref != null) {
                    val callback = ref.get()
                    if (callback != null) {
                        callback.onResult(argument as HandWritingTask.ImageResult)
                    }
                }
            }

            else -> {
                // Works like the branch above, keyed by the remover's request id and delivering a
                // RemoveResult.
                val watermarkRemover = owner as WatermarkRemover
                val ref = ImageLoader.listeners.get(watermarkRemover.requestId)
                if (ref != null) {
                    val callback = ref.get()
                    if (callback != null) {
                        callback.onResult(argument as WatermarkRemover.RemoveResult)
                    }
                }
            }
        }
    }
}
