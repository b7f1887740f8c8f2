/*
 * One class implements many listener and provider interfaces. The kind, fixed at construction, and
 * target, an untyped holder, decide which of them an instance serves. Each secondary constructor
 * sets kind and stores its argument in target, and every override casts target to the type it
 * expects. Calling a method on an instance built for another use therefore throws
 * ClassCastException. zza_5 and a switch on kind to choose how target is unwrapped. k stores a
 * handler in target, and f serializes an event through serializeEvent and passes it to that
 * handler. readCachedSettings parses a File held in target.
 */
package app.upgrade

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Assertions
import androidx.media3.extractor.text.Subtitle
import app.analytics.AnalyticsTracker
import app.slider.SliderListener
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.google.android.gms.ads.nonagon.signalgeneration.zzbk
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.Clock
import com.google.android.gms.internal.ads.zzdes
import com.google.android.gms.internal.ads.zzgdj
import com.google.android.gms.measurement.internal.zzab
import com.google.android.gms.measurement.internal.zzfw
import com.google.android.gms.measurement.internal.zzhc
import com.google.android.gms.measurement.internal.zzhj
import com.google.android.gms.measurement.internal.zznc
import com.google.android.gms.measurement.internal.zznp
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Collections
import kotlin.coroutines.Continuation
import lib.zj.pdfeditor.PDFView
import lib.zj.pdfeditor.PageView
import org.json.JSONException
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * kind never changes after construction, but target is mutable and k replaces it.
 */
open class TypedDelegate constructor(val kind: Int) : OnCompleteListener<kotlin.Any?>, CustomEventNativeListener,
    zzgdj<kotlin.Any?>, X6.c_2, W8.b, X8.b, Z6.k_2, d6.S_2, d6.v_2, SliderListener, Subtitle, z5.b,
    inject.InstanceSource {
    // what target holds depends on kind
    var target: kotlin.Any? = null

    /**
     * Kind 12: target becomes the settings JSON file under store.b, which readCachedSettings
     * reads.
     */
    constructor(store: d9.c_2) : this(12) {
        this.target = File(store.b, "com.crashlytics.settings.json")
    }

    /**
     * Kind 10: a null argument makes checkNotNull throw. n, o, p, zzd, zzj, zzl, zzb() and zza()
     * later cast target back to zzhj.
     */
    constructor(measurement: zzhj) : this(10) {
        Preconditions.checkNotNull(measurement)
        this.target = measurement
    }

    /**
     * Kind 11: name is ignored, and the five-argument a casts target back to zznc.
     */
    constructor(client: zznc, name: String?) : this(11) {
        this.target = client
    }

    /**
     * General form for kinds without a dedicated constructor; it stores the given target as is.
     */
    constructor(target: kotlin.Any?, kind: Int) : this(kind) {
        this.target = target
    }

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun serializeEvent(bundle: Bundle, name: String?): String {
            val json = JSONObject()
            val paramsJson = JSONObject()
            for (key in bundle.keySet()) {
                paramsJson.put(key, bundle.get(key))
            }
            json.put("name", name)
            json.put("parameters", paramsJson)
            return json.toString()
        }
    }

    /**
     * Kind 4 holds a D2.b and returns its a. Any other kind expects a TypedDelegate wrapping a
     * D2.b and passes that a to W6.m_2.
     */
    override fun zza_5(): kotlin.Any? {
        when (this.kind) {
            4 -> return (target as D2.b).a
            else -> {
                val context = ((target as TypedDelegate).target as D2.b).a
                return W6.m_2(context)
            }
        }
    }

    /**
     * Kind 8 unwraps a nested TypedDelegate before reading Y6.S0_2.a. Kind 7 chains A6.a_2 (given
     * 11), Z6.j_2 and Y6.O_2. Every other kind reads a straight from a Y6.S0_2.
     */
    override fun a(): kotlin.Any? {
        when (this.kind) {
            8 -> run {
                val context = ((target as TypedDelegate).target as Y6.S0_2).a
                return Y6.X_2(context)
            }
            7 -> run {
                val provider = A6.a_2(target as F9.k_2, 11)
                val wrapper = Z6.j_2(provider)
                return Y6.O_2(wrapper)
            }
            else -> {
                return (target as Y6.S0_2).a
            }
        }
    }

    /**
     * Undoes onSliderPressed: it unlocks auto-hide and restarts its timer. It then unlocks every
     * child page whose key is edited, and PageView ones get editing re-enabled and refreshed. Each
     * such child must be a PDFView or the cast throws.
     */
    override fun onSliderReleased() {
        val pdfReaderActivity = target as PDFReaderActivity
        val autoHideViewController = pdfReaderActivity.autoHideViewController
        autoHideViewController?.locked = false
        autoHideViewController?.restartHideTimer()
        val readerView = pdfReaderActivity.pdfReaderView
        if (readerView != null) {
            for ((key, value) in readerView.childViews) {
                if (key.isEdited) {
                    (value as PDFView).unlock()
                    if (value is PageView) {
                        value.editEnabled = true
                        value.refreshEditState()
                    }
                }
            }
        }
    }

    /**
     * Logs the slider click only outside editing. It then hides the menu and locks auto-hide until
     * release. If the current edit page is a PageView, its editing is turned off, its edit state
     * is cleared and its popup is dismissed.
     */
    override fun onSliderPressed() {
        val pdfReaderActivity = target as PDFReaderActivity
        if (!pdfReaderActivity.isEditing()) {
            AnalyticsTracker.logAction("files_readpage", "read_slider_click_pdf")
        }
        pdfReaderActivity.setMenuVisible(false)
        val autoHideViewController = pdfReaderActivity.autoHideViewController
        autoHideViewController?.locked = true
        val pageView = pdfReaderActivity.pdfReaderView?.getCurEditPage()
        if (pageView is PageView) {
            pageView.editEnabled = false
            pageView.clearEditState()
            pageView.popupWindow?.dismiss()
        }
    }

    /**
     * As a Subtitle this holds one event at time 0, so any index other than 0 makes checkArgument
     * throw IllegalArgumentException.
     */
    override fun getEventTime(index: Int): Long {
        Assertions.checkArgument(index == 0)
        return 0L
    }

    override fun getEventTimeCount(): Int {
        return 1
    }

    /**
     * Does nothing until k has stored a handler. The message sent is "$A$:" followed by the
     * serializeEvent JSON. On a JSONException the event is dropped with only a warning log.
     */
    override fun f(params: Bundle, name: String?) {
        val weakBufferedStream = target as X8.a_2?
        if (weakBufferedStream != null) {
            try {
                weakBufferedStream.a("\$A\$:" + serializeEvent(params, name))
            } catch (e: JSONException) {
                Log.w(
                    "FirebaseCrashlytics",
                    "Unable to serialize Firebase Analytics event to breadcrumb.",
                    null
                )
            }
        }
    }

    /**
     * Matches the single event at time 0: before it the next index is 0, and from it on there is
     * none.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int {
        // Any timeUs of 0 or more gives -1; only a negative timeUs gives 0.
        return if (timeUs.compareTo(0) >= 0) -1 else 0
    }

    /**
     * Returns target unchanged, whichever constructor or k set it.
     */
    override fun get(): kotlin.Any? {
        return target
    }

    /** As a source of the asset-pack component graph, it hands out what it holds. */
    override fun provide(): kotlin.Any? = get()

    /**
     * With the only event at 0, every non-negative time shows the whole cue list, so target must
     * be a List<Cue>.
     */
    override fun getCues(timeUs: Long): List<Cue> {
        // A negative timeUs gives an empty list; otherwise the held list itself is returned.
        if (timeUs.compareTo(0) < 0) {
            return Collections.emptyList()
        }
        return target as List<Cue>
    }

    /**
     * Only refreshes auto-hide visibility, and a null controller makes this a no-op.
     */
    override fun onSliderMoved() {
        val autoHideViewController = (target as PDFReaderActivity).autoHideViewController
        autoHideViewController?.let {
            it.updateVisibility()
        }
    }

    /**
     * Stores the handler as target for f, and a null handler makes f do nothing. The debug line is
     * written only when the tag allows level 3 (DEBUG).
     */
    override fun k(handler: X8.a_2?) {
        target = handler
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    /**
     * Returns null when the file is missing or on any read or parse error, which is logged at
     * error level. The finally block hands the stream to Y8.h_2.b whether or not it was opened, so
     * null can reach it.
     */
    fun readCachedSettings(): JSONObject? {
        var fileInputStream: FileInputStream? = null
        try {
            val canLog = Log.isLoggable("FirebaseCrashlytics", 3)
            if (canLog) {
                Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
            }
            try {
                val file = target as File
                if (!file.exists()) {
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                    }
                    return null
                }
                fileInputStream = FileInputStream(file)
                val fileJson = Y8.h_2.j(fileInputStream)
                return JSONObject(fileJson)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
            }
        } finally {
            Y8.h_2.b(
                fileInputStream,
                "Error while closing settings cache file."
            )
        }
        return null
    }

    /**
     * n and o pass the zzhj field through zzhj.b before returning it, while p, zzj and zzl use
     * zzhj.d instead.
     */
    fun n(): d6.y_2 {
        val h = (target as zzhj).h
        zzhj.b(h)
        return h
    }

    fun o(): zznp {
        val l = (target as zzhj).l
        zzhj.b(l)
        return l
    }

    fun p() {
        val j = (target as zzhj).j
        zzhj.d(j)
        j.p()
    }

    /**
     * Here target must be a zzdes and the value a zzbk, or the casts throw.
     */
    override fun zzb(o: kotlin.Any?) {
        (target as zzdes).zza(o as zzbk)
    }

    override fun zzd(): zzab {
        return (target as zzhj).f
    }

    override fun zzj(): zzfw {
        val i = (target as zzhj).i
        zzhj.d(i)
        return i
    }

    override fun zzl(): zzhc {
        val j = (target as zzhj).j
        zzhj.d(j)
        return j
    }

    override fun zzb(): Clock {
        return (target as zzhj).n
    }

    /**
     * Only the message reaches zzdes.zzb, and it may be null.
     */
    override fun zza(e: Throwable) {
        (target as zzdes).zzb(e.message)
    }

    override fun zza(): Context {
        return (target as zzhj).a
    }

    /**
     * Only the int, the exception and the bytes reach zznc.w, always with true first. s and map
     * are ignored.
     */
    override fun a(s: String?, i: Int, e: IOException?, bs: ByteArray?, map: Map<*, *>?) {
        (target as zznc).w(true, i, e, bs)
    }

    /**
     * Resumes the held continuation once per call. Success with a non-null result resumes with its
     * toString, so a result "abc" gives "abc". Failure or a null result resumes with a
     * RuntimeException.
     */
    override fun onComplete(task: Task<kotlin.Any?>) {
        val success: kotlin.Boolean = task.isSuccessful
        val continuation = this.target as Continuation<String>
        if (success && task.result != null) {
            val result = task.result.toString()
            continuation.resumeWith(Result.success(result))
        } else {
            continuation.resumeWith(
                Result.failure(
                    RuntimeException(
                        "getFirebaseAppInstanceId failed"
                    )
                )
            )
        }
    }
}
