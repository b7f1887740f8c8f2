package app.scan

import ads.AdConfig
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import app.scan.A_2
import app.scan.B0_2
import app.scan.D0_2
import app.scan.D_2
import app.scan.E_2
import app.scan.F0_2
import app.scan.F_2
import app.scan.K0_2
import app.scan.L_2
import app.scan.P_2
import app.scan.T
import app.scan.e_2
import app.scan.k_2
import app.scan.t_2
import app.scan.x_2
import app.scan.y_2
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import document.ScanCategory
import document.ScanFeature
import document.ScanMode
import document.ScanType
import highlight.HighlightColor
import app.util.MathFunction
import prefs.AdPreferences
import java.util.Locale
import java.util.concurrent.locks.LockSupport
import java.util.regex.Matcher

/**
 * kind picks the behaviour: 9 is atanh(x) and 10 is min(x1..xn) per toString; every other kind
 * falls through to the min branch in evaluate.
 */
class ScanHelpers(@JvmField val kind: Int) : W0.o_2, MathFunction, OnFailureListener {

    fun isSubtitleMimeType(format: z0.n): Boolean {
        val mimeType = format.l
        return mimeType == "text/x-ssa" || mimeType == "text/vtt" ||
                mimeType == "application/x-mp4-vtt" || mimeType == "application/x-subrip" ||
                mimeType == "application/x-quicktime-tx3g" || mimeType == "application/pgs" ||
                mimeType == "application/dvbsubs" || mimeType == "application/ttml+xml"
    }

    override fun d() {}

    override fun evaluate(args: DoubleArray, count: Int): Double {
        when (kind) {
            // atanh(x) = (ln(1+x) - ln(1-x)) / 2, e.g. x = 0.5 gives (ln 1.5 - ln 0.5) / 2 = ln 3
            // / 2 ≈ 0.549; x = 1 gives +Infinity and |x| > 1 gives NaN.
            9 -> return (Math.log(args[0] + 1.0) - Math.log(1.0 - args[0])) / 2.0
            else -> {
                var min: Double
                // Only the first count entries are read, so count must not exceed args.size.
                if (count == 0) {
                    // With no arguments the result is Double.MIN_VALUE, the smallest positive
                    // double.
                    min = Double.MIN_VALUE
                } else {
                    min = Double.MAX_VALUE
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

    override fun g(seekMap: W0.A_2?) {}

    override fun acceptsArgCount(count: Int): Boolean {
        return when (kind) {
            // atanh takes exactly one argument; the min form accepts any count, including zero.
            9 -> count == 1
            else -> count >= 0
        }
    }

    override fun i(id: Int, type: Int): W0.E_2 {
        return W0.l_2()
    }

    override fun onFailure(e: Exception) {
        val message = String.format("Could not sync active asset packs. %s", e)
        Y6.P0_2.j.e(message, *arrayOf<Any>())
    }

    override fun toString(): String {
        return when (kind) {
            9 -> "atanh(x)"
            10 -> "min(x1, x2, ..., xn)"
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var instance: ScanHelpers? = null

        @JvmField
        var counter: Int = 0

        @JvmStatic
        fun isDoubleSideOrPassport(type: ScanType): Boolean {
            val ordinal = type.ordinal
            // Ordinals 3, 4, 9 and 10 are the ones toScanCategory maps to ID_CARD_DOUBLE_SIDE and
            // ID_CARD_PASSPORT, so this depends on ScanType's declaration order.
            return ordinal == 3 || ordinal == 4 || ordinal == 9 || ordinal == 10
        }

        @JvmStatic
        fun launchCoroutine(scope: D_2, context: Ib.g_2?, block: Rb.p_2, flags: Int): B0_2 {
            // Bit 0 of flags selects the empty context instead of the given one.
            val baseContext = if ((flags and 1) != 0) Ib.h_2.a else context
            val start = F_2.DEFAULT
            val combined = x_2.a(scope.j2(), baseContext, true)
            val dispatcher = T.a
            // T.a is added only when the combined context lacks an entry under Ib.f_2.a_2.a and is
            // not T.a itself, so an explicit entry is kept.
            val newContext = if (combined !== dispatcher && combined.a0(Ib.f_2.a_2.a) == null) combined.g(dispatcher) else combined
            val coroutine = B0_2(newContext, true)
            // Started with F_2.DEFAULT and returned at once; the caller does not wait for block.
            coroutine.g0(start, coroutine, block)
            return coroutine
        }

        @JvmStatic
        fun logMessage(message: String?) {
            // Null or empty messages are dropped; debug builds write to Logcat under "ad_log",
            // others to Crashlytics, and any failure is printed and swallowed.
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

        @JvmStatic
        fun logException(error: Throwable?) {
            // A null error fails on !! inside the try, so it is printed and swallowed rather than
            // thrown.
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
            // The comparison is case-sensitive: "get" or "head" counts as allowing a body.
            return method != "GET" && method != "HEAD"
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun appendToInlineList(list: Any?, element: Any?): Any? {
            // The value is null, a single element, or an ArrayList; callers must keep the returned
            // value, since the first two cases return a different object.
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
        fun createDataStore(name: String, corruptionHandler: F9.k_2?): i0.c_2 {
            val ioDispatcher = T.b_4
            val job = D0_2()
            // Each call builds its own scope on T.b_4 with a fresh D0_2 job.
            val scope = E_2.a(Ib.g_2.a_2.a_3.c(ioDispatcher, job))
            val migrations = i0.a_2.d
            return i0.c_2(name, corruptionHandler, migrations, scope)
        }

        @JvmStatic
        fun clearRange(array: Array<Any?>, from: Int, to: Int) {
            // from is inclusive and to exclusive; from >= to clears nothing.
            for (i in from until to) {
                array[i] = null
            }
        }

        @JvmStatic
        fun runBlockingOnEventLoop(block: Rb.p_2) {
            val emptyContext = Ib.h_2.a
            val thread = Thread.currentThread()
            val interceptorKey = Ib.f_2.a_2.a
            val eventLoop = F0_2.a()
            val combined = x_2.a(emptyContext, eventLoop, true)
            val dispatcher = T.a
            val newContext = if (combined !== dispatcher && combined.a0(interceptorKey) == null) combined.g(dispatcher) else combined
            val coroutine = e_2<Any?>(newContext, thread, eventLoop)
            coroutine.g0(F_2.DEFAULT, coroutine, block)
            val loop = coroutine.e
            // k0(false) here is paired with i0(false) in finally, which runs even when the wait
            // ends with an interruption.
            loop?.k0(false)
            try {
                // Park the current thread until the coroutine completes or the thread is interrupted.
                while (true) {
                    if (Thread.interrupted()) {
                        val interrupted = InterruptedException()
                        // The coroutine is handed the InterruptedException before it is rethrown
                        // to the caller.
                        coroutine.t(interrupted)
                        throw interrupted
                    }
                    // l0 runs on every pass before the completion check; its result bounds how
                    // long the thread parks.
                    val parkNanos = if (loop != null) loop.l0() else Long.MAX_VALUE
                    if (coroutine.N()) {
                        break
                    }
                    LockSupport.parkNanos(coroutine, parkNanos)
                }
            } finally {
                loop?.i0(false)
            }
            // A t_2 state means block failed, and its exception is rethrown here.
            val state = k_2.a(coroutine.H())
            val failure = if (state is t_2) state else null
            if (failure != null) {
                throw failure.a
            }
        }

        @JvmStatic
        fun segmentIndexOf(bytes: Lc.y_2, pos: Int): Int {
            // Searches the first e.size cumulative offsets for pos + 1. With offsets [3, 7, 10],
            // pos 2 and pos 6 hit exactly (0 and 1), and pos 4 misses with insertion point 1, so
            // bytes 3..6 fall in segment 1.
            val value = pos + 1
            val size = bytes.e.size
            val directory = bytes.f
            // Binary search over the cumulative segment offsets.
            var low = 0
            var high = size - 1
            var index: Int
            while (true) {
                if (low > high) {
                    index = -low - 1
                    break
                }
                // ushr keeps the midpoint non-negative even if low + high overflows.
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
            // On a miss, index.inv() turns -low - 1 back into low, the insertion point.
            return if (index < 0) index.inv() else index
        }

        @JvmStatic
        fun overlayColor(color: HighlightColor): Int {
            // Each literal is #AARRGGBB with the same 0x50 alpha, so every overlay is equally
            // translucent; the branches follow HighlightColor's declaration order.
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
        fun toDebugString(continuation: Ib.e_2): String {
            if (continuation is hc.i_2) {
                return continuation.toString()
            }
            // If the continuation's own toString throws, the class name is used instead;
            // hexIdentity is kept either way.
            val result: Any? = try {
                continuation.toString() + "@" + hexIdentity(continuation)
            } catch (e: Throwable) {
                Db.i_2.a(e)
            }
            return (if (Db.h_2.a(result) != null) continuation.javaClass.name + "@" + hexIdentity(continuation) else result) as String
        }

        @JvmStatic
        fun withCoroutineContext(context: Ib.g_2, block: Rb.p_2, continuation: Ib.e_2): Any? {
            val oldContext = continuation.context
            // context.V(false, y_2.d) chooses between a plain g merge and the x_2.a merge.
            val newContext = if (!(context.V(false, y_2.d) as Boolean)) {
                oldContext.g(context)
            } else {
                x_2.a(oldContext, context, false)
            }
            Bc.b.m(newContext)
            // The context is unchanged, so block runs straight through with no dispatch.
            if (newContext === oldContext) {
                val coroutine = hc.v_2<Any?>(continuation, newContext)
                return bc.c_2.l(coroutine, coroutine, block)
            }
            val interceptorKey = Ib.f_2.a_2.a
            if (newContext.a0(interceptorKey) != oldContext.a0(interceptorKey)) {
                // Different dispatcher: start dispatched and try to suspend.
                val coroutine = P_2<Any?>(continuation, newContext)
                Y8.J_2.x(block, coroutine, coroutine)
                // decision 0 is swapped to 1 to report COROUTINE_SUSPENDED; 2 means the block
                // already finished, so its result is returned or its failure thrown; any other
                // value throws "Already suspended".
                do {
                    val decision = P_2.e
                    when (decision.get(coroutine)) {
                        0 -> {}
                        2 -> {
                            val state = k_2.a(coroutine.H())
                            if (state is t_2) {
                                throw state.a
                            }
                            return state
                        }
                        else -> throw IllegalStateException("Already suspended")
                    }
                } while (!decision.compareAndSet(coroutine, 0, 1))
                return Jb.a_2.COROUTINE_SUSPENDED
            }
            // Same dispatcher: run undispatched with the new thread context installed.
            val coroutine = K0_2<Any?>(continuation, newContext)
            val coroutineContext = coroutine.c
            // The value from hc.z_2.b is restored in finally, even if block throws.
            val oldValue = hc.z_2.b(coroutineContext, null)
            try {
                return bc.c_2.l(coroutine, coroutine, block)
            } finally {
                hc.z_2.a(coroutineContext, oldValue)
            }
        }

        @JvmStatic
        fun findNext(matcher: Matcher, from: Int, input: String): ac.e_2? {
            // Returns null once no match is found at or after from.
            return if (!matcher.find(from)) null else ac.e_2(matcher, input)
        }

        @JvmStatic
        fun rangeEquals(array: Array<Any?>, offset: Int, length: Int, other: List<*>): Boolean {
            val size = other.size
            // A length mismatch is false without reading the array; elements are compared with
            // equals.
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
        fun rangeToString(array: Array<Any?>, offset: Int, length: Int, owner: Eb.e_2?): String {
            // The capacity is only a first estimate; the builder grows as needed.
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) {
                    builder.append(", ")
                }
                val element = array[offset + i]
                // An element that is the owner itself prints as "(this Collection)" rather than
                // recursing into its own toString.
                if (element === owner) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        @JvmStatic
        fun startDeferred(scope: D_2, dispatcher: A_2?, block: Rb.p_2, flags: Int): L_2<Any?> {
            // Bit 0 of flags selects the empty context instead of the given one.
            val baseContext = if ((flags and 1) != 0) Ib.h_2.a else dispatcher
            val start = F_2.DEFAULT
            val combined = x_2.a(scope.j2(), baseContext, true)
            val defaultDispatcher = T.a
            val newContext = if (combined !== defaultDispatcher && combined.a0(Ib.f_2.a_2.a) == null) combined.g(defaultDispatcher) else combined
            val coroutine = L_2<Any?>(newContext, true)
            coroutine.g0(start, coroutine, block)
            return coroutine
        }

        @JvmStatic
        fun releasePoolingContainer(view: View) {
            val block = Y.S_2(view, null)
            val iterator = Zb.g_2<Any?>()
            iterator.d = W6.d_2.g(iterator, iterator, block)
            while (iterator.hasNext()) {
                val child = iterator.next() as View
                // A missing holder is created and stored, so afterwards every yielded view carries
                // one.
                var holder = child.getTag(2131363132) as d0.b?
                if (holder == null) {
                    holder = d0.b()
                    child.setTag(2131363132, holder)
                }
                val listeners: ArrayList<d0.a_2> = holder.a
                // Listeners run from last to first.
                for (i in listeners.lastIndex downTo 0) {
                    listeners[i].a()
                }
            }
        }

        @JvmStatic
        fun decrementCounter() {
            var value = counter
            // The counter never drops below zero.
            if (value > 0) {
                value--
                counter = value
            }
        }

        @JvmStatic
        fun getFeatureTitle(context: Context, feature: ScanFeature): String {
            return when (feature.ordinal) {
                0 -> context.getString(2131886404)
                1 -> context.getString(2131886526)
                2 -> context.getString(2131886685)
                3 -> context.getString(2131887416)
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun toScanCategory(type: ScanType): ScanCategory {
            // Each category has two ordinals; ordinals 0, 6 and 12 or higher become DOC.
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
            // No early exit, so with duplicate ids the last match wins; an unknown id yields
            // TYPE_CREATE_NEW.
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
            // Alpha is dropped and forced opaque: 0x80FF0000 becomes 0xFFFF0000.
            return Color.rgb(color shr 16 and 0xff, color shr 8 and 0xff, color and 0xff)
        }

        @JvmStatic
        fun toTypeTag(type: ScanType): String {
            var tag = "doc"
            // Uses the same ordinal pairs as toScanCategory.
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
            // Sources in order are the stored "ad_country_code", the SIM country, the first system
            // configuration locale, then Locale.getDefault(); the first non-empty one wins.
            var country: String? = AdPreferences.getString("ad_country_code", "")
            if (TextUtils.isEmpty(country)) {
                country = ""
            }
            if (TextUtils.isEmpty(country)) {
                country = try {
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
                            U.d_2.a(Resources.getSystem().configuration)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return@run ""
                        }
                        val locales = configLocales.a
                        try {
                            if (locales.size() > 0) {
                                val code = locales.get(0).country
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
            // Upper-cased with the default locale; "" if every source was empty.
            return if (!TextUtils.isEmpty(country)) country!!.uppercase(Locale.getDefault()) else ""
        }

        /** [color] with its alpha set to full. */
        @JvmStatic
        fun toOpaqueColor(color: Int): Int = color or -0x1000000

        @JvmStatic
        fun hexIdentity(obj: Any?): String {
            // Identity hash, so an overridden hashCode does not affect the text.
            return Integer.toHexString(System.identityHashCode(obj))
        }

        @JvmStatic
        fun toCreateNewType(feature: ScanFeature): ScanType {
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
            if (instance == null) {
                // Created lazily with kind 6, which evaluates as min.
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
                    // Character.isWhitespace is false for U+00A0, so it is mapped to a space to
                    // count as blank.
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
            // A null type gives false.
            return type?.mode == ScanMode.CREATE_NEW
        }

        @JvmStatic
        fun isCreateOrAddNew(type: ScanType?): Boolean {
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
            // Only content URIs with the "media" authority match.
            return uri != null && "content" == uri.scheme && "media" == uri.authority
        }

        @JvmStatic
        fun isRetakeFromProcessing(type: ScanType?): Boolean {
            return type?.mode == ScanMode.RETAKE_FROM_PROCESSING
        }

        @JvmStatic
        fun isRetake(mode: ScanMode): Boolean {
            return mode == ScanMode.RETAKE_FROM_PROCESSING || mode == ScanMode.RETAKE_FROM_RESULT
        }
    }
}

// The helpers as top-level functions, the form the crop and filter screens import them in.
fun isCreateNew(type: ScanType?): Boolean = ScanHelpers.isCreateNew(type)
fun isCreateOrAddNew(type: ScanType?): Boolean = ScanHelpers.isCreateOrAddNew(type)
fun typeFromValue(value: Int): ScanType = ScanHelpers.scanTypeFromId(value)
fun toTypeKey(type: ScanType): String = ScanHelpers.toTypeTag(type)
fun ScanType?.isCreateNewOrAddNew(): Boolean = ScanHelpers.isCreateOrAddNew(this)
