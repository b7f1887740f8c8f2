/*
 * Collects small helpers for scanning and the media, math and task callbacks. One ScanHelpers
 * object serves three roles at once. It is a media ExtractorOutput that drops every track. It is a
 * MathFunction whose kind picks either atanh or min. It is a failure listener that logs to Logcat.
 * The static helpers map a ScanType or ScanFeature to categories, tags, titles and colors, and
 * start coroutines with an optional context. They also log to Crashlytics or Logcat depending on
 * AdConfig.isDebug, work on array ranges, and find a country code through fallbacks. The shared
 * state is a lazily made instance and a counter that never drops below zero.
 */
package app.scan

import adlog.AdLogConfig as AdConfig
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.os.ConfigurationCompat
import androidx.customview.poolingcontainer.callPoolingContainerOnRelease
import androidx.media3.common.Format
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.ConfigValues
import document.ScanCategory
import document.ScanFeature
import document.ScanMode
import document.ScanType
import highlight.HighlightColor
import app.calc.MathFunction
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.regex.Matcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.properties.ReadOnlyProperty
import zalrorio.scan.pdf.scanner.free.R

/**
 * kind selects how evaluate, acceptsArgCount and toString behave: 9 means atanh, and every other
 * value falls to the min branch in evaluate.
 */
class ScanHelpers(@JvmField val kind: Int) : ExtractorOutput, MathFunction, OnFailureListener {

    /**
     * A null sampleMimeType matches none of the eight strings, so it returns false.
     */
    fun isSubtitleMimeType(format: Format): Boolean {
        val mimeType = format.sampleMimeType
        return mimeType == "text/x-ssa" || mimeType == "text/vtt" ||
                mimeType == "application/x-mp4-vtt" || mimeType == "application/x-subrip" ||
                mimeType == "application/x-quicktime-tx3g" || mimeType == "application/pgs" ||
                mimeType == "application/dvbsubs" || mimeType == "application/ttml+xml"
    }

    /**
     * As an ExtractorOutput this object keeps nothing: endTracks and seekMap ignore their calls,
     * and track hands back a discarding output.
     */
    override fun endTracks() {}

    override fun evaluate(args: DoubleArray, count: Int): Double {
        when (kind) {
            // Uses atanh(x) = (ln(1+x) − ln(1−x)) / 2 on args[0] only, ignoring count. For x =
            // 0.5: (0.405 + 0.693) / 2 ≈ 0.549. x = 1 gives +Infinity, and |x| > 1 gives NaN.
            9 -> return (Math.log(args[0] + 1.0) - Math.log(1.0 - args[0])) / 2.0
            else -> {
                var min: Double
                // With no arguments it returns Double.MIN_VALUE, the smallest positive double, not
                // a negative value.
                if (count == 0) {
                    min = Double.MIN_VALUE
                } else {
                    min = Double.MAX_VALUE
                    // Only the first count entries are read. For args [3, −2, 5] with count 3 the
                    // result is −2. A count larger than args.size throws.
                    for (i in 0 until count) {
                        val value = args[i]
                        if (value < min) {
                            min = value
                        }
                    }
                }
                return min
            }
        }
    }

    override fun seekMap(seekMap: SeekMap) {}

    override fun acceptsArgCount(count: Int): Boolean {
        return when (kind) {
            // atanh takes exactly one argument, while min accepts any count, including zero.
            9 -> count == 1
            else -> count >= 0
        }
    }

    override fun track(id: Int, type: Int): TrackOutput {
        // A fresh discarding output is made on every call, whatever the id or type, so extracted
        // samples are dropped.
        return DiscardingTrackOutput()
    }

    override fun onFailure(e: Exception) {
        // The message embeds the exception's toString, which includes its class and message.
        val message = String.format("Could not sync active asset packs. %s", e)
        Log.e("AssetPackManager", message)
    }

    override fun toString(): String {
        // Only kinds 9 and 10 have a formula label, and every other kind prints the default object
        // string.
        return when (kind) {
            9 -> "atanh(x)"
            10 -> "min(x1, x2, ..., xn)"
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Filled on the first getInstance call with kind 6 and reused after that.
         */
        @JvmField
        var instance: ScanHelpers? = null

        /**
         * decrementCounter lowers this value only while it is above zero.
         */
        @JvmField
        var counter: Int = 0

        @JvmStatic
        fun isDoubleSideOrPassport(type: ScanType): Boolean {
            // Ordinals 3, 9 and 4, 10 are the ones toScanCategory maps to ID_CARD_DOUBLE_SIDE and
            // ID_CARD_PASSPORT.
            val ordinal = type.ordinal
            return ordinal == 3 || ordinal == 4 || ordinal == 9 || ordinal == 10
        }

        /** [launchCoroutine] with the given context: starts block in scope and returns its job. */
        @JvmStatic
        fun launchPickerWrap(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit): Job =
            launchCoroutine(scope, context, block, 0)

        /**
         * A null context behaves as if bit 0 were set, and flags 0 with a dispatcher keeps that
         * dispatcher.
         */
        @JvmStatic
        fun launchCoroutine(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, flags: Int): Job {
            // Bit 0 of flags selects the empty context instead of the given one.
            val baseContext = if ((flags and 1) != 0 || context == null) EmptyCoroutineContext else context
            // Started at once and returned; the caller does not wait for block.
            return scope.launch(baseContext, block = block)
        }

        /**
         * An empty or null message is skipped. Release builds send the message to Crashlytics,
         * debug builds send it to Logcat under "ad_log", and any exception is only printed.
         */
        @JvmStatic
        fun logMessage(message: String?) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    if (!AdConfig.isDebug) {
                        FirebaseCrashlytics.getInstance().log(message!!)
                    } else {
                        Log.e("ad_log", message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The stack trace is always printed, but only release builds record it. A null error makes
         * the !! throw, the catch prints that, and nothing is recorded.
         */
        @JvmStatic
        fun logException(error: Throwable?) {
            try {
                error!!.printStackTrace()
                if (!AdConfig.isDebug) {
                    FirebaseCrashlytics.getInstance().recordException(error)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun allowsRequestBody(method: String): Boolean {
            // The comparison is case-sensitive, so only exactly "GET" and "HEAD" return false.
            return method != "GET" && method != "HEAD"
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun appendToInlineList(list: Any?, element: Any?): Any? {
            var result = list
            if (result == null) {
                result = element
            } else if (result is ArrayList<*>) {
                (result as ArrayList<Any?>).add(element)
            } else {
                val items = ArrayList<Any?>(4)
                items.add(result)
                items.add(element)
                result = items
            }
            return result
        }

        @JvmStatic
        fun createDataStore(name: String, corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?): ReadOnlyProperty<Context, DataStore<Preferences>> {
            // Each call builds its own scope on Dispatchers.IO with a fresh SupervisorJob.
            val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            // The migrations provider returns an empty list, so no migration runs.
            // corruptionHandler may be null.
            return preferencesDataStore(name, corruptionHandler, { listOf() }, scope)
        }

        @JvmStatic
        fun clearRange(array: Array<Any?>, from: Int, to: Int) {
            // from is inclusive and to is exclusive, so from >= to clears nothing. Indices outside
            // the array throw.
            for (i in from until to) {
                array[i] = null
            }
        }

        @JvmStatic
        fun runBlockingOnEventLoop(block: suspend CoroutineScope.() -> Any?) {
            // Blocks the current thread until block completes; its failure is rethrown here.
            runBlocking(EmptyCoroutineContext, block)
        }

        @JvmStatic
        fun segmentIndexOf(segments: Array<ByteArray>, directory: IntArray, pos: Int): Int {
            // Searches the first segments.size cumulative offsets for pos + 1. With offsets [3, 7, 10],
            // pos 2 and pos 6 hit exactly (0 and 1), and pos 4 misses with insertion point 1, so
            // bytes 3..6 fall in segment 1.
            val value = pos + 1
            val size = segments.size
            // Binary search over the cumulative segment offsets.
            var low = 0
            // directory must be sorted ascending. Only its first segments.size entries are
            // searched.
            var high = size - 1
            var index: Int
            while (true) {
                if (low > high) {
                    // A miss is encoded as −(insertion point) − 1, the same as
                    // Arrays.binarySearch.
                    index = -low - 1
                    break
                }
                // The unsigned shift keeps the midpoint correct even when low + high overflows
                // Int.
                val mid = (low + high) ushr 1
                val midValue = directory[mid]
                if (midValue < value) {
                    low = mid + 1
                } else if (midValue > value) {
                    high = mid - 1
                } else {
                    index = mid
                    break
                }
            }
            // For a miss, inv turns −low − 1 back into low, the index of the first offset greater
            // than pos + 1.
            return if (index < 0) index.inv() else index
        }

        @JvmStatic
        fun overlayColor(color: HighlightColor): Int {
            // Every color has alpha 0x50 (80 of 255, about 31% opaque) and differs only in RGB. An
            // unknown ordinal throws.
            return when (color.ordinal) {
                0 -> Color.parseColor("#507886A6")
                1 -> Color.parseColor("#50FFFFFF")
                2 -> Color.parseColor("#50000000")
                3 -> Color.parseColor("#50FA5500")
                4 -> Color.parseColor("#50FA9126")
                5 -> Color.parseColor("#5044D7B6")
                6 -> Color.parseColor("#50347DFF")
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun toDebugString(continuation: Continuation<*>): String {
            // DispatchedContinuation already prints its own description, so it is returned as is.
            if (continuation.javaClass.name == "kotlinx.coroutines.internal.DispatchedContinuation") {
                return continuation.toString()
            }
            // Other continuations get "@" plus their identity hash. If their toString throws, the
            // class name is used instead.
            return runCatching { continuation.toString() + "@" + hexIdentity(continuation) }
                .getOrElse { continuation.javaClass.name + "@" + hexIdentity(continuation) }
        }

        @JvmStatic
        suspend fun withCoroutineContext(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?): Any? {
            // Runs block in the caller's context merged with context, dispatching only when the
            // dispatcher changes, and returns its result or rethrows its failure.
            return withContext(context, block)
        }

        @JvmStatic
        fun findNext(matcher: Matcher, from: Int, input: String): MatchResult? {
            // Only the matcher's pattern and flags are used; its own region and position are
            // ignored. It returns null when nothing matches at or after from, and throws if from
            // is outside 0..input.length.
            return matcher.pattern().toRegex().find(input, from)
        }

        @JvmStatic
        fun rangeEquals(array: Array<Any?>, offset: Int, length: Int, other: List<*>): Boolean {
            val size = other.size
            // Ranges of different sizes never match. Elements are compared with equals, so a zero
            // length against an empty list is true.
            if (length == size) {
                for (i in 0 until length) {
                    if (array[offset + i] != other[i]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun rangeToString(array: Array<Any?>, offset: Int, length: Int, owner: Collection<*>?): String {
            // Reserves about three characters per element plus the brackets.
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) {
                    builder.append(", ")
                }
                val element = array[offset + i]
                // An element that is the owning collection itself prints as a marker instead of
                // recursing into its own toString. Null elements print as "null".
                if (element === owner) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        @JvmStatic
        fun startDeferred(scope: CoroutineScope, dispatcher: CoroutineContext?, block: suspend CoroutineScope.() -> Any?, flags: Int): Deferred<Any?> {
            // Bit 0 of flags selects the empty context instead of the given one.
            val baseContext = if ((flags and 1) != 0 || dispatcher == null) EmptyCoroutineContext else dispatcher
            // Unlike launchCoroutine, it returns a Deferred that holds the block's result or
            // failure until someone awaits it.
            return scope.async(baseContext, block = block)
        }

        @JvmStatic
        fun releasePoolingContainer(view: View) {
            // Every view in the tree gets its pooling-container listeners run, last to first.
            view.callPoolingContainerOnRelease()
        }

        @JvmStatic
        fun decrementCounter() {
            // Zero and negative values are left as they are, so repeated calls stop at zero.
            var value = counter
            if (value > 0) {
                value--
                counter = value
            }
        }

        @JvmStatic
        fun getFeatureTitle(context: Context, feature: ScanFeature): String {
            // Each of the four features has one string resource, and any other ordinal throws.
            return when (feature.ordinal) {
                0 -> context.getString(2131886404)
                1 -> context.getString(R.string.tool_label_extract_text)
                2 -> context.getString(2131886685)
                3 -> context.getString(R.string.tool_label_smart_erase)
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun toScanCategory(type: ScanType): ScanCategory {
            // Ordinals n and n + 6 share a category. 0, 6 and anything above 11 fall back to DOC;
            // for example, ordinal 9 gives ID_CARD_DOUBLE_SIDE.
            return when (type.ordinal) {
                1, 7 -> ScanCategory.OCR
                2, 8 -> ScanCategory.ID_CARD_SINGLE_SIDE
                3, 9 -> ScanCategory.ID_CARD_DOUBLE_SIDE
                4, 10 -> ScanCategory.ID_CARD_PASSPORT
                5, 11 -> ScanCategory.ERASE
                else -> ScanCategory.DOC
            }
        }

        @JvmStatic
        fun scanTypeFromId(id: Int): ScanType {
            var found: ScanType? = null
            // The loop does not stop at a match, so with duplicate ids the last one wins. An
            // unknown id gives TYPE_CREATE_NEW.
            for (type in ScanType.values()) {
                if (type.id == id) {
                    found = type
                }
            }
            if (found == null) {
                found = ScanType.TYPE_CREATE_NEW
            }
            return found
        }

        @JvmStatic
        fun opaqueColor(color: Int): Int {
            // Drops the alpha byte, and Color.rgb sets full alpha. For example, 0x80FF0000 becomes
            // 0xFFFF0000, the same result as toOpaqueColor.
            return Color.rgb(color shr 16 and 0xff, color shr 8 and 0xff, color and 0xff)
        }

        @JvmStatic
        fun toTypeTag(type: ScanType): String {
            // Uses the same ordinal pairs as toScanCategory, so tag and category agree; ordinals 2
            // and 8 give "general", which that method calls ID_CARD_SINGLE_SIDE.
            var tag = "doc"
            when (type.ordinal) {
                1, 7 -> tag = "ocr"
                2, 8 -> tag = "general"
                3, 9 -> tag = "id"
                4, 10 -> tag = "pspt"
                5, 11 -> tag = "erase"
                else -> {}
            }
            return tag
        }

        @JvmStatic
        fun getCountryCode(context: Context): String {
            // Tries sources in order and stops at the first non-empty one: remote config
            // "ad_country_code", the SIM country, the first system locale, then the default
            // locale. A null config value becomes "".
            var country: String? = ConfigValues.getString("ad_country_code", "")
            if (TextUtils.isEmpty(country)) {
                country = ""
            }
            if (TextUtils.isEmpty(country)) {
                country = try {
                    // "phone" is the value of Context.TELEPHONY_SERVICE. A failure here is printed
                    // and treated as empty.
                    val telephony = context.getSystemService("phone") as TelephonyManager?
                    if (telephony != null) {
                        val iso = telephony.simCountryIso
                        if (TextUtils.isEmpty(iso)) "" else iso
                    } else {
                        ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                if (TextUtils.isEmpty(country)) {
                    country = run {
                        val configLocales = try {
                            // Resources.getSystem reads the device configuration, not any locale
                            // override in the app.
                            ConfigurationCompat.getLocales(Resources.getSystem().configuration)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return@run ""
                        }
                        val locales = configLocales
                        try {
                            // An empty locale list or an empty country falls through to
                            // Locale.getDefault.
                            if (locales.size() > 0) {
                                val code = locales.get(0)?.country
                                if (!TextUtils.isEmpty(code)) {
                                    return@run code
                                }
                            }
                            ""
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    }
                    if (TextUtils.isEmpty(country)) {
                        val locale = Locale.getDefault()
                        country = if (locale != null) {
                            val code = locale.country
                            if (TextUtils.isEmpty(code)) "" else code
                        } else {
                            ""
                        }
                    }
                }
            }
            // The result is uppercased with the default locale, and it is "" when every source was
            // empty.
            return if (!TextUtils.isEmpty(country)) country!!.uppercase(Locale.getDefault()) else ""
        }

        /** [color] with its alpha set to full. */
        @JvmStatic
        fun toOpaqueColor(color: Int): Int = color or -0x1000000

        @JvmStatic
        fun hexIdentity(obj: Any?): String {
            // Uses identity, not hashCode. A null argument gives "0".
            return Integer.toHexString(System.identityHashCode(obj))
        }

        @JvmStatic
        fun toCreateNewType(feature: ScanFeature): ScanType {
            // The four features each map to one create-new type, the ID card feature to the
            // single-side one. Any other ordinal throws.
            return when (feature.ordinal) {
                0 -> ScanType.TYPE_CREATE_NEW
                1 -> ScanType.TYPE_CREATE_NEW_OCR
                2 -> ScanType.TYPE_CREATE_NEW_ID_SINGLE
                3 -> ScanType.TYPE_CREATE_NEW_ERASE
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun getInstance(): ScanHelpers {
            // Once created, the same kind-6 object is returned on every later call. Kind 6
            // evaluates as min and prints the default toString.
            if (instance == null) {
                instance = ScanHelpers(6)
            }
            return instance!!
        }

        @JvmStatic
        fun hasVisibleChars(text: String?): Boolean {
            if (TextUtils.isEmpty(text)) {
                return false
            }
            for (i in 0 until text!!.length) {
                var ch = text[i]
                // Zero-width characters and the byte order mark never count as visible.
                if (ch != '\u200b' && ch != '\u200c' && ch != '\u200d' && ch != '\ufeff') {
                    if (ch == '\u00a0') {
                        ch = ' '
                    }
                    if (!Character.isWhitespace(ch) && !Character.isISOControl(ch)) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun isCreateNew(type: ScanType?): Boolean {
            // A null type yields a null mode, which equals no ScanMode, so the result is false.
            return type?.mode == ScanMode.CREATE_NEW
        }

        @JvmStatic
        fun isCreateOrAddNew(type: ScanType?): Boolean {
            // A null type is false for both modes.
            return type?.mode == ScanMode.CREATE_NEW || type?.mode == ScanMode.ADD_NEW
        }

        // The names other callers use for these helpers.
        @JvmStatic
        fun isCreateNewOrAddNew(type: ScanType?): Boolean = isCreateOrAddNew(type)

        @JvmStatic
        fun typeFromValue(value: Int): ScanType = scanTypeFromId(value)

        @JvmStatic
        fun toTypeKey(type: ScanType): String = toTypeTag(type)

        /** The kind of page a capture of [type] makes. */
        @JvmStatic
        fun toCategory(type: ScanType): app.enums.AiFileType = when (type.captureType) {
            app.enums.CaptureType.NORMAL_DOC -> app.enums.AiFileType.DOC
            app.enums.CaptureType.OCR -> app.enums.AiFileType.OCR
            app.enums.CaptureType.ID_CARD -> app.enums.AiFileType.TYPE_ID_CARD
            app.enums.CaptureType.ERASE -> app.enums.AiFileType.ERASE
        }

        @JvmStatic
        fun isMediaStoreUri(uri: Uri?): Boolean {
            // Matches only content URIs whose authority is "media", the MediaStore authority. A
            // null uri gives false.
            return uri != null && "content" == uri.scheme && "media" == uri.authority
        }

        @JvmStatic
        fun isRetakeFromProcessing(type: ScanType?): Boolean {
            // A null type gives false.
            return type?.mode == ScanMode.RETAKE_FROM_PROCESSING
        }

        /** A capture of plain document pages (not OCR, ID card or erase). */
        @JvmStatic
        fun isPrimaryType(type: ScanType?): Boolean = type?.captureType == app.enums.CaptureType.NORMAL_DOC

        /** A capture that makes or adds pages, not a retake of one. */
        @JvmStatic
        fun isSecondaryType(type: ScanType?): Boolean = isCreateOrAddNew(type)

        /** A camera opened to take a page again, whose capture type stays as it is. */
        @JvmStatic
        fun isRetakeType(type: ScanType?): Boolean = type != null && isRetake(type.mode)

        @JvmStatic
        fun isRetake(mode: ScanMode): Boolean {
            // Both retake modes count, whether the retake starts from processing or from the
            // result.
            return mode == ScanMode.RETAKE_FROM_PROCESSING || mode == ScanMode.RETAKE_FROM_RESULT
        }
    }
}

// The helpers as top-level functions, the form the crop and filter screens import them in.
fun isCreateNew(type: ScanType?): Boolean = ScanHelpers.isCreateNew(type)
fun isCreateOrAddNew(type: ScanType?): Boolean = ScanHelpers.isCreateOrAddNew(type)
fun typeFromValue(value: Int): ScanType = ScanHelpers.scanTypeFromId(value)
fun toTypeKey(type: ScanType): String = ScanHelpers.toTypeTag(type)
/**
 * Declared on a nullable receiver, so it can be called on null and returns false.
 */
fun ScanType?.isCreateNewOrAddNew(): Boolean = ScanHelpers.isCreateOrAddNew(this)
