/*
 * Runs one of thirty short, unrelated actions, chosen by an integer opcode fixed when the runnable
 * is built. Each branch casts the untyped target and payload to the types it expects, so a caller
 * must pair each opcode with matching arguments or run fails with ClassCastException. The branches
 * release a reader control, finish a scheduled job, retry a URI load and swap a spherical video
 * view's surface. Others make analytics calls behind CrashReportGuard, send an ad error report,
 * and update a PDF text editor's page view. Cases 0 to 28 are numbered, and every other opcode,
 * including negatives, falls into the selection-rectangle default branch.
 */
package app.dispatch

import fensatix.CrashReportGuard
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.Surface

import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.appevents.v_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.spw.system.ReaderControl
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAudio
import com.inmobi.media.E1_2
import com.inmobi.media.Hd_2
import com.inmobi.media.Ma_2
import com.inmobi.media.P0_2
import com.inmobi.media.R1_2
import com.inmobi.media.S0_2
import com.inmobi.media.f7_2
import com.inmobi.media.nb_2
import com.inmobi.media.ob
import com.inmobi.media.we_2
import com.inmobi.media.za_2
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

import ia.Q0_2
import ia.n0_2

import app.misc.SortComparator
import app.net.MultiWrapper
import ocr2.ChartAdapter
import loader.uri.UriLoader
import executor.ExecutorCallback
import a9.F_2
import Rb.l_2
import Eb.r_2

import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

import lib.zj.pdfeditor.PDFPageView
import lib.zj.pdfeditor.ZjPDFCore

import org.json.JSONObject

import pdf.textedit.BlockSelectionListener
import pdf.textedit.ChangeBlockStyleTask
import pdf.textedit.DeleteImageTask
import pdf.textedit.ImageBlockEntity
import pdf.textedit.PdfTextEditorHelper
import pdf.textedit.Rect
import pdf.textedit.TextResultTask

import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsMediaFilesFragment

import x5.j_2
import x5.u_2

/**
 * Runnable that picks one of several small tasks by [opcode] and runs it
 * with [target] and [payload].
 */
class DispatchRunnable(type: Int, target: Any?, payload: Any?) : Runnable {
    /**
     * Picks the branch in run, where 0 to 28 have their own case and any other value takes the
     * default branch.
     */
    @JvmField
    val opcode: Int
    /**
     * The expected type of target and payload depends on opcode, and several branches pass a null
     * straight on to the callee.
     */
    @JvmField
    val target: Any?
    @JvmField
    val payload: Any?

    init {
        this.opcode = type
        this.target = target
        this.payload = payload
    }

    /**
     * Runs only the branch for opcode, on the calling thread; exceptions not caught inside a
     * branch propagate to whoever runs this Runnable.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                // The control is removed from the concurrent pending map before its message is
                // posted, so the map no longer lists it once the post happens.
                val pending: ConcurrentHashMap<ReaderControl, Runnable> = (target as PictureKit).pendingReleases
                val control: ReaderControl = payload as ReaderControl
                pending.remove(control)
                control.postMessage(-268435456, null)
            }

            1 -> {
                val jobService: JobInfoSchedulerService = target as JobInfoSchedulerService
                // Passing false to jobFinished tells the scheduler not to reschedule the job;
                // params may be null and is passed as is.
                val params: JobParameters? = payload as JobParameters?
                jobService.jobFinished(params, false)
            }

            2 -> {
                val loader: UriLoader = target as UriLoader
                val uri: Uri? = payload as Uri?
                loader.busy = false
                loader.load(uri)
            }

            3 -> {
                // Target is a map entry whose key is the receiver; the entry's value is not used.
                val bVar: n9.b = ((target as Map.Entry<*, *>).key as n9.b)
                val aVar: n9.a_2? = payload as n9.a_2?
                bVar.a(aVar)
            }

            4 -> {
                val bVar: com.facebook.i_2.b = target as com.facebook.i_2.b
                bVar.b()
            }

            5 -> {
                val r: Runnable = target as Runnable
                try {
                    // An Exception from the wrapped runnable is reported to the callback's outer
                    // object and then rethrown, so the runner still sees it; Errors skip the
                    // report.
                    r.run()
                } catch (awe: Exception) {
                    (payload as ExecutorCallback).`this$0`.onError(awe)
                    throw awe
                }
            }

            6 -> {
                val glView: SphericalGLSurfaceView = target as SphericalGLSurfaceView
                // The old texture and surface are read before being overwritten so they can be
                // released once listeners hold the new surface.
                val oldSurfaceTexture: SurfaceTexture? = glView.field("surfaceTexture")
                val oldSurface: Surface? = glView.field("surface")
                val newSurfaceTexture: SurfaceTexture = payload as SurfaceTexture
                val newSurface: Surface = Surface(newSurfaceTexture)
                // The fields are set before listeners are notified, so a listener that reads the
                // view sees the new surface.
                glView.setField("surfaceTexture", newSurfaceTexture)
                glView.setField("surface", newSurface)
                for (listener: SphericalGLSurfaceView.VideoSurfaceListener in
                    glView.field<List<SphericalGLSurfaceView.VideoSurfaceListener>>("videoSurfaceListeners")) {
                    listener.onVideoSurfaceCreated(newSurface)
                }
                // The old texture and surface are released only after every listener has been
                // given the new surface, and only if they were set.
                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release()
                }
                if (oldSurface != null) {
                    oldSurface.release()
                }
            }

            7 -> {
                val eventName: String? = target as String?
                val params: Bundle? = payload as Bundle?
                if (!CrashReportGuard.isTracked(W4.a_2::class.java)) {
                    try {
                        val context: Context = com.facebook.e_2.a()
                        com.facebook.appevents.k_2(context, null).d(params, eventName)
                    } catch (awe: Throwable) {
                        CrashReportGuard.reportException(awe, W4.a_2::class.java)
                    }
                }
            }

            8 -> {
                // Cases 8 to 16 and 18 cast both arguments, each possibly null, and pass them
                // unchecked to a static method of the named type.
                val e1: E1_2? = target as E1_2?
                val inMobiAudio: InMobiAudio? = payload as InMobiAudio?
                E1_2.a(e1, inMobiAudio)
            }

            9 -> {
                val intent: Intent? = target as Intent?
                val context: Context? = payload as Context?
                Hd_2.a(intent, context)
            }

            10 -> {
                val ma: Ma_2? = target as Ma_2?
                val za: za_2? = payload as za_2?
                Ma_2.a(ma, za)
            }

            11 -> {
                val s0: S0_2? = target as S0_2?
                val reference: WeakReference<*>? = payload as WeakReference<*>?
                P0_2.a(s0, reference)
            }

            12 -> {
                val r1: R1_2? = target as R1_2?
                val adMetaInfo: AdMetaInfo? = payload as AdMetaInfo?
                R1_2.z(r1, adMetaInfo)
            }

            13 -> {
                val f7: f7_2? = target as f7_2?
                val context: Context? = payload as Context?
                f7_2.a(f7, context)
            }

            14 -> {
                val exceptionHandler: l_2<*, *>? = target as l_2<*, *>?
                val ex: nb_2? = payload as nb_2?
                ob.a(exceptionHandler, ex)
            }

            15 -> {
                val t: we_2? = target as we_2?
                val data: ByteArray? = payload as ByteArray?
                we_2.a(t, data)
            }

            16 -> {
                val application: we_2? = target as we_2?
                val data2: String? = payload as String?
                we_2.a(application, data2)
            }

            17 -> {
                val fragment: BaseToolsMediaFilesFragment = target as BaseToolsMediaFilesFragment
                // The list scrolls to the top only when the fragment has media files; with an
                // empty list, payload is never cast or used.
                if (fragment.mediaFiles.size > 0) {
                    val rv: RecyclerView = payload as RecyclerView
                    rv.scrollToPosition(0)
                }
            }

            18 -> {
                val listener: SdkInitializationListener? = target as SdkInitializationListener?
                val account: String? = payload as String?
                InMobiSdk.c(listener, account)
            }

            19 -> {
                val registry: com.facebook.appevents.a_2? = target as com.facebook.appevents.a_2?
                val session: v_2? = payload as v_2?
                if (!CrashReportGuard.isTracked(com.facebook.appevents.g_2::class.java)) {
                    try {
                        com.facebook.appevents.h_2.a(registry, session)
                    } catch (awe: Throwable) {
                        CrashReportGuard.reportException(awe, com.facebook.appevents.g_2::class.java)
                    }
                }
            }

            20 -> {
                val sender: e9.b = target as e9.b
                try {
                    // The transport is read inside the try, so a failure anywhere in forcing the
                    // send is swallowed and the latch is still counted down.
                    val transport: u5.h_2<F_2>? = sender.h
                    val eventPriority: u5.e_2 = u5.e_2.HIGHEST
                    // Only a u_2 transport is used: its a.d builds a j_2 event at HIGHEST
                    // priority, which is passed to d.a of x5.v_2.a() with 1, while any other
                    // transport only logs a warning.
                    if (transport is u_2) {
                        val event: j_2 = transport.a.d(eventPriority)
                        x5.v_2.a().d.a(event, 1)
                    } else {
                        val tag: String = B5.a_2.c("ForcedSender")
                        // Level 5 is Log.WARN, so the message is formatted only when warnings are
                        // enabled for the tag.
                        if (Log.isLoggable(tag, 5)) {
                            Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", transport))
                        }
                    }
                } catch (awe: Exception) {
                    // Exceptions while forcing the send are ignored.
                }
                // The count-down sits outside the try, so a thread waiting on this latch is
                // released even when the send threw.
                val latch: CountDownLatch = payload as CountDownLatch
                latch.countDown()
            }

            21 -> {
                val context: Context? = target as Context?
                val applicationId: String? = payload as String?
                if (!CrashReportGuard.isTracked(g5.a_2::class.java)) {
                    try {
                        // A null context or applicationId throws NullPointerException here, and
                        // the outer catch reports it for g5.a_2.
                        val prefs: SharedPreferences = context!!.getSharedPreferences("com.facebook.sdk.attributionTracking", 0)
                        val pingKey: String = applicationId!! + "pingForOnDevice"
                        // A stored 0, the default for a missing key, means no ping is recorded for
                        // this id; for id 123 the key is 123pingForOnDevice.
                        if (prefs.getLong(pingKey, 0) == 0L) {
                            if (!CrashReportGuard.isTracked(g5.c_2::class.java)) {
                                try {
                                    g5.c_2.a.b(1, r_2.a, applicationId)
                                } catch (awe: Throwable) {
                                    CrashReportGuard.reportException(awe, g5.c_2::class.java)
                                }
                            }
                            // The timestamp is written even if the inner call threw and was
                            // reported, so each id is pinged at most once until the preference is
                            // cleared; apply saves asynchronously.
                            prefs.edit().putLong(pingKey, System.currentTimeMillis()).apply()
                        }
                    } catch (awe: Throwable) {
                        CrashReportGuard.reportException(awe, g5.a_2::class.java)
                    }
                }
            }

            22 -> {
                val eventName: String? = target as String?
                val buttonText: String = payload as String
                // Payload is cast to a non-null String, so a null payload throws, and an empty
                // float array goes as the third argument.
                i5.f_2.a_2.c(eventName, buttonText, FloatArray(0))
            }

            23 -> {
                val adError: Q0_2 = target as Q0_2
                val root: JSONObject = JSONObject()
                // All puts share one try, so if one throws the rest are skipped and the JSON built
                // so far is still sent.
                try {
                    root.put("sdk", "myTarget")
                    root.put("sdkver", "5.27.2")
                    root.put("os", "Android")
                    root.put("osver", Build.VERSION.RELEASE)
                    root.put("type", adError.b)
                    root.put("name", adError.a)
                    // App and appver come from static fields of Q0_2 and are added only when set;
                    // the per-error fields below are likewise optional.
                    if (Q0_2.h != null) {
                        root.put("app", Q0_2.h)
                    }
                    if (Q0_2.i != null) {
                        root.put("appver", Q0_2.i)
                    }
                    if (adError.c != null) {
                        root.put("message", adError.c)
                    }
                    // A slot of 0 or below is left out of the report.
                    if (adError.d > 0) {
                        root.put("slot", adError.d)
                    }
                    if (adError.e != null) {
                        root.put("url", adError.e)
                    }
                    if (adError.f != null) {
                        root.put("bannerId", adError.f)
                    }
                    if (adError.g != null) {
                        root.put("data", adError.g)
                    }
                } catch (ignored: Throwable) {
                }
                val result: String = root.toString()
                D4.a_2.e(null, "send message to log:\n " + result)
                // The JSON is encoded as UTF-8 bytes and then Base64 with DEFAULT flags, which
                // inserts line breaks into long output.
                val encoded: String = Base64.encodeToString(result.toByteArray(StandardCharsets.UTF_8), android.util.Base64.DEFAULT)
                // Payload is cast to a nullable Context and passed as the sender's first argument.
                val sender: n0_2 = n0_2(8)
                sender.c(payload as Context?, "https://ad.mail.ru/sdk/log/", encoded, null)
            }

            24 -> {
                val wrapper: MultiWrapper? = target as MultiWrapper?
                if (wrapper != null) {
                    val adapter: ChartAdapter? = wrapper.target as ChartAdapter?
                    if (adapter != null) {
                        adapter.onStatus(payload as String)
                    }
                }
            }

            25 -> {
                val helper: PdfTextEditorHelper = target as PdfTextEditorHelper
                val font: ZjPDFCore.FontInfo? = payload as ZjPDFCore.FontInfo?
                helper.pageView.setEditArea(helper.editRect)
                helper.fontInfo = font
                helper.notifyFontInfo(null)
                if (!helper.isEditorVisible(false)) {
                    helper.updateClipRect(false)
                }
                helper.pageView.invalidate()
            }

            26 -> {
                val task: TextResultTask = target as TextResultTask
                // Nothing happens when the page view has no text callback.
                val listener: PDFPageView.TextEditorCallbackProxy? = task.pageView.textCallback
                if (listener != null) {
                    listener.onTextResult(payload as String?)
                }
            }

            27 -> {
                val task: ChangeBlockStyleTask = target as ChangeBlockStyleTask
                val helper: PdfTextEditorHelper = task.controller
                val selectionData: Rect? = payload as Rect?
                if (helper.selectedBlock != null) {
                    val listener: BlockSelectionListener? = helper.pageListener
                    if (listener != null) {
                        listener.onBlockSelected(selectionData)
                    }
                }
            }

            28 -> {
                val task: DeleteImageTask = target as DeleteImageTask
                val imageList: ArrayList<ImageBlockEntity>? = payload as ArrayList<ImageBlockEntity>?
                task.editor.imageItems = imageList
                task.editor.pageView.invalidate()
            }

            else -> {
                // The default branch handles every opcode outside 0 to 28, so target must then be
                // a SelectDataCallback and payload a RectF array.
                val data: PdfTextEditorHelper.SelectDataCallback = target as PdfTextEditorHelper.SelectDataCallback
                val allRects: Array<RectF> = payload as Array<RectF>
                val init: PdfTextEditorHelper = data.`this$0`
                // The new rects replace the old selection and are sorted with SortComparator(7)
                // before updateSelectionRects, which then works on the ordered list.
                init.selectedRects.clear()
                Collections.addAll(init.selectedRects, *allRects)
                Collections.sort(init.selectedRects, SortComparator(7))
                init.updateSelectionRects()
                val view: PDFPageView = init.pageView
                // The view is invalidated before notifyBlockBounds and refreshOverlay run, in that
                // order.
                view.invalidate()
                init.notifyBlockBounds()
                view.refreshOverlay()
            }
        }
    }

    // SphericalGLSurfaceView keeps its surface, texture and surface listeners private, with no
    // public setter; they are read and set by their names in media3.
    @Suppress("UNCHECKED_CAST")
    private fun <T> SphericalGLSurfaceView.field(name: String): T =
        SphericalGLSurfaceView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Like field, this looks the name up only among fields declared on SphericalGLSurfaceView
     * itself and throws NoSuchFieldException if none matches.
     */
    private fun SphericalGLSurfaceView.setField(name: String, value: Any?) =
        SphericalGLSurfaceView::class.java.getDeclaredField(name).apply { isAccessible = true }.set(this, value)
}
