/*
 * Implements several unrelated callback interfaces in one class, choosing some behavior from the
 * integer kind set at construction. onCompleted branches on kind 18, 24 or any other value, and
 * onMessage branches on kind 27 or any other value. The other overrides, such as parse,
 * fromBundle, extract and onAnimationUpdate, act the same for every kind. The secondary
 * constructors drop their event arguments and keep only a kind: some fix it and others pass the
 * caller's value through. The companion object holds string and builder helpers and a kind-to-key
 * table, and none of them read an instance's kind.
 */
package app.dispatch2

import adservices.AdServicesSupport
import animation.MultiViewAnimator
import channel.MessageChannel
import channel.Reply
import components.RegistrarProcessor
import crash.Encodings
import crash.MemoryRegion
import crashjson.ReportJsonTransform
import debuglog.DebugLogger
import decoder.ReuseEvaluation
import fensatix.CrashReportGuard as CrashGuard
import media.MediaFormat
import media.Restorable
import mediautil.Checks
import mediautil.ListenerList
import platforminfo.LibraryVersion
import playback.PlaybackListener
import protection.ProtectionManager
import sandbox.AudienceManager
import tracking.EventTracker
import tracking.ViewBridge
import trackselection.TrackSelector

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.JsonReader
import android.util.Log
import android.view.View

import com.bytedance.sdk.openadsdk.lgt.fFV.rk
import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.ComponentRegistrar

import java.io.IOException
import java.io.Serializable

/**
 * kind is the only state. It is set once and exposed as a public JVM field, and any value that
 * onCompleted or onMessage does not name falls into their else branch rather than failing.
 */
class CallbackAdapter(
    @JvmField val kind: Int
) : SuccessContinuation<Any?, Any?>, MultiViewAnimator.UpdateListener, ListenerList.Event<Any?>,
    ReportJsonTransform.ObjectParser<Any?>, Restorable.Creator<Restorable>, RegistrarProcessor,
    FeatureManager.Callback, LibraryVersion.Extractor<Context>, MessageChannel.Handler<Any?> {

    // The event details are not kept, only the event kind
    constructor(eventInfo: PlaybackListener.EventInfo?, value: Float) : this(5)

    /**
     * The two ints are dropped and kind is fixed at 8, just as the float form above fixes it at 5.
     */
    constructor(eventInfo: PlaybackListener.EventInfo?, first: Int, second: Int) : this(8)

    /**
     * Here and in the Boolean form the caller chooses kind, so the same argument types can produce
     * different kinds.
     */
    constructor(eventInfo: PlaybackListener.EventInfo?, value: Serializable?, kind: Int) : this(kind)

    /**
     * A format and reuse evaluation pair always yields kind 7.
     */
    constructor(eventInfo: PlaybackListener.EventInfo?, format: MediaFormat?, evaluation: ReuseEvaluation?) : this(7)

    constructor(eventInfo: PlaybackListener.EventInfo?, flag: Boolean, kind: Int) : this(kind)

    @Throws(IOException::class)
    override fun parse(reader: JsonReader): Any {
        reader.beginObject()
        var baseAddress: Long? = null
        var size: Long? = null
        var name: String? = null
        var uuid: String? = null

        while (reader.hasNext()) {
            // Keys may come in any order, and a repeated key keeps its last value. Unknown keys
            // are skipped whole. The uuid arrives as Base64 text without line wraps and is decoded
            // into a string with Encodings.CHARSET.
            when (reader.nextName()) {
                "name" -> name = reader.nextString()
                    ?: throw NullPointerException("Null name")
                "size" -> size = reader.nextLong()
                "uuid" -> uuid = String(
                    Base64.decode(reader.nextString(), Base64.NO_WRAP),
                    Encodings.CHARSET
                )
                "baseAddress" -> baseAddress = reader.nextLong()
                else -> reader.skipValue()
            }
        }

        // endObject must follow the loop so the reader is left just past this object for whoever
        // reads next.
        reader.endObject()

        // Every absent required field is collected before failing, so one message lists them all.
        // For example, with only name present the error reads "Missing required properties:
        // baseAddress size".
        var missing = ""
        if (baseAddress == null) missing += " baseAddress"
        if (size == null) missing += " size"
        if (name == null) missing += " name"

        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }

        // These non-null assertions cannot fail, because the check above already threw for any
        // missing required field. Only uuid may be null.
        return MemoryRegion(name!!, uuid, baseAddress!!, size!!)
    }

    /**
     * Passes the registrar's component list through unchanged.
     */
    override fun process(registrar: ComponentRegistrar): List<*> {
        return registrar.getComponents()
    }

    /**
     * Resolves to a completed task holding null whatever the result, once the cast to the remote
     * config type has passed.
     */
    override fun then(result: Any?): Task<Any?> {
        result as com.google.firebase.remoteconfig.internal.c_2.a_2?
        return Tasks.forResult(null)
    }

    /**
     * Group and type default to -1 when their keys are absent, so the argument check rejects a
     * bundle that lacks either. A missing tracks array fails at the non-null assertion.
     */
    override fun fromBundle(bundle: Bundle): Restorable {
        val tag = bundle.getInt(TrackSelector.TrackOverride.KEY_GROUP, -1)
        val capacities = bundle.getIntArray(TrackSelector.TrackOverride.KEY_TRACKS)
        val offset = bundle.getInt(TrackSelector.TrackOverride.KEY_TYPE, -1)
        Checks.checkArgument(tag >= 0 && offset >= 0)
        // The constructor takes the group tag first, then the tracks array, then the type offset,
        // which is not the order the values were read in.
        return TrackSelector.TrackOverride(tag, offset, capacities!!)
    }

    /**
     * Checks system features in a fixed order, so the first match wins: television, watch,
     * automotive, then embedded. A device matching none of them falls through to the final branch.
     */
    override fun extract(context: Context): String {
        val sdkInt = Build.VERSION.SDK_INT
        return if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            ""
        } else {
            if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                "watch"
            } else {
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                    "auto"
                } else {
                    // The embedded feature is only queried on API 26 and later, so older devices
                    // skip straight to the final branch.
                    if (sdkInt >= 26 &&
                        context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")
                    ) {
                        "embedded"
                    } else {
                        ""
                    }
                }
            }
        }
    }

    /**
     * Applies the animator's current value as both X and Y scale, so the view grows or shrinks
     * uniformly. The animator must produce Float values or the cast throws.
     */
    override fun onAnimationUpdate(animator: ValueAnimator, view: View) {
        val value = (animator.getAnimatedValue() as Float).toFloat()
        view.setScaleX(value)
        view.setScaleY(value)
    }

    override fun invoke(listener: Any?) {
        // Every event kind only needs a non-null listener
        listener as PlaybackListener
    }

    /**
     * The enabled flag gates kind 24 and the default branch. Both check the crash guard first, so
     * a class already marked as crashing is skipped, and any throwable goes to the guard instead
     * of propagating to the caller.
     */
    override fun onCompleted(enabled: Boolean) {
        when (kind) {
            18 -> {
                FacebookSdk
            }
            24 -> {
                if (enabled) {
                    if (!CrashGuard.isCrashing(ProtectionManager::class.java)) {
                        try {
                            // The enabled field is set before enable() is called.
                            ProtectionManager.enabled = true
                            ProtectionManager.enable()
                        } catch (th: Throwable) {
                            CrashGuard.handleThrowable(th, ProtectionManager::class.java)
                        }
                    }
                }
            }
            else -> {
                if (enabled) {
                    if (!CrashGuard.isCrashing(AudienceManager::class.java)) {
                        try {
                            // The logger is built from the SDK's application context and stored on
                            // the audience manager, and it is read back below to send the failure
                            // event.
                            val applicationContext: Context = FacebookSdk.getApplicationContext()
                            AudienceManager.debugLogger = DebugLogger(applicationContext)
                            StringBuilder("https://www.").append(FacebookSdk.getFacebookDomain())
                                .append("/privacy_sandbox/pa/logic")
                            // The audience manager is never obtained, so a failure reason is always logged
                            val str: String = try {
                                AdServicesSupport.ensureAvailable()
                                throw NullPointerException()
                            } catch (e: Exception) {
                                Log.w(AudienceManager.TAG, "Failed to get CustomAudienceManager: $e")
                                e.toString()
                            } catch (e: NoClassDefFoundError) {
                                Log.w(AudienceManager.TAG, "Failed to get CustomAudienceManager: $e")
                                e.toString()
                            } catch (e: NoSuchMethodError) {
                                Log.w(AudienceManager.TAG, "Failed to get CustomAudienceManager: $e")
                                e.toString()
                            }
                            // The failure reason text becomes the gps_pa_failed_reason parameter
                            // of a gps_pa_failed event.
                            val logger: DebugLogger = AudienceManager.debugLogger
                            val params = Bundle()
                            params.putString("gps_pa_failed_reason", str)
                            logger.log(params, "gps_pa_failed")
                        } catch (t: Throwable) {
                            CrashGuard.handleThrowable(t, AudienceManager::class.java)
                        }
                    }
                }
            }
        }
    }

    /**
     * On success the reply is a one-element list holding null. On any throwable raised inside the
     * try, the reply is the list from Messages.wrapError, so the sender gets an answer either way.
     */
    override fun onMessage(message: Any?, reply: Reply<Any?>) {
        when (kind) {
            27 -> {
                val receiver = EventTracker.Receiver
                // Kind 27 expects a list whose first element is a String. These casts sit outside
                // the try, so a wrong shape throws before any reply is sent.
                val args = message as List<Any?>
                val value = args[0] as String
                val result: List<Any?> = try {
                    receiver.onValue(value)
                    listOf(null)
                } catch (exception: Throwable) {
                    bridge.Messages.wrapError(exception)
                }
                reply.reply(result)
            }
            else -> {
                val result: List<Any?> = try {
                    // The refresh task is posted to the current view's handler rather than run
                    // here. With no current view nothing is posted, but success is still replied.
                    val view = ViewBridge.Shared.current
                    if (view != null) {
                        view.handler.post(view.refreshTask)
                    }
                    listOf(null)
                } catch (exception: Throwable) {
                    bridge.Messages.wrapError(exception)
                }
                reply.reply(result)
            }
        }
    }

    companion object {
        @JvmStatic
        fun getRequestKey(kind: Int): String {
            return when (kind) {
                1 -> "anon_id"
                2 -> "fb_login_id"
                3 -> "madid"
                4 -> "page_id"
                5 -> "page_scoped_user_id"
                6 -> ""
                7 -> "advertiser_tracking_enabled"
                8 -> "application_tracking_enabled"
                9 -> "consider_views"
                10 -> "device_token"
                11 -> ""
                12 -> "include_dwell_data"
                13 -> "include_video_data"
                14 -> "install_referrer"
                15 -> "installer_package"
                16 -> "receipt_data"
                17 -> "url_schemes"
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun scaledLength(factor: Int, offset: Int, s: String): Int {
            return s.length * factor + offset
        }

        @JvmStatic
        fun createEntry(s: String?): rk {
            val entry = rk()
            entry.fFV(s)
            return entry
        }

        @JvmStatic
        fun trimEnds(endCount: Int, start: Int, s: String): String {
            return s.substring(start, s.length - endCount)
        }

        @JvmStatic
        fun appendFrom(start: Int, s: String, builder: StringBuilder): String {
            builder.append(s.substring(start))
            return builder.toString()
        }

        @JvmStatic
        fun classNameWith(number: Number, suffix: String): String {
            return number.javaClass.name + suffix
        }

        @JvmStatic
        fun concat(s: String, s1: String?): String {
            return StringBuilder(s).append(s1).toString()
        }

        /** A builder started with [s], as [builderOf] gives. */
        @JvmStatic
        fun newBuilder(s: String?): StringBuilder = builderOf(s)

        /** [s] followed by [s1]. */
        @JvmStatic
        fun concatStrings(s: String, s1: String?): String = concat(s, s1)

        @JvmStatic
        fun builderOf(s: String?): StringBuilder {
            return StringBuilder().append(s)
        }

        @JvmStatic
        fun appendAround(value: Long, prefix: String?, suffix: String?, builder: StringBuilder) {
            builder.append(prefix)
            builder.append(value)
            builder.append(suffix)
        }

        @JvmStatic
        fun logMatrix(matrix: Matrix, builder: StringBuilder, tag: String?) {
            builder.append(matrix.toShortString())
            Log.d(tag, builder.toString())
        }
    }
}
