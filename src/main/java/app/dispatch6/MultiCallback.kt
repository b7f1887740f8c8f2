/*
 * One class implements several unrelated callback interfaces, and the integer kind chosen at
 * construction selects the behaviour inside apply, fromBundle, onCompleted and onMessage. The
 * billing callback and create ignore kind and just delegate to static calls. The companion holds
 * small static helpers, each doing one side effect or arithmetic step and returning a value.
 * Instances keep nothing but kind, so one object can be reused across calls, but its kind must
 * suit the interface it is called through for the casts and bundle keys to fit.
 */
package app.dispatch6

import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log

import channel.BasicChannel
import channel.Reply

import cloudbridge.CallbackInvokeCoroutine
import cloudbridge.CloudBridgeConfig

import collect.FrozenList
import collect.FrozenMap
import collect.PlainFrozenList
import collect.PlainFrozenMap

import com.google.android.gms.internal.ads.zzgym
import com.google.android.gms.internal.play_billing.zzby
import org.apache.poi.util.HexDump
import com.google.firebase.datatransport.TransportRegistrar
import com.inmobi.media.ub_2

import components.ComponentLookup
import components.InstanceFactory

import drawing.OutlinePath

import events.EventFallback
import events.EventTracker

import functional.Defaults
import functional.Mapper

import graph.LogCategory
import graph.RequestMethod

import fensatix.CrashReportGuard

import host.HostApi
import host.HostSession

import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.UUID

import app.logging.Logger2

import media.BundleSerializable
import media.HeartUserRating
import media.MediaEntry
import media.PercentUserRating
import media.StarUserRating
import media.ThumbUserRating
import media.TrackGroupInfo
import media.TrackSet
import media.UserRating

import org.apache.xmlbeans.impl.schema.CodePrinterAccess
import org.apache.xmlbeans.impl.schema.SchemaTypeCodePrinter
import org.json.JSONException
import org.w3c.dom.Element

import support.FeatureSupport

import text.StringJoins

import timing.TimedSample

import util.Results

import app.fragment.AttachActivityWorkCoroutine

public class MultiCallback(@JvmField val kind: Int) :
    com.android.billingclient.api.i_2,
    com.facebook.internal.FeatureManager.Callback,
    BasicChannel.MessageHandler<Any?>,
    InstanceFactory<Any?>,
    Mapper<Any?, Any?>,
    BundleSerializable.Creator<BundleSerializable> {

    public companion object {
        @JvmStatic
        fun scaleProduct(a: Float, b: Float, c: Float, d: Float): Float {
            // Evaluated left to right as ((a*b)/c)*d, so 2, 3, 4, 5 gives 6/4*5 = 7.5; a c of 0
            // yields Infinity or NaN rather than throwing.
            return a * b / c * d
        }

        @JvmStatic
        fun combineGymHash(a: Int, b: Int, c: Int): Int {
            // b and c are added to the library call's result for a, and Int overflow wraps without
            // error.
            return zzgym.zzD(a) + b + c
        }

        @JvmStatic
        fun lineToAndCenterX(path: OutlinePath, x: Float, y: Float, rect: Rect, adj: Int): Int {
            path.lineTo(x, y)
            // The line is drawn first, then the rect's horizontal centre plus adj is returned; a
            // rect from 10 to 30 with adj 5 returns 20 + 5 = 25.
            return rect.centerX() + adj
        }

        @JvmStatic
        fun setAttributeAndBuilder(element: Element, name: String, value: String, prefix: String): StringBuilder {
            element.setAttribute(name, value)
            // The attribute is written first, then a fresh builder seeded with prefix is returned
            // for the caller to extend.
            return StringBuilder(prefix)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun emitConcatenated(head: String, middle: String, suffix: String, printer: SchemaTypeCodePrinter) {
            // The parts are joined in the order head, middle, suffix and emitted as one string,
            // and any IOException from the printer propagates.
            CodePrinterAccess.emit(printer, StringBuilder(head).append(middle).append(suffix).toString())
        }

        @JvmStatic
        fun appendHexShort(buffer: StringBuffer, separator: String, value: Int) {
            // The hex form comes first and the separator after, so repeated calls produce a
            // separator-terminated sequence.
            buffer.append(HexDump.shortToHex(value))
            buffer.append(separator)
        }

        @JvmStatic
        fun logAppended(builder: StringBuilder, value: Long, tag: String) {
            // The caller's builder is modified before logging, so it still holds the appended
            // value afterwards.
            builder.append(value)
            Log.d(tag, builder.toString())
        }

        @JvmStatic
        fun combineByHash(a: Int, b: Int, c: Int): Int {
            // Same shape as combineGymHash but with a different library call; overflow wraps.
            return zzby.zzw(a) + b + c
        }
    }

    public override fun apply(o: Any?): Any? {
        // Kind 13 only casts and returns its input, and every other kind reads a sample's timeUs.
        when (this.kind) {
            13 -> return o as AttachActivityWorkCoroutine
            else -> {
                val duration = (o as TimedSample).timeUs
                // An unset time is reported as zero.
                if (duration == -0x7fffffffffffffffL) {
                    return 0L
                }
                // Any other value, negative ones included, is returned unchanged as a Long.
                return duration
            }
        }
    }

    public override fun d(result: com.android.billingclient.api.e_2, list: List<*>) {
        ub_2.a(result, list)
    }

    public override fun fromBundle(bundle: Bundle): BundleSerializable {
        // Kind 17 rebuilds DRM settings, kind 18 a user rating, and every other kind a track group
        // with its support and selection state.
        when (this.kind) {
            17 -> {
                // The scheme key is required: a missing value throws on !!, and text not in UUID
                // form makes UUID.fromString throw IllegalArgumentException.
                val schemeText: String = bundle.getString(MediaEntry.DrmSettings.SCHEME_KEY)!!
                val uuid = UUID.fromString(schemeText)
                val licenseUri = bundle.getParcelable<Uri>(MediaEntry.DrmSettings.LICENSE_URI_KEY)
                val emptyBundle = Bundle.EMPTY
                // Missing headers fall back to Bundle.EMPTY, and the check below then uses the
                // shared empty map instead of building one.
                val headerBundle = bundle.getBundle(MediaEntry.DrmSettings.REQUEST_HEADERS_KEY) ?: emptyBundle
                val headers: FrozenMap
                if (headerBundle == emptyBundle) {
                    headers = PlainFrozenMap.EMPTY
                } else {
                    val hashMap: MutableMap<String, String> = HashMap()
                    if (headerBundle != emptyBundle) {
                        // Only string values are kept, because getString returns null for a
                        // missing or non-string value and such keys are skipped.
                        for (s in headerBundle.keySet()) {
                            val value = headerBundle.getString(s)
                            if (value != null) {
                                hashMap[s] = value
                            }
                        }
                    }
                    headers = FrozenMap.copyOf(hashMap)
                }
                val multiSession = bundle.getBoolean(MediaEntry.DrmSettings.MULTI_SESSION_KEY, false)
                val playClearContent = bundle.getBoolean(MediaEntry.DrmSettings.CLEAR_PLAYBACK_KEY, false)
                val forceDefaultUri = bundle.getBoolean(MediaEntry.DrmSettings.FORCE_DEFAULT_URI_KEY, false)
                val values = ArrayList<Int>()
                val list = bundle.getIntegerArrayList(MediaEntry.DrmSettings.SESSION_TRACK_TYPES_KEY) ?: values
                val trackTypes = FrozenList.copyOf(list)
                val bytes = bundle.getByteArray(MediaEntry.DrmSettings.KEY_SET_ID_KEY)
                // Headers and track types are first reset to empty and then overwritten with
                // copies of the decoded values, so the decoded values are what the settings end up
                // with.
                val builder = MediaEntry.DrmSettings.Builder(0)
                builder.scheme = uuid
                builder.requestHeaders = PlainFrozenMap.EMPTY
                builder.sessionTrackTypes = PlainFrozenList.EMPTY
                builder.licenseUri = licenseUri
                builder.requestHeaders = FrozenMap.copyOf(headers)
                builder.multiSession = multiSession
                builder.forceDefaultUri = forceDefaultUri
                builder.playClearContent = playClearContent
                builder.sessionTrackTypes = FrozenList.copyOf(trackTypes)
                // The key-set id is copied so the settings don't share the bundle's array, and
                // null stays null.
                builder.keySetId = if (bytes != null) Arrays.copyOf(bytes, bytes.size) else null
                return MediaEntry.DrmSettings(builder)
            }
            18 -> {
                // An absent type defaults to -1, which falls to the else branch and throws with
                // the type in the message.
                val type = bundle.getInt(UserRating.RATING_TYPE_KEY, -1)
                return when (type) {
                    0 -> HeartUserRating.CREATOR.fromBundle(bundle)
                    1 -> PercentUserRating.CREATOR.fromBundle(bundle)
                    2 -> StarUserRating.CREATOR.fromBundle(bundle)
                    3 -> ThumbUserRating.CREATOR.fromBundle(bundle)
                    else -> throw IllegalArgumentException(StringJoins.concat(type, "Unknown RatingType: "))
                }
            }
            else -> {
                val creator = TrackGroupInfo.CREATOR
                // The track group bundle is required, and a missing one throws on !!.
                val bundle2 = bundle.getBundle(TrackSet.Group.TRACK_GROUP_KEY)!!
                val trackGroup = creator.fromBundle(bundle2)
                val values = bundle.getIntArray(TrackSet.Group.TRACK_SUPPORT_KEY)
                val length = trackGroup.length
                // Fallback arrays are zero-filled and sized to the group's length; with length 3
                // they are [0, 0, 0] and [false, false, false].
                val support = Defaults.orDefault(values, IntArray(length))
                val selected = Defaults.orDefault(bundle.getBooleanArray(TrackSet.Group.TRACK_SELECTED_KEY), BooleanArray(length))
                val adaptiveSupported = bundle.getBoolean(TrackSet.Group.ADAPTIVE_SUPPORTED_KEY, false)
                return TrackSet.Group(trackGroup, adaptiveSupported, support, selected)
            }
        }
    }

    public override fun create(container: ComponentLookup): Any? {
        return TransportRegistrar.b(container)
    }

    public override fun onCompleted(enabled: Boolean) {
        // A false result skips all work for both kinds.
        when (this.kind) {
            2 -> {
                if (!enabled) {
                    return
                }
                if (CrashReportGuard.isCrashing(EventTracker::class.java)) {
                    return
                }
                try {
                    // Without feature support the fallback runs and the tracker's enabled flag is
                    // left alone; otherwise the flag is set before start() is called.
                    if (!FeatureSupport.isAvailable()) {
                        EventFallback.run()
                    } else {
                        EventTracker.enabled.set(true)
                        EventTracker.start()
                    }
                } catch (e: Throwable) {
                    // Any Throwable, errors included, is handed to the crash guard instead of
                    // propagating.
                    CrashReportGuard.handle(e, EventTracker::class.java)
                }
            }
            else -> {
                if (!enabled) {
                    return
                }
                val tag = CloudBridgeConfig.TAG
                val behavior = LogCategory.APP_EVENTS
                try {
                    val callback = CallbackInvokeCoroutine(0)
                    // A GET request is built for the cloudbridge_settings path appended to the
                    // base string, with a kind-0 coroutine callback; it is logged and then d() is
                    // called on it.
                    val request = com.facebook.f_2(null, com.facebook.e_2.b() + "/cloudbridge_settings", null, RequestMethod.GET, callback)
                    val logger = com.facebook.internal.j_2.c
                    logger.c(behavior, tag as String, " \n\nCreating Graph Request: \n=============\n%s\n\n ", request)
                    request.d()
                } catch (e: JSONException) {
                    val logger = com.facebook.internal.j_2.c
                    // Only JSONException is caught here and logged with its description; other
                    // exceptions propagate to the caller.
                    logger.c(behavior, tag as String, " \n\nGraph Request Exception: \n=============\n%s\n\n ", Results.describe(e))
                }
            }
        }
    }

    public override fun onMessage(message: Any?, callback: Reply<Any?>) {
            when (kind) {
                7 -> {
                    val api = HostApi.Setup.shared
                    Logger2.d("", "")
                    Logger2.d("", "")
                    val args = message as List<*>
                    // The argument list's first element must be a string, and an empty list throws
                    // IndexOutOfBoundsException.
                    val first = args[0]
                    Logger2.d("", "")
                    val text = first as String
                    // Only the host call sits inside the try, so its result or any Throwable it
                    // throws becomes the reply; the message cast and first-element read happen
                    // before the try.
                    val list: List<*> = try {
                        Results.wrap(api.call(text))
                    } catch (th: Throwable) {
                        bridge.Messages.wrapError(th)
                    }
                    callback.reply(list)
                }
                else -> {
                    Logger2.d("", "")
                    val list: List<*> = try {
                        // With no current session nothing is posted, but the reply is still a
                        // wrapped null result.
                        val panel = HostSession.Holder.current
                        if (panel != null) {
                            // The refresh task is posted to the session's handler rather than run
                            // here, so it runs later on that handler's thread.
                            panel.handler.post(panel.refreshTask)
                        }
                        Results.wrap(null)
                    } catch (t: Throwable) {
                        bridge.Messages.wrapError(t)
                    }

                    callback.reply(list)
                }
            }
    }
}
