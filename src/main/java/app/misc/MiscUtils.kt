/*
 * Holds process-wide flags and the current Word edit module, plus general helpers for the rest of
 * the app. The helpers cover little-endian integer I/O, zlib compression and decompression, stream
 * copying, a blocking HTTP POST, MD5 hex digests, span replacement, lenient "%s" formatting, and a
 * reset of saved usage counters. readUInt builds on readBytes, and writeUInt16 on writeUInt. An
 * instance acts on its constructor `type` alone. As a provider it gives a WorkState or a new
 * single-thread executor. As a math function it evaluates asinh, cosh, log, round or tanh. It also
 * serves as an elapsed-realtime clock, as a reward item with fixed values, and as a converter that
 * wraps text elements.
 */
package app.misc

import text.StringBuilderHelper

import worker.WorkerThreadFactory
import worker.WorkState

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.widget.EditText

import androidx.activity.ComponentActivity

import debug.DebugLog

import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.internal.mlkit_vision_text_common.zzpa
import com.google.android.gms.internal.mlkit_vision_text_common.zzu

import kotlin.jvm.internal.NullChecks
import format.Messages
import inject.InstanceProvider
import lists.BuildableList
import net.NetworkUtils
import ocr.TextResult
import platform.PlatformSupport
import settings.UsageSettings
import storage.PrefStore
import timing.TimeSource

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.concurrent.Executors
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater

import app.calc.MathFunction

/**
 * `type` is fixed at construction, and provide, evaluate, acceptsArgCount and toString all branch
 * on it independently, so any instance answers every interface; for example a type-23 object
 * returns an executor from provide.
 */
open class MiscUtils(val type: Int) : InstanceProvider, zzu, RewardItem, MathFunction, TimeSource {
    companion object {
        /** Set once the user chose to update from the update dialog. */
        @JvmStatic var updateClicked: Boolean = false

        /** The entry the camera was last opened from; the same value as ErrorTracker.cameraEntrance. */
        var entranceType: Int
            get() = tracking.ErrorTracker.cameraEntrance
            set(value) {
                tracking.ErrorTracker.cameraEntrance = value
            }

        /**
         * Volatile so that a value stored by one thread is seen by isInitialized on another; it
         * stays null until some caller assigns it.
         */
        @Volatile
        @JvmField
        var sharedInstance: SharedState? = null

        /**
         * The Word edit module that gives PrintWord its text editor and saves its edits; null
         * while none is set, and then Word editing, undo and saving do nothing.
         */
        @Volatile
        @JvmField
        var instance: EditModule? = null

        /** Whether a Word edit module is set. */
        @JvmStatic
        fun isInstanceSet(): Boolean = instance != null

        /** Whether text of an open Word document can be edited: an edit module is set. */
        @JvmStatic
        fun isTextEditAvailable(): Boolean = isInstanceSet()

        @JvmField
        var statusCode: String = "N"

        @JvmField
        var loaded: Boolean = false

        @JvmField
        var lastTime: Long = 0L

        @JvmField
        var lastIndex: Int = -1

        @JvmField
        var enabled: Boolean = true

        /** The entry the user last came from (1 home, 2 scan, ... 11 import); UsageTracker adds it to its event names. */
        @JvmField
        var lastState: Int = 0

        /** The tag the ad volume and settings screens last set. */
        @JvmField
        var tag: String = ""

        /**
         * Collections.singletonList gives a fixed one-element list, so add or remove on the result
         * throws UnsupportedOperationException.
         */
        fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

        // Reads byteCount bytes as an unsigned little-endian number.
        @Throws(IOException::class)
        fun readUInt(stream: InputStream, byteCount: Int): Long {
            val bytes = readBytes(stream, byteCount)
            var value = 0L
            for (index in 0 until byteCount) {
                // Masking with 0xff stops negative bytes from sign-extending; for example bytes
                // 0x34, 0x12 with byteCount 2 give 0x34 + (0x12 shl 8) = 0x1234.
                value += (bytes[index].toInt() and 0xff).toLong() shl (index * 8)
            }
            return value
        }

        /**
         * Prints the full trace, including causes and suppressed exceptions, into a StringWriter
         * and returns that text.
         */
        fun Exception.stackTraceToString() = StringWriter().also {
            val printWriter = PrintWriter(it)
            this.printStackTrace(printWriter)
            printWriter.flush()
        }.toString()

        // Writes value as byteCount little-endian bytes.
        @Throws(IOException::class)
        fun writeUInt(stream: ByteArrayOutputStream, value: Long, byteCount: Int) {
            val bytes = ByteArray(byteCount)
            for (index in 0 until byteCount) {
                // Bits above byteCount * 8 are dropped; for example writeUInt16 with 70000
                // (0x11170) writes 0x70, 0x11 and loses the top 1.
                bytes[index] = ((value shr (index * 8)) and 0xffL).toByte()
            }
            stream.write(bytes)
        }

        @Throws(IOException::class)
        fun writeUInt16(stream: ByteArrayOutputStream, value: Int) {
            writeUInt(stream, value.toLong(), 2)
        }

        // Sets the span, first removing any span of the same class with the same range and flags.
        fun replaceSpan(builder: SpannableStringBuilder, span: Any, start: Int, end: Int) {
            // getSpans returns every span of that class touching the range, so the check below
            // narrows removal to exact duplicates and leaves overlapping spans in place.
            for (existing in builder.getSpans(start, end, span.javaClass)) {
                if (builder.getSpanStart(existing) == start && builder.getSpanEnd(existing) == end && builder.getSpanFlags(existing) == 33) {
                    builder.removeSpan(existing)
                }
            }
            // Flag value 33 is the same value the loop above matches, so repeated calls on one
            // range keep exactly one such span.
            builder.setSpan(span, start, end, 33)
        }

        fun addSuppressedSafely(e: Throwable, exception: Throwable) {
            // The identity check keeps a throwable from being added as its own suppressed
            // exception, which Throwable.addSuppressed rejects.
            if (e !== exception) {
                PlatformSupport.instance.addSuppressed(e, exception)
            }
        }

        /**
         * Does no bounds checking, so callers must make sure both offsets plus byteCount fit their
         * arrays; a byteCount of 0 returns true.
         */
        fun rangeEquals(a: ByteArray, aOffset: Int, bOffset: Int, b: ByteArray, byteCount: Int): Boolean {
            for (index in 0 until byteCount) {
                if (a[index + aOffset] != b[index + bOffset]) {
                    return false
                }
            }
            return true
        }

        fun build(builder: BuildableList<*>): BuildableList<*> {
            // Freezes the builder by marking it read-only; an empty builder is still marked but
            // the shared EMPTY list is returned in its place.
            builder.checkMutable()
            builder.readOnly = true
            return if (builder.length <= 0) BuildableList.EMPTY else builder
        }

        fun splitWeights(weights: FloatArray, fraction: Float) {
            // Maps fraction in 0..1 onto two weights, of which at most one is non-zero; 0.25 gives
            // [0.5, 0], 0.5 gives [0, 0], and 0.75 gives [0, 0.5]. The array needs at least two
            // slots.
            if (fraction <= 0.5f) {
                weights[0] = 1.0f - fraction * 2.0f
                weights[1] = 0.0f
            } else {
                weights[0] = 0.0f
                weights[1] = fraction * 2.0f - 1.0f
            }
        }

        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // ORing offset and byteCount is negative if either one is. size - offset is compared
            // instead of offset + byteCount to avoid overflow; size 10, offset 8, byteCount 3
            // throws because 2 < 3.
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException(
                    StringBuilderHelper.prefixed("size=", " offset=", size).append(offset).append(" byteCount=")
                        .append(byteCount).toString()
                )
            }
        }

        // Stores the new value and resets the saved counters when it differs from the stored one.
        fun resetCountersIfChanged(context: ComponentActivity, currentValue: Int) {
            val settings = UsageSettings.getInstance(context)
            // With no stored value the default is 0, so a first call with currentValue 0 resets
            // nothing.
            if (currentValue != PrefStore.getInstance(settings.context).preferences.getInt("pi_lcac", 0)) {
                PrefStore.putInt(PrefStore.getInstance(UsageSettings.getInstance(context).context), "pi_lcac", currentValue)
                val limitSettings = UsageSettings.getInstance(context)
                // Each value is set on the settings object and also written under its own
                // preference key, so the in-memory value and the stored value agree; the limit
                // goes back to 100000 and the mode to -2.
                limitSettings.usageLimit = 100000
                PrefStore.putInt(PrefStore.getInstance(limitSettings.context), "pi_udsmu", 100000)
                UsageSettings.getInstance(context).setUsageCount(0)
                val totalSettings = UsageSettings.getInstance(context)
                totalSettings.elapsedTotal = 0
                PrefStore.putInt(PrefStore.getInstance(totalSettings.context), "pi_mdstt", 0)
                val countSettings = UsageSettings.getInstance(context)
                countSettings.itemCount = 0
                PrefStore.putInt(PrefStore.getInstance(countSettings.context), "pi_mdit", 0)
                val modeSettings = UsageSettings.getInstance(context)
                modeSettings.lastMode = -2
                PrefStore.putInt(PrefStore.getInstance(modeSettings.context), "pi_lmdsooat", -2)
                UsageSettings.getInstance(context).setEnabled(false)
            }
        }

        @Throws(IOException::class)
        fun compress(data: ByteArray): ByteArray {
            // Level 1 favours speed over size; the output is zlib-wrapped because the Deflater is
            // not created in nowrap mode.
            val deflater = Deflater(1)
            val stream = ByteArrayOutputStream()
            try {
                // Closing the DeflaterOutputStream finishes the compressed data, so the byte array
                // is complete only after this block.
                DeflaterOutputStream(stream, deflater).use { it.write(data) }
            } finally {
                // A Deflater passed into DeflaterOutputStream is not ended by close, so end() here
                // releases its native memory even if the write throws.
                deflater.end()
            }
            return stream.toByteArray()
        }

        /**
         * Copies until read returns -1, returns the byte count (0 for empty input), and closes
         * neither stream.
         */
        fun copyStream(input: InputStream, out: OutputStream): Long {
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            var total = 0L
            while (read >= 0) {
                out.write(buffer, 0, read)
                total += read.toLong()
                read = input.read(buffer)
            }
            return total
        }

        fun newListBuilder(): BuildableList<*> = BuildableList<Any?>(10)

        /**
         * Blocking network call, so it cannot run on Android's main thread. It returns the
         * response body or an empty string; no exception escapes.
         */
        fun httpPost(context: Context, serviceURL: String?, postContent: String?): String {
            // With no connection it returns "" at once, the same value as a failure or an empty
            // reply.
            if (!NetworkUtils.isConnected(context)) {
                return ""
            }

            var `is`: InputStreamReader? = null
            var br: BufferedReader? = null
            var out: OutputStream? = null
            val sb = StringBuffer()
            var httpConn: HttpURLConnection? = null
            try {
                val connectURL = URL(serviceURL)
                httpConn = connectURL.openConnection() as HttpURLConnection
                // Connect and read each give up after 10 seconds, which ends in the catch below
                // and returns "".
                httpConn.connectTimeout = 10000
                httpConn.readTimeout = 10000
                httpConn.doOutput = true
                httpConn.doInput = true

                //Content-Type: application/x-www-form-urlencoded
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                httpConn.setRequestProperty("Charset", "utf-8")

                // Only a non-empty postContent sets POST and writes a UTF-8 body; otherwise no
                // method is set and no body is sent.
                if (!TextUtils.isEmpty(postContent)) {
                    httpConn.setRequestMethod("POST")
                    out = httpConn.outputStream
                    out.write(postContent!!.toByteArray())
                    out.flush()
                }
                // 从服务端读取响应数据
                DebugLog.getInstance()
                DebugLog.log("getResponseCode:" + httpConn.responseCode)
                // Any status other than 200 leaves sb empty, so the caller gets "" without knowing
                // the code.
                if (HttpURLConnection.HTTP_OK == httpConn.responseCode) {
                    `is` = InputStreamReader(httpConn.inputStream)
                    br = BufferedReader(
                        `is`, 8 * 1024
                    )
                    var line: String?
                    while ((br.readLine().also { line = it }) != null) {
                        sb.append(line)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                try {
                    out?.close()
                    br?.close()
                    `is`?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                httpConn?.disconnect()
                return ""
            }
            // Normal path cleanup: close the streams, then disconnect, and only then return the
            // collected body.
            try {
                out?.close()
                br?.close()
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            httpConn?.disconnect()
            return sb.toString()
        }

        /**
         * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of msg, for example "abc"
         * gives 900150983cd24fb0d6963f7d28e17f72; returns "" if MD5 is unavailable.
         */
        fun MD5(msg: String): String {
            var ret = ""
            val MD5: MessageDigest
            try {
                MD5 = MessageDigest.getInstance("MD5")
                MD5.update(msg.toByteArray(), 0, msg.toByteArray().size)
                val md = MD5.digest()
                if (md != null) {
                    val buf = StringBuffer(md.size * 2)
                    for (b in md) {
                        // High nibble first, then low; masking with 0x0F undoes sign extension, so
                        // byte 0xAF yields "af".
                        buf.append("0123456789abcdef"[b.toInt().shr(4) and 0x0F])
                        buf.append("0123456789abcdef"[b.toInt() and 0x0F])
                    }
                    ret = buf.toString()
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                ret = ""
            }
            return ret
        }

        fun getMD5(msg: String): String = MD5(msg)

        fun readParcelableArrayList(bundle: Bundle, name: String?): ArrayList<*>? {
            @Suppress("DEPRECATION")
            return if (Build.VERSION.SDK_INT >= 34) {
                androidx.core.os.BundleCompat.getParcelableArrayList(bundle, name, Parcelable::class.java)
            } else bundle.getParcelableArrayList<Parcelable>(name)
        }

        fun readParcelableArrayListExtra(
            intent: Intent,
            name: String?
        ): ArrayList<*>? {
            @Suppress("DEPRECATION")
            return if (Build.VERSION.SDK_INT >= 34) {
                androidx.core.content.IntentCompat.getParcelableArrayListExtra(intent, name, Parcelable::class.java)
            } else intent.getParcelableArrayListExtra<Parcelable>(name)
        }

        /**
         * Folds the high 32 bits into the low 32, as Long.hashCode does; 1L shl 32 hashes to 1.
         */
        fun hashLong(value: Long): Int = (value xor (value ushr 32)).toInt()

        fun isInitialized(): Boolean = sharedInstance != null

        /**
         * An inputType of 0 (InputType.TYPE_NULL) means no input type is set, which returns false.
         */
        fun hasInputType(text: EditText): Boolean = text.inputType != 0

        /**
         * Case-sensitive match against four placeholder type names; null or any other string gives
         * false.
         */
        fun isTextPlaceholder(type: String?): Boolean =
            "title" == type || "ctrTitle" == type || "subTitle" == type || "body" == type

        // Replaces each "%s" with the next argument; arguments left over are appended in brackets.
        fun lenientFormat(template: String, vararg args: Any?): String {
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>
            var i = 0
            for (index in values.indices) {
                val value = values[index]
                // Each argument slot is overwritten with its string form; null becomes "null", and
                // a throwing toString is replaced by a marker naming the class, identity hash and
                // exception, after logging a warning.
                values[index] = if (value == null) {
                    "null"
                } else {
                    try {
                        value.toString()
                    } catch (e: Exception) {
                        val objectToString = value.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(value))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for " + objectToString, e)
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
                }
            }
            // Capacity guesses 16 characters per argument on top of the template length.
            val builder = StringBuilder(values.size * 16 + template.length)
            var templateStart = 0
            // Fills placeholders left to right and stops at whichever runs out first;
            // lenientFormat("%s + %s", 1) gives "1 + %s".
            while (i < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[i])
                templateStart = placeholderStart + 2
                i++
            }
            builder.append(template, templateStart, template.length)
            // Unused arguments are appended after the template, so lenientFormat("x=%s", 1, 2)
            // gives "x=1 [2]".
            if (i < values.size) {
                builder.append(" [")
                builder.append(values[i])
                for (rest in i + 1 until values.size) {
                    builder.append(", ")
                    builder.append(values[rest])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        fun singleItemList(element: Any?): List<Any?> = Collections.singletonList(element)

        @Throws(IOException::class)
        fun readBytes(stream: InputStream, count: Int): ByteArray {
            val bytes = ByteArray(count)
            var offset = 0
            while (offset < count) {
                val read = stream.read(bytes, offset, count - offset)
                // End of stream before count bytes throws IllegalStateException instead of
                // returning a short array.
                if (read < 0) {
                    throw IllegalStateException(Messages.withNumber(count, "Not enough bytes to read: "))
                }
                offset += read
            }
            return bytes
        }

        @Throws(IOException::class)
        fun readCompressed(stream: FileInputStream, compressedSize: Int, uncompressedSize: Int): ByteArray {
            val inflater = Inflater()
            val result: ByteArray
            try {
                result = ByteArray(uncompressedSize)
                val input = ByteArray(2048)
                var totalBytesRead = 0
                var totalBytesInflated = 0
                // Stops when the inflater finishes, needs a preset dictionary, or all compressed
                // bytes have been read.
                while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < compressedSize) {
                    // Never asks for more than the bytes still owed, so data after this entry in
                    // the stream is not consumed.
                    val read = stream.read(input, 0, minOf(input.size, compressedSize - totalBytesRead))
                    if (read < 0) {
                        throw IllegalStateException(
                            "Invalid zip data. Stream ended after $totalBytesRead bytes. Expected " + compressedSize + " bytes"
                        )
                    }
                    inflater.setInput(input, 0, read)
                    val remaining = uncompressedSize - totalBytesInflated
                    try {
                        totalBytesInflated += inflater.inflate(result, totalBytesInflated, remaining)
                        totalBytesRead += read
                    } catch (e: DataFormatException) {
                        // Malformed data is rethrown as IllegalStateException with the same
                        // message, so callers only catch one type.
                        throw IllegalStateException(e.message)
                    }
                }
                // Ending early, for example because a dictionary is needed, leaves totalBytesRead
                // short and is reported here.
                if (totalBytesRead != compressedSize) {
                    throw IllegalStateException(
                        "Didn't read enough bytes during decompression. expected=" + compressedSize + " actual=" + totalBytesRead
                    )
                }
                // All input read but no end marker seen, for example a truncated stream or a
                // buffer too small, also fails.
                if (!inflater.finished()) {
                    throw IllegalStateException("Inflater did not finish")
                }
            } finally {
                // end() runs on every path to free the inflater's native memory.
                inflater.end()
            }
            return result
        }
    }

    /**
     * Type 28 yields a new WorkState; every other type creates a new single-thread executor on
     * each call, which the caller then owns and must shut down.
     */
    override fun provide(): Any {
        when (type) {
            28 -> return WorkState()
            else -> {
                val service = Executors.newSingleThreadExecutor(WorkerThreadFactory())
                NullChecks.requireProvided(service)
                return service
            }
        }
    }

    /**
     * Evaluates using args[0], plus args[1] for a two-argument log; acceptsArgCount states which
     * counts are valid.
     */
    override fun evaluate(args: DoubleArray, argCount: Int): Double {
        when (type) {
            23 -> {
                val x = args[0]
                // asinh(x) = ln(x + sqrt(x*x + 1)); x = 0 gives ln(1) = 0.
                return Math.log(Math.sqrt(x * x + 1.0) + x)
            }
            24 -> {
                val pow = Math.pow(2.718281828459045, args[0])
                // cosh(x) = (e^x + e^-x) / 2; x = 0 gives 1.
                return (Math.pow(2.718281828459045, -args[0]) + pow) / 2.0
            }
            // One argument gives log base 10, so log(100) = 2; two arguments give log of args[0]
            // in base args[1], so log(8, 2) = 3.
            25 -> return if (argCount == 1) Math.log(args[0]) / Math.log(10.0) else Math.log(args[0]) / Math.log(args[1])
            26 -> {
                val x = args[0]
                // Values at or beyond the Long range are returned unchanged, because Math.round
                // would clamp them. Halves round up, so 2.5 gives 3.0 and -2.5 gives -2.0.
                return if (!(x >= 9.223372036854776E18) && !(x <= -9.223372036854776E18)) Math.round(x).toDouble() else x
            }
            else -> {
                val pow = Math.pow(2.718281828459045, args[0] * 2.0)
                // tanh(x) = (e^2x - 1) / (e^2x + 1). For large x, e^2x overflows to infinity, so
                // 1.0 is returned in place of NaN; for very negative x the result tends to -1.
                return if (pow.isInfinite()) 1.0 else (pow - 1.0) / (pow + 1.0)
            }
        }
    }

    /**
     * Milliseconds since boot, counting deep sleep, so it keeps rising when the wall clock is
     * changed.
     */
    override fun now(): Long = SystemClock.elapsedRealtime()

    override fun getAmount(): Int = 1

    override fun getType(): String = ""

    /**
     * Only type 25, the log function, also accepts two arguments; every other type needs exactly
     * one.
     */
    override fun acceptsArgCount(argCount: Int): Boolean {
        when (type) {
            23 -> return argCount == 1
            24 -> return argCount == 1
            25 -> return argCount == 1 || argCount == 2
            26 -> return argCount == 1
            else -> return argCount == 1
        }
    }

    /**
     * Type 27 is named here but falls into evaluate's default branch, which computes tanh; unknown
     * types use the default object string.
     */
    override fun toString(): String {
        when (type) {
            23 -> return "asinh(x)"
            24 -> return "cosh(x)"
            25 -> return "log(x):log(x, y)"
            26 -> return "round(x)"
            27 -> return "tanh(x)"
            else -> return super.toString()
        }
    }

    /**
     * The cast throws ClassCastException when o is not a zzpa; otherwise o is wrapped in a new
     * TextResult.Element.
     */
    override fun zza(o: Any?): Any? {
        return TextResult.Element(o as zzpa)
    }
}
