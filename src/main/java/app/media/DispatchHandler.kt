/*
 * Gathers unrelated callbacks behind one class whose kind number picks the behavior for some of
 * them. For bundle decoding, kind 1 builds a Caption and any other kind builds a TrackSetArray.
 * For component creation, kinds 6 and 21 use specific Firebase registrars and every other kind
 * falls back to the executors one. The remaining interface methods ignore kind, and the secondary
 * constructors keep none of their arguments beyond setting kind. The companion object holds
 * independent string, color, logging and parcel helpers that share no state with instances.
 */
package app.media

import analytics.PlaybackCollector
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.text.Layout
import android.util.Log
import codecs.CodecInfo
import codecs.CodecLookup
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import components.ComponentMaker
import components.DependencySource
import extractor.ExtractorRegistry
import extractor.StreamExtractor
import functions.Mapper
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import mediacommon.BundleStorable
import mediacommon.TrackSet
import mediasource.LoadData
import mediasource.LoadEvent
import mediasource.TrackSetArray
import mediautil.BundleLists
import mediautil.ItemConsumer
import mediautil.ListenerRegistry
import playback.EventRelay
import playback.PlaybackListener
import reporting.Reporter
import results.ResultRouter
import subtitle.Caption
import timing.TimeSource

class DispatchHandler(val kind: Int) : BundleStorable.Creator, ComponentMaker, Mapper, ListenerRegistry.Event, ItemConsumer, CodecLookup.Scorer, ResultRouter.Listener, ExtractorRegistry.ExtensionLoader.ConstructorSource {

    /**
     * This and the three constructors below discard every argument except the kind they pass on: 9
     * here, then the given kind, then 12 and 10.
     */
    constructor(eventInfo: PlaybackListener.EventInfo?, loadEvent: LoadEvent?, loadData: LoadData?) : this(9)

    constructor(eventInfo: PlaybackListener.EventInfo?, value: Any?, kind: Int) : this(kind)

    constructor(eventInfo: PlaybackListener.EventInfo?, name: String?, first: Long, second: Long) : this(12)

    constructor(eventInfo: PlaybackListener.EventInfo?, flag: Boolean, number: Int) : this(10)

    override fun createFromBundle(bundle: Bundle): BundleStorable {
        if (kind == 1) {
            // Each optional field is copied only when its key is present, so a missing key leaves
            // the builder's own default in place.
            val builder = Caption.Builder()
            val text = bundle.getCharSequence(Caption.KEY_TEXT)

            if (text != null)
                builder.text = text

            var alignment = bundle.getSerializable(Caption.KEY_TEXT_ALIGNMENT) as Layout.Alignment?
            if (alignment != null)
                builder.textAlignment = alignment

            alignment = bundle.getSerializable(Caption.KEY_MULTI_ROW_ALIGNMENT) as Layout.Alignment?
            if (alignment != null)
                builder.multiRowAlignment = alignment

            val bitmap = bundle.getParcelable<Bitmap>(Caption.KEY_BITMAP)
            if (bitmap != null)
                builder.bitmap = bitmap

            val KEY_LINE = Caption.KEY_LINE
            // line and lineType are set together only when both keys exist; a bundle that has
            // KEY_LINE alone leaves both untouched.
            if (bundle.containsKey(KEY_LINE)) {
                val KEY_LINE_TYPE = Caption.KEY_LINE_TYPE
                if (bundle.containsKey(KEY_LINE_TYPE)) {
                    val f = bundle.getFloat(KEY_LINE)
                    val i = bundle.getInt(KEY_LINE_TYPE)
                    builder.line = f
                    builder.lineType = i
                }
            }

            val KEY_LINE_ANCHOR = Caption.KEY_LINE_ANCHOR
            if (bundle.containsKey(KEY_LINE_ANCHOR)) {
                builder.lineAnchor = bundle.getInt(KEY_LINE_ANCHOR)
            }

            val KEY_POSITION = Caption.KEY_POSITION
            if (bundle.containsKey(KEY_POSITION)) {
                builder.position = bundle.getFloat(KEY_POSITION)
            }

            val KEY_POSITION_ANCHOR = Caption.KEY_POSITION_ANCHOR
            if (bundle.containsKey(KEY_POSITION_ANCHOR)) {
                builder.positionAnchor = bundle.getInt(KEY_POSITION_ANCHOR)
            }

            val KEY_TEXT_SIZE = Caption.KEY_TEXT_SIZE
            // Same pairing rule as the line fields: text size and its type are applied only
            // together.
            if (bundle.containsKey(KEY_TEXT_SIZE) && bundle.containsKey(Caption.KEY_TEXT_SIZE_TYPE)) {
                val size = bundle.getFloat(KEY_TEXT_SIZE)
                val i = bundle.getInt(Caption.KEY_TEXT_SIZE_TYPE)
                builder.textSize = size
                builder.textSizeType = i
            }
            val KEY_SIZE = Caption.KEY_SIZE
            if (bundle.containsKey(KEY_SIZE)) {
                builder.size = bundle.getFloat(KEY_SIZE)
            }

            val KEY_BITMAP_HEIGHT = Caption.KEY_BITMAP_HEIGHT
            if (bundle.containsKey(KEY_BITMAP_HEIGHT)) {
                builder.bitmapHeight = bundle.getFloat(KEY_BITMAP_HEIGHT)
            }

            val KEY_WINDOW_COLOR = Caption.KEY_WINDOW_COLOR
            if (bundle.containsKey(KEY_WINDOW_COLOR)) {
                builder.windowColor = bundle.getInt(KEY_WINDOW_COLOR)
                builder.windowColorSet = true
            }

            // After the color step, windowColorSet stays true only if KEY_WINDOW_COLOR_SET is
            // true. A bundle with a color but no flag keeps the color value while marking it
            // unset.
            val KEY_WINDOW_COLOR_SET = Caption.KEY_WINDOW_COLOR_SET
            if (!bundle.getBoolean(KEY_WINDOW_COLOR_SET, false)) {
                builder.windowColorSet = false
            }

            val KEY_VERTICAL_TYPE = Caption.KEY_VERTICAL_TYPE
            if (bundle.containsKey(KEY_VERTICAL_TYPE)) {
                builder.verticalType = bundle.getInt(KEY_VERTICAL_TYPE)
            }

            val KEY_SHEAR_DEGREES = Caption.KEY_SHEAR_DEGREES
            if (bundle.containsKey(KEY_SHEAR_DEGREES)) {
                builder.shearDegrees = bundle.getFloat(KEY_SHEAR_DEGREES)
            }

            return builder.build()
        }
        // Without the track-set list the result is an empty TrackSetArray. Otherwise each bundle
        // is rebuilt through TrackSet.BUNDLE_CREATOR and the results are spread as varargs.
        val arrayList = bundle.getParcelableArrayList<Bundle>(TrackSetArray.KEY_TRACK_SETS)
        return if (arrayList == null) TrackSetArray() else TrackSetArray(*(BundleLists.fromBundles(TrackSet.BUNDLE_CREATOR, arrayList) as List<TrackSet>).toTypedArray())
    }

    /**
     * Any object that is not an EventRelay.Action throws ClassCastException instead of being
     * skipped.
     */
    override fun accept(obj: Any) {
        (obj as EventRelay.Action).perform()
    }

    override fun apply(it: Any?): Any {
        // The cast permits null, so a null input yields a collector built with a null time source.
        return PlaybackCollector(it as TimeSource?)
    }

    // Returns null when the FLAC native library is not available.
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    override fun getFlacExtractorConstructor(): Constructor<*>? {
        // Comparing true with the invoked result treats a null or non-Boolean return as
        // unavailable. If the FlacLibrary class itself is missing, Class.forName throws
        // ClassNotFoundException instead of returning null.
        if (true != Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null as Any?)) {
            return null
        }
        // Fetches the public constructor that takes a single int; asSubclass throws
        // ClassCastException if FlacExtractor is not a StreamExtractor.
        return Class.forName("androidx.media3.decoder.flac.FlacExtractor")
            .asSubclass(StreamExtractor::class.java)
            .getConstructor(*arrayOf(Int::class.java))
    }

    override fun createComponent(container: DependencySource?): Any {
        val componentContainer = container
        when (kind) {
            6 -> return FirebaseSessionsRegistrar.d(componentContainer)
            21 -> return AbtRegistrar.a(componentContainer)
        }
        // Reached by every kind other than 6 and 21, including kinds 1 and 9, and the container is
        // not passed on here.
        return ExecutorsRegistrar.a.get()
    }

    override fun onResult(it: androidx.activity.result.ActivityResult) {
    }

    override operator fun invoke(p: Any) {
        // The listener callbacks for these events have empty bodies.
        p as PlaybackListener
        when (kind) {
            9 -> {
            }

            10 -> {
            }

            11 -> {
            }

            12 -> {
            }

            else -> {
            }
        }
    }

    override fun isGoogleCodec(p: Any): Int {
        // The prefix test is case-sensitive: a name beginning OMX.google.aac scores 1, while
        // omx.google.aac scores 0.
        return if ((p as CodecInfo).name.startsWith("OMX.google")) 1 else 0
    }

    companion object {
        @JvmStatic
        fun mapValue(value: Double, shift: Double, scale: Double, offset: Double): Double {
            // For example, (5 - 2) * 3 + 1 = 10.
            return (value - shift) * scale + offset
        }

        // Reads a strong binder as an object wrapper, then recycles the parcel.
        @JvmStatic
        fun readObjectWrapper(parcel: Parcel): IObjectWrapper? {
            val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
            // The parcel is recycled before the wrapper is returned, so callers must not read from
            // it afterwards.
            parcel.recycle()
            return wrapper
        }

        @JvmStatic
        fun joinWithNumbers(first: String, firstNumber: Int, middle: String?, secondNumber: Int, last: String?): String {
            // A null middle or last is appended as the text null, so ("a", 1, null, 2, "b") gives
            // a1null2b.
            return StringBuilder(first).append(firstNumber).append(middle).append(secondNumber).append(last).toString()
        }

        @JvmStatic
        fun appendPairChecked(first: String?, second: String?, checkMessage: String?, builder: StringBuilder): String {
            // Appends to the caller's builder, so the result includes whatever it already held and
            // the builder stays changed after the call.
            builder.append(first)
            builder.append(second)
            val result = builder.toString()
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, checkMessage)
            return result
        }

        @JvmStatic
        fun appendWithChar(builder: StringBuilder, text: String?, c: Char): String {
            builder.append(text)
            builder.append(c)
            return builder.toString()
        }

        @JvmStatic
        fun lowercaseChecked(locale: Locale?, localeMessage: String?, text: String, targetLocale: Locale, resultMessage: String?): String {
            // Only locale is null-checked, while lowering uses targetLocale, so locale never
            // affects the returned text.
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(locale, localeMessage)
            val lowered = text.lowercase(targetLocale)
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowered, resultMessage)
            return lowered
        }

        @JvmStatic
        fun builderOf(first: String?, second: String?): StringBuilder {
            return StringBuilder().append(first).append(second)
        }

        @JvmStatic
        fun putRgbColor(red: Int, green: Int, blue: Int, map: HashMap<String?, Int>, key: String?) {
            // Color.rgb packs the channels with full alpha, so (255, 0, 0) stores 0xFFFF0000 under
            // key and replaces any earlier value there.
            map[key] = Color.rgb(red, green, blue)
        }

        @JvmStatic
        fun appendNumberBetween(number: Int, before: String?, after: String?, builder: StringBuilder) {
            // Writes into the caller's builder and returns nothing; number 5 with "[" and "]"
            // appends [5].
            builder.append(before)
            builder.append(number)
            builder.append(after)
        }

        @JvmStatic
        fun logIntMessage(number: Int, tag: String?, builder: StringBuilder) {
            // The whole builder, including any earlier content, becomes the debug message, not
            // just the number.
            builder.append(number)
            Log.d(tag, builder.toString())
        }

        @JvmStatic
        fun logConcat(first: String, second: String?, checkMessage: String?, tag: String?) {
            // A null second is appended as the text null before the message is handed to
            // Reporter.report under tag.
            val message = StringBuilder(first).append(second).toString()
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, checkMessage)
            Reporter.report(tag, message)
        }

        @JvmStatic
        fun logPrefixed(prefix: String, name: String?, checkMessage: String?, tag: String?) =
            logConcat(prefix, name, checkMessage, tag)

        @JvmStatic
        fun logConcat3(first: String, second: String?, third: String?, checkMessage: String?, tag: String?) {
            // Three-part form of logConcat, joining first, second and third before reporting.
            val message = StringBuilder(first).append(second).append(third).toString()
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, checkMessage)
            Reporter.report(tag, message)
        }
    }
}
