/*
 * Gathers stateless static helpers used across the app, plus a small instance that acts as a
 * one-argument function chosen by mode. The helpers cover argument and null checks, packing colour
 * channels, okio stream wrapping, comma-separated ? placeholder lists, line styles read from XML
 * elements through AdConfigStore and ReaderKit, a country-code lookup, a blocking HTTP GET, gzip
 * compression and the tools list. The helpers share no fields: each works only on its arguments
 * and the services it calls, so they can be called in any order. On the instance, mode decides
 * which formula readValue applies and which label toString gives, while zza wraps a recognition
 * object in a RecognitionResult.Item.
 */
package app.pack

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import app.build.LocaleHelper
import app.math.SampleReader
import app.threading.UnitHolder
import app.tools.FeatureType
import app.tools.ToolsFeature
import com.google.android.gms.internal.mlkit_vision_text_common.zzpc
import com.google.android.gms.internal.mlkit_vision_text_common.zzu
import org.dom4j.Element
import org.apache.poi.openxml4j.opc.PackagePart
import org.apache.poi.openxml4j.opc.ZipPackage
import com.google.android.spw.fc.ppt.reader.ReaderKit
import com.google.android.spw.system.ReaderControl
import com.google.android.spw.system.ReaderObserver
import app.collections.CollectionUtils
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import app.config.AdConfigStore
import config.ConfigValues
import app.common.Constants
import app.theme.ThemeRef
import app.util.StreamUtils
import app.inject.Provider
import app.text.StringUtils2
import app.functions.ValueFunction
import com.google.android.material.textfield.TextInputLayout
import app.fill.FillStyle
import app.shape.LineStyle
import app.recognition.RecognitionResult
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.util.Locale
import java.util.zip.GZIPOutputStream
import kotlin.math.exp
import kotlin.math.sin
import zalrorio.scan.pdf.scanner.free.R

/**
 * mode is fixed at construction and read on every call. 10 selects exp in readValue and toString;
 * 11 only changes the toString label, because readValue uses sin for any value other than 10.
 */
class AppUtils(@JvmField val mode: Int) : zzu, SampleReader, ValueFunction, ReaderObserver {

    companion object {
        /**
         * The iterator reads the array itself rather than a copy, so writes to the array made
         * before iteration finishes are seen.
         */
        @JvmStatic
        fun wrapArray(array: Array<Any>): Iterator<Any> = array.iterator()

        /**
         * Fills EditorInfo.hintText from an enclosing TextInputLayout. Nothing changes when no
         * connection is being created or a hint is already set. hintText also stays null when no
         * such ancestor appears before the first parent that is not a View.
         */
        @JvmStatic
        fun copyHintFromParent(outAttrs: EditorInfo, connection: InputConnection?, editor: TextView) {
            if (connection == null || outAttrs.hintText != null) {
                return
            }
            var parent = editor.parent
            // Walks up the view ancestors and stops at the first parent that is not a View. The
            // nearest TextInputLayout wins.
            while (parent is View) {
                if (parent is TextInputLayout) {
                    outAttrs.hintText = parent.hint
                    return
                } else {
                    parent = parent.parent
                }
            }
        }


        // Packs three colour bytes into an opaque ARGB value.
        @JvmStatic
        fun packColorBytes(red: Byte, green: Byte, blue: Byte): Int {
            // Each channel is masked after the shift because Byte.toInt sign-extends: a red byte
            // of 0x80 arrives as -128, shifts to 0xFF800000, and the mask leaves 0x800000. Alpha
            // is then forced to 0xff.
            return ((red.toInt() shl 16) and 0xff0000) or 0xff000000.toInt() or ((green.toInt() shl 8) and 0xff00) or (blue.toInt() and 0xff)

        }


        @JvmStatic
        fun packColor(red: Int, green: Int, blue: Int): Int {
            // Uses the same layout as packColorBytes but takes Int channels, and only the low 8
            // bits of each survive: red 300 is 0x12C, so 0x2C lands in the red byte.
            return ((red shl 16) and 0xff0000) or 0xff000000.toInt() or ((green shl 8) and 0xff00) or (blue and 0xff)

        }

        @JvmStatic
        @Throws(IOException::class)
        fun openSink(socket: Socket): Sink {
            // The sink times out by the socket's own timeout; a timeout closes the socket.
            return socket.sink()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openSource(socket: Socket): Source {
            // The source times out by the socket's own timeout; a timeout closes the socket.
            return socket.source()
        }

        @JvmStatic
        fun sourceOf(inputStream: InputStream): Source {
            // Closing the returned source also closes inputStream. The source is unbuffered, so
            // wrap it with toBufferedSource before reading lines or single bytes.
            return inputStream.source()
        }


        // Reads an unsigned little-endian 16-bit value at the given offset.
        @JvmStatic
        fun readUShortLe(offset: Int, bytes: ByteArray): Int {
            // offset and offset + 1 must both lie inside bytes. For the bytes 0x34, 0x12 the
            // result is 0x1234. Masking keeps the result in 0..65535 even when a byte is negative.
            val low = bytes[offset].toInt() and 0xff
            return ((bytes[offset + 1].toInt() and 0xff) shl 8) or low
        }

        @JvmStatic
        fun appendPlaceholders(query: StringBuilder, args: Int) {
            // The builder is changed in place, with no trailing comma: 3 gives ?,?,? and a count
            // of zero or less appends nothing.
            for (i in 0 until args) {
                query.append("?")
                if (i < args - 1) {
                    query.append(",")
                }
            }
        }

        @JvmStatic
        fun blendChannel(percentage: Double, channelValue: Int): Int {
            // A positive percentage moves the channel toward 255 and a negative one toward 0, by
            // that fraction of the distance. For channel 100, percentage 0.5 gives 155 × 0.5 + 100
            // = 177.5, truncated to 177, and -0.5 gives 0.5 × 100 = 50. Only the upper end is
            // clamped, to 255.
            val adjustedValue = when {
                percentage > 0 -> ((255 - channelValue) * percentage + channelValue).toInt()
                percentage < 0 -> ((percentage + 1.0) * channelValue).toInt()
                else -> channelValue
            }
            return if (adjustedValue > 255) 255 else adjustedValue
        }


        @JvmStatic
        fun toBufferedSink(sink: Sink): BufferedSink {
            // Writes collect in the buffer and reach sink only on flush, emit or close, so the
            // result must be flushed or closed.
            return sink.buffer()
        }

        @JvmStatic
        fun toBufferedSource(source: Source): BufferedSource {
            // The returned source may read ahead from source, so later reads should go through it
            // rather than through the original.
            return source.buffer()
        }

        @JvmStatic
        fun checkArgument(message: String?, condition: Boolean) {
            // message may be null. When condition is false this throws IllegalArgumentException;
            // requireArgument behaves the same way.
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun requireArgument(errorMessage: String?, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(errorMessage)
            }
        }

        @JvmStatic
        fun checkNonNegative(value: Int) {
            // Zero passes; only negative values throw, and the exception carries no message.
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkElementsNotNull(length: Int, array: Array<Any?>) {
            // Only indices 0 until length are checked, so nulls after that are ignored. A length
            // past the array size ends in ArrayIndexOutOfBoundsException. The message names the
            // first null found, e.g. at index 2.
            for (i in 0 until length) {
                if (array[i] == null) {
                    throw NullPointerException(StringBuilder(20).append("at index ").append(i).toString())
                }
            }
        }

        @JvmStatic
        fun requireNonNull(param: Any?) {
            val message = "Argument must not be null"
            // Delegates with a fixed message. checkNotNull and throwIfNull behave the same and
            // differ only in parameter names.
            throwIfNull(param, message)
        }

        @JvmStatic
        fun checkNotNull(obj: Any?, message: String) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun throwIfNull(obj: Any?, errorMessage: String) {
            if (obj == null) {
                throw NullPointerException(errorMessage)
            }
        }

        @JvmStatic
        fun convertDuration(sourceDuration: Long, sourceUnit: UnitHolder, targetUnit: UnitHolder): Long {
            // Argument order matters: the target holder's unit converts a value expressed in the
            // source holder's unit, so the result is in targetUnit.
            return targetUnit.unit.convert(sourceDuration, sourceUnit.unit)
        }

        @JvmStatic
        fun readLineProperties(parent: ReaderControl, pkg: ZipPackage, part: PackagePart, prstDash: Element?, lineProperties: Map<*, *>?): LineStyle? {
            // Builds a LineStyle from the element passed as prstDash, treating it as a line
            // element. Its w attribute gives the width, its child prstDash gives the dash style,
            // and AdConfigStore.readFill supplies the fill. A null element gives a default solid
            // line of width 1 with a fixed colour. An element with a noFill child, or whose fill
            // cannot be read, gives null.
            var color: FillStyle? = null
            val result: LineStyle
            if (prstDash != null) {
                var lineWidth = 1
                // w must be a plain integer; otherwise parseInt throws NumberFormatException out
                // of this method.
                if (prstDash.attributeValue("w") != null) {
                    // Example: w 12700 becomes 12700 × 96 / 914400 ≈ 1.33, which rounds to 1. A w
                    // of 4762 or less rounds to 0.
                    val width = java.lang.Integer.parseInt(prstDash.attributeValue("w")).toFloat()
                    Constants.enabled
                    // EMU to pixels at 96 dpi
                    lineWidth = Math.round(width * 96.0f / 914400.0f)
                }
                var isDashed = false
                val element = prstDash.element("prstDash")
                // A dash value other than solid, ignoring case, marks the line dashed. A missing
                // prstDash child keeps the line solid, but a child with no val attribute counts as
                // dashed.
                if (element != null && !"solid".equals(element.attributeValue("val"),
                        ignoreCase = true)) {
                    isDashed = true
                }
                // With a noFill child, readFill is skipped, color stays null and the method
                // returns null, so noFill means no line at all.
                if (prstDash.element("noFill") == null) {
                    color = AdConfigStore.readFill(parent, pkg, part, prstDash, lineProperties)
                }
                if (color == null) {
                    return null
                }
                result = LineStyle()
                result.fill = color
                result.width = lineWidth
                result.dashed = isDashed
            } else {
                // Default when there is no element: fill type 0 with a fixed colour and width 1;
                // dashed keeps LineStyle's own default.
                result = LineStyle()
                color = FillStyle()
                color.fillType = 0
                color.color = -9145228
                result.fill = color
                result.width = 1
            }
            return result
        }

        @JvmStatic
        fun readLinePropertiesLegacy(parent: ReaderControl, pkg: ZipPackage, part: PackagePart, prstDash: Element?, lineProperties: Map<*, *>?): LineStyle? {
            // Reads the same attributes as readLineProperties, but a null element gives null
            // instead of a default line. Every path without a fill ends in null.
            var color: FillStyle? = null
            var lineWidth = 1
            var isDashed = false
            var result: LineStyle? = null
            if (prstDash != null) {
                if (prstDash.attributeValue("w") != null) {
                    val width = java.lang.Integer.parseInt(prstDash.attributeValue("w")).toFloat()
                    Constants.enabled
                    lineWidth = Math.round(width * 96.0f / 914400.0f)
                }
                val nestedElement = prstDash.element("prstDash")
                if (nestedElement != null && !"solid".equals(nestedElement.attributeValue("val"), ignoreCase = true)) {
                    isDashed = true
                }
                if (prstDash.element("noFill") == null) {
                    color = AdConfigStore.readFill(parent, pkg, part, prstDash, lineProperties)
                }
            }
            // The result is built only here, so the width and dash parsed above are discarded when
            // no fill was read.
            if (color != null) {
                result = LineStyle()
                result.fill = color
                result.width = lineWidth
                result.dashed = isDashed
            }
            return result
        }

        @JvmStatic
        fun readLineStyleFromTheme(parent: ReaderControl, pkg: ZipPackage, part: PackagePart, parameters: ThemeRef, styleElem: Element): LineStyle? {
            // Resolves a line from styleElem's spPr/ln element and, failing that, from the style's
            // lnRef theme reference. styleElem must have an spPr child.
            var lineWidth = 1
            var isDashed = false
            var color: FillStyle? = null
            val spPr = styleElem.element("spPr")
            val ln = spPr.element("ln")
            val style = styleElem.element("style")
            if (ln != null) {
                // When ln has a noFill child, everything inside is skipped, so color stays null
                // and the method returns null even if style holds an lnRef.
                if (ln.element("noFill") == null) {
                    if (ln.attributeValue("w") != null) {
                        val width = java.lang.Integer.parseInt(ln.attributeValue("w")).toFloat()
                        Constants.enabled
                        lineWidth = Math.round(width * 96.0f / 914400.0f)
                    }
                    val prstDash = ln.element("prstDash")
                    if (prstDash != null && !"solid".equals(prstDash.attributeValue("val"), ignoreCase = true)) {
                        isDashed = true
                    }
                    // Fill colours are resolved against the theme's scheme colours. Only when this
                    // finds nothing does the lnRef fallback run, and that fallback keeps the width
                    // and dash parsed from ln.
                    color = AdConfigStore.readFill(parent, pkg, part, ln, parameters.schemeColors)
                    if (color == null && style != null) {
                        if (style.element("lnRef") != null) {
                            // In this branch the lnRef colour is used as returned, black included.
                            val refColor = ReaderKit.instance().getColor(parameters, style.element("lnRef"))
                            color = FillStyle()
                            color.fillType = 0
                            color.color = refColor
                        }
                    }
                }
            } else if (style != null) {
                if (style.element("lnRef") != null) {
                    // The check below masks with 16777215, the low 24 bits, so a black reference
                    // at any alpha is ignored and the method returns null.
                    val refColor = ReaderKit.instance().getColor(parameters, style.element("lnRef"))
                    // Ignore a pure black reference colour
                    if (refColor and 16777215 != 0) {
                        color = FillStyle()
                        color.fillType = 0
                        color.color = refColor
                    }
                }
            }
            if (color != null) {
                val result = LineStyle()
                result.fill = color
                result.width = lineWidth
                result.dashed = isDashed
                return result
            }
            return null
        }

        @JvmStatic
        fun ensureAdPrefix(adId: String): String {
            // The prefix is added only when missing, so a second call leaves the id unchanged: abc
            // becomes ca-app-pub-abc, and an empty id becomes just the prefix.
            return if (adId.startsWith("ca-app-pub-")) adId else "ca-app-pub-$adId"
        }


        // Tries remote config, then the SIM, then the system locales, then the default locale.
        @JvmStatic
        fun detectCountryCode(context: Context): String {
            // Step one reads the remote value, and an empty or null result moves on to the SIM.
            // Each later source runs only while jIso is still empty. Each success is logged at
            // error level with its source name.
            val countryCode: String? = ConfigValues.getString("ad_country_code", "")
            var jIso: String = if (TextUtils.isEmpty(countryCode)) "" else countryCode!!
            if (!TextUtils.isEmpty(jIso)) {
                Log.e("country_code", countryCode + ", firebase")
            } else {
                try {
                    // A missing telephony service gives a null manager and an empty code. Any
                    // exception here is printed and also leaves the code empty.
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                    val simCountryIso = telephonyManager?.simCountryIso
                    jIso = if (TextUtils.isEmpty(simCountryIso)) "" else simCountryIso!!
                } catch (e: Exception) {
                    e.printStackTrace()
                    jIso = ""
                }
                if (!TextUtils.isEmpty(jIso)) {
                    Log.e("country_code", "$jIso, sim")
                } else {
                    try {
                        // The first system locale's country is used when present. An empty locale
                        // list or an empty country leaves jIso empty for the final fallback.
                        val config = Resources.getSystem().configuration
                        val localeInfo = LocaleHelper.localeInfo(config)
                        val locale = localeInfo.locales
                        try {
                            if (locale.size() > 0) {
                                val country = locale.get(0).country
                                if (!TextUtils.isEmpty(country)) {
                                    jIso = country
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (!TextUtils.isEmpty(jIso)) {
                        Log.e("country_code", "$jIso, sysLocal")
                    } else {
                        // As a last resort the default locale is used; it too may have no country,
                        // and then the result is empty.
                        val locale = Locale.getDefault()
                        jIso = if (locale != null && !TextUtils.isEmpty(locale.getCountry())) locale.getCountry() else ""
                        Log.e("country_code", "$jIso, local")
                    }
                }
            }
            // SIM codes come back lowercase, so the result is uppercased: us becomes US. An empty
            // string means no source had a country.
            return if (!TextUtils.isEmpty(jIso)) jIso.uppercase(Locale.getDefault()) else ""
        }

        @JvmStatic
        fun fetchText(urlString: String): String? {
            var ins: InputStreamReader? = null
            var connection: HttpURLConnection? = null
            var reader: BufferedReader? = null
            val responseBuilder = StringBuffer()
            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection?
                if (connection != null) {
                    // Connecting and reading each wait at most 10 seconds; a timeout throws and
                    // the method returns null.
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    connection.requestMethod = "GET"
                    if (200 == connection.responseCode) {
                        ins = InputStreamReader(connection.inputStream)
                        reader = BufferedReader(ins, 8192)
                        var line: String
                        // also stores the line while the loop tests the raw readLine result, so
                        // the loop ends at end of stream and the empty-string fallback is never
                        // appended.
                        while (reader.readLine().also { line = it ?: "" } != null) {
                            responseBuilder.append(line)
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                return null
            } finally {
                // finally runs on both the null return and the normal path. It closes the reader
                // before its underlying stream and then disconnects. Close failures are printed
                // and do not change the result.
                try {
                    if (reader != null) {
                        reader.close()
                    }
                    if (ins != null) {
                        ins.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (connection != null) {
                    connection.disconnect()
                }
            }
            return responseBuilder.toString()
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CallbackInvokeCoroutine {
            // Takes the component held by MonotonicClock for this context, treats it as a Provider
            // and casts what create returns. @Synchronized lets only one caller run this at a
            // time. A component or product of another type ends in ClassCastException.
            val router = MonotonicClock.holder(context).component as Provider<*, *>
            return router.create() as CallbackInvokeCoroutine
        }

        // Returns the next of the three states after currentValue that is 0 or enabled in the flag bits.
        @JvmStatic
        fun findNextValue(currentValue: Int, maxValue: Int): Int {
            // maxValue is read as flag bits: bit 1 enables state 1, bit 2 enables state 2, and
            // state 0 is always allowed. Current 0 with flags 2 skips 1 and returns 2. Current 1
            // with flags 1 finds 2 disabled and returns 0. Current 2 returns 0 at once.
            var nextValue = currentValue
            for (i in 1..2) {
                val candidate = (currentValue + i) % 3
                when (candidate) {
                    0 -> {
                        return candidate
                    }
                    1 -> {
                        if (maxValue and 1 != 0) {
                            nextValue = candidate
                            // break keeps the first enabled candidate, so state 2 is not checked
                            // once state 1 qualifies.
                            break
                        }
                    }
                    2 -> {
                        if (maxValue and 2 != 0) {
                            nextValue = candidate
                            break
                        }
                    }
                }
            }
            return nextValue
        }

        @JvmStatic
        fun getToolItems(): java.util.ArrayList<ToolsFeature> {
            // A new list is built on each call, with 20 tools in fixed order. Six have isSelect
            // set: scan documents, scan ID card, import images, share as PDF, edit PDF and sign.
            // featureName is a fixed English label, while featureString points to the string
            // resource.
            return CollectionUtils.asArrayList(
                ToolsFeature(
                    featureType = FeatureType.SCAN_DOCS,
                    featureName = "Scan documents",
                    featureString = R.string.tool_label_scan_documents,
                    featureIcon = R.drawable.ic_tool_doc,
                    isSelect = true
                ),
                ToolsFeature(
                    featureType = FeatureType.SCAN_ID_CARD,
                    featureName = "Scan ID Card",
                    featureString = R.string.tool_label_scan_id_card,
                    featureIcon = R.drawable.ic_tool_id,
                    isSelect = true
                ),
                ToolsFeature(
                    featureType = FeatureType.SCAN_PASSPORT,
                    featureName = "Scan passport",
                    featureString = R.string.tool_label_scan_passport,
                    featureIcon = R.drawable.ic_tool_passport,
                    isSelect = false
                ),
                ToolsFeature(
                    featureType = FeatureType.IMPORT_FILES,
                    featureName = "Import files",
                    featureString = R.string.tool_label_import_files,
                    featureIcon = R.drawable.ic_tool_import_file,
                    isSelect = false
                ),
                ToolsFeature(
                    featureType = FeatureType.EXTRACT_TEXT,
                    featureName = "Extract Text",
                    featureString = R.string.tool_label_extract_text,
                    featureIcon = R.drawable.ic_tool_ocr,
                    isSelect = false
                ),
                ToolsFeature(
                    featureType = FeatureType.IMPORT_IMG,
                    featureName = "Import Images",
                    featureString = R.string.tool_label_import_images,
                    featureIcon = R.drawable.ic_tool_import_image,
                    isSelect = true
                ),
                ToolsFeature(
                    featureType = FeatureType.SHARE_PDF,
                    featureName = "Share as PDF",
                    featureString = R.string.tool_label_share_pdf,
                    featureIcon = R.drawable.ic_tool_share_pdf,
                    isSelect = true
                ),
                ToolsFeature(
                    featureType = FeatureType.SHARE_JPG,
                    featureName = "Share as JPG",
                    featureString = R.string.tool_label_share_jpg,
                    featureIcon = R.drawable.ic_tool_share_jpg,
                    isSelect = false
                ),
                ToolsFeature(
                    featureType = FeatureType.SHARE_TXT,
                    featureName = "Share as TXT",
                    featureString = R.string.tool_label_share_as,
                    featureIcon = R.drawable.ic_tool_share_txt,
                    isSelect = false
                ),
                ToolsFeature(
                    featureType = FeatureType.WORD_TO_PDF,
                    featureName = "Word to PDF",
                    featureString = R.string.tool_label_word_to_pdf,
                    featureIcon = R.drawable.ic_tool_word_pdf,
                    isSelect = false
                ),
                ToolsFeature(
                    featureType = FeatureType.PDF_TO_WORD,
                    featureName = "PDF to Word",
                    featureString = R.string.tool_label_pdf_to_word,
                    featureIcon = R.drawable.ic_tool_pdf_word,
                    isSelect = false,

                    ),
                ToolsFeature(
                    featureType = FeatureType.EDIT_PDF,
                    featureName = "Edit PDF",
                    featureString = R.string.tool_label_edit_pdf,
                    featureIcon = R.drawable.ic_tool_edit_pdf,
                    isSelect = true,

                    ),
                ToolsFeature(
                    featureType = FeatureType.EDIT_WORD,
                    featureName = "Edit Word",
                    featureString = R.string.tool_label_edit_word,
                    featureIcon = R.drawable.ic_tool_edit_word,
                    isSelect = false,

                    ),
                ToolsFeature(
                    featureType = FeatureType.SIGN,
                    featureName = "Sign",
                    featureString = R.string.tool_label_sign,
                    featureIcon = R.drawable.ic_tool_sign,
                    isSelect = true,


                    ),
                ToolsFeature(
                    featureType = FeatureType.SMART_ERASE,
                    featureName = "Smart Erase",
                    featureString = R.string.tool_label_smart_erase,
                    featureIcon = R.drawable.ic_tool_smart_erase,
                    isSelect = false,

                    ),
                ToolsFeature(
                    featureType = FeatureType.PDF_TO_IMG,
                    featureName = "PDF to Images",
                    featureString = R.string.tool_label_pdf_to_images,
                    featureIcon = R.drawable.ic_tool_pdf_image,
                    isSelect = false,

                    ),
                ToolsFeature(
                    featureType = FeatureType.WATERMARK,
                    featureName = "Watermark",
                    featureString = R.string.tool_label_watermark,
                    featureIcon = R.drawable.ic_tool_watermark,
                    isSelect = false,

                    ),
                ToolsFeature(
                    featureType = FeatureType.DOODLE,
                    featureName = "Doodle",
                    featureString = R.string.tool_label_doodle,
                    featureIcon = R.drawable.ic_tool_doodle,
                    isSelect = false,

                    ),
                ToolsFeature(
                    featureType = FeatureType.COMPRESS_PDF,
                    featureName = "Compress PDF",
                    featureString = R.string.tool_label_compress_pdf,
                    featureIcon = R.drawable.ic_tool_compress,
                    isSelect = false
                ),
                ToolsFeature(
                    featureType = FeatureType.MERGE,
                    featureName = "Merge files",
                    featureString = R.string.tool_label_merge_files,
                    featureIcon = R.drawable.ic_tool_merge,
                    isSelect = false
                )
            )
        }

        @JvmStatic
        @Throws(IOException::class)
        fun gzipToFile(inputStream: InputStream, outputFile: File) {
            // Copies in 8 KB chunks. The input stream is read to its end but not closed, and
            // outputFile is overwritten.
            val buffer = ByteArray(8192)
            var gzipOutputStream: GZIPOutputStream? = null
            try {
                gzipOutputStream = GZIPOutputStream(FileOutputStream(outputFile))
                while (true) {
                    val bytesRead = inputStream.read(buffer)
                    // A read of 0 bytes ends the copy too, not only -1 at end of stream.
                    if (bytesRead <= 0) break
                    gzipOutputStream.write(buffer, 0, bytesRead)
                }
                // finish writes the gzip trailer. closeQuietly in finally then closes the file
                // stream even when reading or writing throws, and that exception still propagates.
                gzipOutputStream.finish()
            } finally {
                StreamUtils.closeQuietly(gzipOutputStream)
            }
        }

        @JvmStatic
        fun isSocketNameError(e: AssertionError): Boolean {
            // Returns true only when the error has a cause and its own message, not the cause's,
            // contains getsockname failed; any other AssertionError gives false.
            val cause = e.cause
            var result = false
            if (cause != null) {
                val message = e.message
                if (message != null && StringUtils2.containsText(message, "getsockname failed", false)) {
                    result = true
                }
            }
            return result
        }

    }

    override fun readValue(values: DoubleArray?, count: Int): Double {
        // count is ignored and only values[0] is used, so a null or empty array throws. Mode 10
        // gives e^x, so 1.0 gives about 2.718; every other mode, 11 included, gives sin x.
        return when (mode) {
            10 -> exp(values!![0])
            else -> sin(values!![0])
        }
    }


    override fun isValid(value: Int): Boolean {
        // Only 1 is accepted, whatever the mode, because both branches make the same comparison.
        return when (mode) {
            10 -> value == 1
            else -> value == 1
        }
    }

    override fun zza(obj: Any?): Any? {
        // The argument must be a zzpc, or the cast throws ClassCastException. Each call wraps it
        // in a new RecognitionResult.Item.
        val thisObj = obj as zzpc
        return RecognitionResult.Item(thisObj)
    }

    override fun toString(): String {
        // Labels match readValue only for 10 and 11. Other modes report the default object string,
        // although readValue still applies sin.
        return when (mode) {
            10 -> "exp(x)"
            11 -> "sin(x)"
            else -> super.toString()
        }
    }

}
