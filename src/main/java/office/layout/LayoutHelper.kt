/*
 * Holds helpers for page and paragraph layout, picture effects, dates, colors and a small math
 * function set. Paragraph layout runs through breakLines: on the paragraph's first line it asks
 * createLineNumberLeaf for the number or bullet, then fills each line with leaves from the
 * document until a leaf stops it, moves a full line back to a word boundary and stacks the lines
 * in the paragraph view, while layoutPages stacks page views under a root. The three read*Effects
 * methods turn an Escher record, a DrawingML blip fill or VML attributes into one EffectParams, or
 * null when nothing is set. Each numbered paragraph advances counters held in the shared list
 * data, so the order in which paragraphs are laid out changes those counters. An instance, picked
 * by kind, also acts as a math function, a scheduler-config factory, a file cache that stores
 * nothing and an event logger that only writes a debug line.
 */
package office.layout

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.ads.AdsManager
import app.analytics.AnalyticsEventLogger
import app.cache.DiskCache
import app.cache.key.CacheKey
import app.cache.writer.CacheWriter
import app.calc.MathFunction
import app.collect.NaturalOrdering
import app.collect.SortedIterable
import app.combinatorics.BinomialTable
import app.config.ConfigHolder
import constants.Constants
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted as interceptedByDispatcher
import model.Attribute2 as AttributeReader
import model.AttributeUtil
import model.Document
import app.document.StyleManager
import app.document.TabElement
import model.TextLeaf as TextElement
import app.gesture.TouchTarget
import app.inject.Factory
import app.layout.LineLeaf
import app.layout.ControlHolder as PageRoot
import app.layout.ParagraphView
import app.layout.PoolFactory
import app.layout.ShapeBase
import app.layout.TextLeaf
import logging.DebugLogger as AppLog
import util.Floats as MathHelper
import app.list.FontEntry as ListData
import app.numbering.ListNumberFormatter
import app.picture.CropRect
import app.picture.EffectParams
import app.scheduling.ConfigValue
import app.scheduling.SchedulerConfig
import app.scheduling.SchedulerConfigValues
import app.shape.AutoShape
import app.shape.Shape
import app.misc.SharedState
import app.text.StringHelper
import app.subdoc.SubDocument
import fonts.FontCatalog
import app.text.WordBreakIterator
import app.time.TimeSource
import app.transport.Priority
import app.transport.Transformer
import view.LayoutContext
import app.view.LayoutContext2
import view.LineStyle
import app.webkit.ApiFeature
import app.webkit.ConditionallySupportedFeature
import app.webkit.WebViewFeatureInternal

import com.google.android.gms.internal.consent_sdk.zza
import com.google.android.gms.internal.play_billing.zzhe
import org.apache.poi.ddf.EscherOptRecord
import org.apache.poi.ddf.EscherProperty
import org.apache.poi.ddf.EscherSimpleProperty
import org.dom4j.Element
import com.google.android.spw.fc.ppt.reader.ReaderKit
import com.google.android.spw.system.ReaderControl
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.SortedSet
import java.util.TimeZone

/**
 * kind picks the function used by evaluate, acceptsArgCount and toString. 19 to 22 are the listed
 * functions, and any other value sums its arguments.
 */
open class LayoutHelper(@JvmField val kind: Int) : Factory<Any>, AnalyticsEventLogger, DiskCache, MathFunction,
    Transformer<Any, Any> {
    companion object {
        @JvmField
        var sharedState: SharedState? = null

        @JvmField
        var cachedConfig: ConfigHolder? = null

        @JvmStatic
        fun stub() {
            throw RuntimeException("Stub!")
        }

        /**
         * Filled on the first getStatusBarHeight call and reused by every later call, so later
         * changes of density or resources are not picked up.
         */
        @JvmField
        var statusBarHeightCache: Int? = null

        /**
         * True when both are the same reference (including both null) or o1.equals(o2) holds; a
         * null o1 with a non-null o2 gives false without calling equals.
         */
        @JvmStatic
        fun equal(o1: Any?, o2: Any?): Boolean {
            return o1 === o2 || o1 != null && o1.equals(o2)
        }

        /**
         * Tells whether comp orders the collection the same way: a SortedSet without its own
         * comparator counts as natural ordering, a SortedIterable supplies its comparator, and any
         * other collection gives false. The comparators are compared with equals, so two separate
         * comparators that sort alike still give false unless their equals says otherwise.
         */
        @JvmStatic
        fun hasSameComparator(comp: Comparator<*>, col: Collection<*>): Boolean {
            val inferredComp: Comparator<*>?
            if (col is SortedSet<*>) {
                inferredComp = col.comparator() ?: NaturalOrdering.INSTANCE
            } else {
                if (col !is SortedIterable<*>) return false
                inferredComp = col.comparator()
            }
            return comp == inferredComp
        }

        @JvmStatic
        fun createCoroutine(
            receiver: Continuation<Any?>,
            resultContinuation: Continuation<Any?>,
            block: suspend Continuation<Any?>.() -> Any?
        ): Continuation<Unit> {
            // The standard library builds it: a suspend lambda creates its own continuation,
            // other blocks are wrapped (with or without the result's context).
            return block.createCoroutineUnintercepted(receiver, resultContinuation)
        }

        @JvmStatic
        fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
            // A continuation that cannot be intercepted, or has no interceptor, is returned
            // unchanged.
            return continuation.interceptedByDispatcher()
        }

        /**
         * Returns true only when the status read from the consent SDK is 1 or 3; every other
         * status gives false. A failure while reading the status is printed and counts as 0, so it
         * also gives false, and an exception from AdsManager.getInstance is logged, sent to
         * Crashlytics and gives false.
         */
        @JvmStatic
        fun hasConsentOrNotRequired(context: Context): Boolean {
            val fallback: Boolean
            var consentStatus: Int
            try {
                fallback = false
                AdsManager.getInstance()
                try {
                    val consentInformation = zza.zza(context).zzb()
                    consentStatus = consentInformation?.consentStatus ?: 0
                } catch (e1: Throwable) {
                    e1.printStackTrace()
                    consentStatus = 0
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                AppLog.log("Exception : puiacdaf $e1")
                FirebaseCrashlytics.getInstance().recordException(e1)
                return false
            }
            return if (consentStatus == 1 || consentStatus == 3) true else fallback
        }

        /**
         * Collects every known feature whose public name equals the given name, since several
         * internal features may share one public name. An unknown name throws RuntimeException
         * instead of returning false, and the name counts as supported as soon as any one of the
         * matches reports support.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun isFeatureSupported(feature: String): Boolean {
            val firstFeature = WebViewFeatureInternal.firstFeature
            val features: Collection<*> = Collections.unmodifiableSet(ApiFeature.allFeatures)
            val matching = HashSet<ConditionallySupportedFeature>()
            for (candidate in features as Collection<ConditionallySupportedFeature>) {
                if (candidate.getPublicFeatureName().equals(feature)) {
                    matching.add(candidate)
                }
            }
            if (matching.isEmpty()) {
                throw RuntimeException("Unknown feature " + feature)
            }
            for (candidate in matching) {
                if (candidate.isSupported()) {
                    return true
                }
            }
            return false
        }

        /**
         * Stacks the pages of the root vertically and centers them horizontally for the given zoom.
         */
        @JvmStatic
        fun layoutPages(root: PageRoot?, zoom: Float) {
            // A null root, or a root without a first page, leaves every size unchanged.
            if (root != null) {
                var view = root.firstChild
                if (view != null) {
                    var width = view.width
                    val word = root.word
                    val wordWidth = word.width
                    // A word width of 0 falls back to the word's wordWidth as the content width.
                    val contentWidth = if (wordWidth == 0) word.wordWidth.toFloat() else wordWidth.toFloat()
                    val pageWidth = width.toFloat()
                    // Pages start 5 px in, and when the content is wider than the zoomed page they
                    // are centered in the unzoomed space. Example: content 1000, page 800, zoom 1
                    // gives (1000 - 800 - 10) / 2 + 5 = 100.
                    val x = if (contentWidth > pageWidth * zoom) (contentWidth / zoom - pageWidth - 10.0f).toInt() / 2 + 5 else 5
                    var y = 5
                    // Each page goes below the previous one with a 5 px gap, so y ends as the full
                    // stacked height including the gap under the last page.
                    while (view != null) {
                        view.setLocation(x, y)
                        y += view.height + 5
                        view = view.getNextView()
                    }
                    // The layout width is the first page's width plus 5 px on each side; later
                    // pages of another width do not change it.
                    width += 10
                    root.layoutWidth = width
                    root.layoutHeight = y
                    word.contentWidth = width
                    word.contentHeight = y
                }
            }
        }

        @JvmStatic
        fun getStatusBarHeight(context: Context): Int {
            val cached: Number? = statusBarHeightCache
            if (cached != null) return cached.toInt()
            // Fallback of 25 dp in pixels, rounded: density 2.75 gives 68.75 + 0.5 = 69.25, stored
            // as 69.
            statusBarHeightCache = (25.0f * context.resources.displayMetrics.density + 0.5).toInt()
            try {
                // The platform status_bar_height dimension, when the lookup finds it, replaces the
                // fallback; a failed lookup is printed and the fallback stays cached.
                val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resId != 0)
                    statusBarHeightCache = context.resources.getDimensionPixelSize(resId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return statusBarHeightCache as Int
        }

        /** The owner's lifecycle scope: one per lifecycle, cancelled when the lifecycle is destroyed. */
        @JvmStatic
        fun getLifecycleScope(owner: LifecycleOwner): LifecycleCoroutineScope = owner.lifecycleScope

        @JvmStatic
        fun findProperty(ddfRecord: EscherOptRecord?, propertyNumber: Int): EscherProperty? {
            if (ddfRecord != null) {
                val properties = ddfRecord.escherProperties
                for (property in properties) {
                    if (property.propertyNumber.toInt() == propertyNumber) {
                        return property
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun readEscherEffects(optRecord: EscherOptRecord?): EffectParams? {
            if (optRecord == null) return null

            val params = EffectParams()

            // Each crop side is divided by 65536, so 32768 gives 0.5 and a missing property counts
            // as 0. The cast expects EscherSimpleProperty and throws ClassCastException if another
            // property type carries one of these numbers.
            val crop = findProperty(optRecord, 258) as EscherSimpleProperty?
            val left = if (crop != null) crop.propertyValue / 65536.0f else 0f

            val cropTop = findProperty(optRecord, 256) as EscherSimpleProperty?
            val top = if (cropTop != null) cropTop.propertyValue / 65536.0f else 0f

            val cropRight = findProperty(optRecord, 259) as EscherSimpleProperty?
            val right = if (cropRight != null) cropRight.propertyValue / 65536.0f else 0f

            val cropBottom = findProperty(optRecord, 257) as EscherSimpleProperty?
            val bottom = if (cropBottom != null) cropBottom.propertyValue / 65536.0f else 0f

            // A crop is stored only when at least one side is non-zero.
            var hasValue = false
            if (!(left == 0f && top == 0f && right == 0f && bottom == 0f)) {
                params.crop = CropRect(left, top, right, bottom)
                hasValue = true
            }

            // picture mode: grayscale or black and white
            val pls = findProperty(optRecord, 319) as EscherSimpleProperty?
            if (pls != null) {
                // Only the low four bits choose the mode, so 0x14 acts like 4; any value other
                // than 4 or 6 leaves the params unchanged.
                when (pls.propertyValue and 0xf) {
                    4 -> { params.setGrayscale(true); hasValue = true }
                    6 -> { params.threshold = 128f; hasValue = true }
                }
            }

            // brightness
            val bright = findProperty(optRecord, 265) as EscherSimpleProperty?
            if (bright != null) {
                // Divided by 32768 and scaled to 255: 16384 gives 127.5, and a negative value
                // gives a negative brightness.
                params.brightness = bright.propertyValue / 32768.0f * 255.0f
                hasValue = true
            }
            // contrast
            val contrast = findProperty(optRecord, 264) as EscherSimpleProperty?
            if (contrast != null) {
                // Divided by 65536 and capped at 10: 131072 gives 2.0, and any value of 655360 or
                // more gives 10.
                params.contrast = Math.min(contrast.propertyValue / 65536.0f, 10.0f)
                hasValue = true
            }
            // chromaKey
            val key = findProperty(optRecord, 263) as EscherSimpleProperty?
            if (key != null) {
                // The lowest byte becomes red, the next green and the third blue; the top byte is
                // dropped and Color.rgb makes the key opaque. Example: 0x00336699 gives red 0x99,
                // green 0x66, blue 0x33.
                val k = key.propertyValue
                val r = k and 0xFF
                val g = (k and 0xFF00) shr 8
                val b = (k and 0xFF0000) shr 16
                params.chromaKey = Color.rgb(r, g, b)
                hasValue = true
            }

            return if (hasValue) params else null
        }

        @JvmStatic
        fun readBlipEffects(fill: Element): EffectParams? {
            var hasValue = false
            val params = EffectParams()

            val srcRect = fill.element("srcRect")
            if (srcRect != null) {
                val l = srcRect.attributeValue("l");
                val t = srcRect.attributeValue("t");
                val r = srcRect.attributeValue("r");
                val b = srcRect.attributeValue("b")
                // Values are in thousandths of a percent, so l="25000" gives 0.25 and a missing
                // attribute counts as 0; a non-numeric value throws NumberFormatException out of
                // the method, unlike amt below.
                val left = (l?.toInt() ?: 0) / 100_000f
                val top = (t?.toInt() ?: 0) / 100_000f
                val right = (r?.toInt() ?: 0) / 100_000f
                val bottom = (b?.toInt() ?: 0) / 100_000f
                if (!(left == 0f && top == 0f && right == 0f && bottom == 0f)) {
                    params.crop = CropRect(left, top, right, bottom)
                    hasValue = true
                }
            }

            // Without a blip child only the crop, if any, is returned.
            val blip = fill.element("blip") ?: return if (hasValue) params else null
            val alphaModFix = blip.element("alphaModFix")
            if (alphaModFix != null) {
                val amt = alphaModFix.attributeValue("amt")
                if (amt != null && amt.isNotEmpty()) {
                    try {
                        val amtValue = amt.toInt()
                        val curAlpha = params.alpha
                        // When params has no alpha yet, 255 is the base: amt 50000 gives round(0.5
                        // * 255) = 128. The result is clamped to 0..255, and an amt that fails to
                        // parse is printed and skipped.
                        val alpha = Math.round(amtValue / 100_000f * (curAlpha ?: 255))
                        val clamped = if (alpha >= 0) alpha else 0
                        params.alpha = if (clamped <= 255) clamped else 255
                        hasValue = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            if (blip.element("grayscl") != null) {
                params.setGrayscale(true)
                hasValue = true
            }

            val biLevel = blip.element("biLevel")
            if (biLevel != null) {
                val thresh = biLevel.attributeValue("thresh")
                if (thresh != null) {
                    // The threshold is scaled to 0..255: thresh 50000 gives 0.5 * 255 = 127.5.
                    params.threshold = thresh.toInt() / 100_000f * 255f
                    hasValue = true
                }
            }

            val lum = blip.element("lum")
            if (lum != null) {
                val bright = lum.attributeValue("bright")
                if (bright != null) {
                    // Scaled to 255 the same way: bright 20000 gives 51, and a negative value
                    // gives a negative brightness.
                    params.brightness = bright.toInt() / 100_000f * 255f
                    hasValue = true
                }
                val contrast = lum.attributeValue("contrast")
                if (contrast != null) {
                    val cv = contrast.toInt() / 100_000f
                    // Positive contrast maps 0..1 onto 1..10 and non-positive maps -1..0 onto
                    // 0..1: 50000 gives 5.5, -50000 gives 0.5 and 0 gives 1.
                    params.contrast = if (cv > 0) cv * 9f + 1f else cv + 1f
                    hasValue = true
                }
            }

            val clrChange = blip.element("clrChange")
            val clrFrom = clrChange?.element("clrFrom")
            // Only clrFrom is read; its color, resolved by ReaderKit, becomes the chroma key.
            if (clrChange != null && clrFrom != null) {
                val color = ReaderKit.instance().getColor(null, clrFrom)
                params.chromaKey = color
                hasValue = true
            }

            return if (hasValue) params else null
        }

        @JvmStatic
        fun readVmlEffects(blip: Element): EffectParams? {
            var hasValue = false
            val params = EffectParams()

            val cropLeft = blip.attributeValue("cropleft")
            val cropTop = blip.attributeValue("croptop")
            val cropRight = blip.attributeValue("cropright")
            val cropBottom = blip.attributeValue("cropbottom")

            // Kotlin's toFloat accepts a trailing f, so "32767f" parses as 32767 and gives about
            // 0.5 after dividing by 65535; a value without the suffix is divided by 65535 as well.
            val left = cropLeft?.toFloat()?.div(65535.0f) ?: 0f
            val top = cropTop?.toFloat()?.div(65535.0f) ?: 0f
            val right = cropRight?.toFloat()?.div(65535.0f) ?: 0f
            val bottom = cropBottom?.toFloat()?.div(65535.0f) ?: 0f

            if (!(left == 0f && top == 0f && right == 0f && bottom == 0f)) {
                params.crop = CropRect(left, top, right, bottom)
                hasValue = true
            }

            val blacklevel = blip.attributeValue("blacklevel")
            if (blacklevel != null) {
                // A value with f is read as 65535ths and one without as a plain fraction; either
                // is then doubled and scaled to 255, so "16384f" gives about 127.5 and "0.1" gives
                // 51.
                params.brightness = (if (blacklevel.contains("f"))
                    (blacklevel.toFloat() / 65535.0f)
                else
                    blacklevel.toFloat()) * 2.0f * 255.0f
                hasValue = true
            }

            val gain = blip.attributeValue("gain")
            if (gain != null) {
                // Gain follows the same f rule with no further scaling: "131070f" gives 2.0 and
                // "1.5" stays 1.5.
                params.contrast = if (gain.contains("f"))
                    gain.toFloat() / 65535.0f
                else
                    gain.toFloat()
                hasValue = true
            }

            val grayscale = blip.attributeValue("grayscale")
            // Only t or true in any letter case turns this on; with bilevel also on, a threshold
            // of 128 is used instead of grayscale.
            if (grayscale != null && (grayscale.equals("t", true) || grayscale.equals("true", true))) {
                val bilevel = blip.attributeValue("bilevel")
                if (bilevel != null && (bilevel.equals("t", true) || bilevel.equals("true", true))) {
                    params.threshold = 128.0f
                } else {
                    params.setGrayscale(true)
                }
                hasValue = true
            }

            val chromakey = blip.attributeValue("chromakey")
            if (chromakey != null) {
                try {
                    // A color Android cannot parse is printed and skipped, yet hasValue is still
                    // set, so the params are returned even when nothing else was read.
                    params.chromaKey = Color.parseColor(chromakey)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                hasValue = true
            }
            return if (hasValue) params else null
        }

        @JvmStatic
        fun currentDateCode(): Int {
            // The date comes from the fixed GMT+8 zone whatever the device zone is. Fields 1, 2
            // and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; month 3 and day 5 add 305 to the
            // year times 10000.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
            // Month field is 0-based, so add 1
            val month = calendar.get(2) + 1
            val day = calendar.get(5)
            val year = calendar.get(1)
            // year * 10000 + month * 100 + day
            return month * 100 + year * 10000 + day
        }

        /**
         * Calculate the distance between two points.
         * distance = √{(x2 - x1)^2 + (y2 - y1)^2}
         *
         * @param point1 First point.
         * @param point2 Second point.
         * @return The distance between the two points (as Double).
         */
        @JvmStatic
        fun pointDistance(point1: Point, point2: Point): Double =
            Math.sqrt(
                Math.pow((point1.y.toFloat() - point2.y.toFloat()).toDouble(), 2.0) +
                        Math.pow((point1.x.toFloat() - point2.x.toFloat()).toDouble(), 2.0)
            )

        /**
         * Returns a formatted date string in the form "year/month/day",
         * with single-digit months and days zero-padded.
         */
        @JvmStatic
        fun formatDate(date: Long): String {
            // Uses the device's default zone, unlike currentDateCode, and leaves the year
            // unpadded; month 3 and day 5 end the string with "/03/05".
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = date
            val month = calendar.get(2) + 1
            val day = calendar.get(5)
            val monthStr = if (month < 10) StringHelper.withPrefix(month, "0") else month.toString()
            val dayStr = if (day < 10) StringHelper.withPrefix(day, "0") else day.toString()
            return calendar.get(1).toString() + "/" + monthStr + "/" + dayStr
        }

        /**
         * Returns the time in millis for the given yyyymmdd value in local time,
         * keeping the current time of day.
         */
        @JvmStatic
        fun dateCodeToMillis(yyyymmdd: Int): Long {
            val calendar: Calendar = Calendar.getInstance()
            // The date is set in the local zone with no range check; the Calendar is lenient by
            // default, so a month part of 13 or a day part of 0 rolls into the next year or the
            // previous month.
            calendar.set(1, yyyymmdd / 10000)
            calendar.set(2, yyyymmdd % 10000 / 100 - 1) // Calendar.MONTH is zero-based
            calendar.set(5, yyyymmdd % 100)
            return calendar.timeInMillis
        }

        /**
         * Linearly interpolates between two values
         */
        @JvmStatic
        fun lerp(a: Float, b: Float, t: Float): Float {
            // t = 0 gives a and t = 1 gives b; values of t outside 0..1 extrapolate past either
            // end.
            return t * b + (1f - t) * a
        }

        /**
         * Calculate distance between two points
         */
        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val dx = x2 - x1
            val dy = y2 - y1
            return Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
        }

        /**
         * Calculate maximum distance from point (x,y) to any corner of rect(0,0,w,h)
         */
        @JvmStatic
        fun farthestCornerDistance(x: Float, y: Float, w: Float, h: Float): Float {
            // Example: point (0, 0) in a 3 by 4 rect gives d2 = 5. When d0 is not strictly larger
            // than all three others, the largest of d1, d2 and d3 is taken, which still equals the
            // maximum when values tie.
            var d0 = distance(x, y, 0f, 0f)
            val d1 = distance(x, y, w, 0f)
            val d2 = distance(x, y, w, h)
            val d3 = distance(x, y, 0f, h)
            if (!(d0 > d1) || !(d0 > d2) || !(d0 > d3)) {
                d0 = if (d1 > d2 && d1 > d3) {
                    d1
                } else if (d2 > d3) {
                    d2
                } else {
                    d3
                }
            }
            return d0
        }

        /**
         * Convert sRGB component (0.0-1.0) to linear RGB
         */
        @JvmStatic
        fun srgbToLinear(c: Float): Float {
            // Below 0.04045 the curve is linear; above it the 2.4 power applies, so 0.5 gives
            // about 0.214.
            return if (c <= 0.04045f) {
                c / 12.92f
            } else {
                Math.pow(((c + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
            }
        }

        /**
         * Convert linear RGB component (0.0-1.0) to sRGB
         */
        @JvmStatic
        fun linearToSrgb(c: Float): Float {
            // Inverse of srgbToLinear: the exponent is about 1/2.4 with the same 1.055 scale and
            // 0.055 offset, so 0.214 comes back to about 0.5.
            return if (c <= 0.0031308f) {
                c * 12.92f
            } else {
                (Math.pow(c.toDouble(), 0.4166666567325592) * 1.0549999475479126 - 0.054999999701976776).toFloat()
            }
        }

        /**
         * Interpolates between two colors using linear interpolation in linear RGB space
         * @param t Interpolation factor (0.0-1.0)
         * @param minColor Starting color (ARGB integer)
         * @param maxColor Ending color (ARGB integer)
         * @return Interpolated color (ARGB integer)
         */
        @JvmStatic
        fun blendColors(t: Float, minColor: Int, maxColor: Int): Int {
            // Equal colors return unchanged, which also avoids round-off from the round trip
            // through linear space.
            if (minColor == maxColor) return minColor

            // Extract sRGB components (0-255) and convert to 0.0-1.0 range
            val minA = Color.alpha(minColor) / 255.0f
            val minR = srgbToLinear(Color.red(minColor) / 255.0f)
            val minG = srgbToLinear(Color.green(minColor) / 255.0f)
            val minB = srgbToLinear(Color.blue(minColor) / 255.0f)

            val maxA = Color.alpha(maxColor) / 255.0f
            val maxR = srgbToLinear(Color.red(maxColor) / 255.0f)
            val maxG = srgbToLinear(Color.green(maxColor) / 255.0f)
            val maxB = srgbToLinear(Color.blue(maxColor) / 255.0f)

            // Interpolation in linear RGB space
            val a = MathHelper.blend(maxA, minA, t, minA)
            val r = MathHelper.blend(maxR, minR, t, minR)
            val g = MathHelper.blend(maxG, minG, t, minG)
            val b = MathHelper.blend(maxB, minB, t, minB)

            // Convert back to sRGB
            val srR = linearToSrgb(r) * 255.0f
            val srG = linearToSrgb(g) * 255.0f
            val srB = linearToSrgb(b) * 255.0f

            // Pack into ARGB integer with rounding
            val alphaBits = Math.round(a * 255.0f) shl 24
            val rgb = (Math.round(srR) shl 16) or alphaBits or (Math.round(srG) shl 8)
            return Math.round(srB) or rgb
        }

        @JvmStatic
        fun roundDoubleToLong(value: Double): Long {
            // NaN throws; infinities and values past the long range saturate to Long.MIN_VALUE or
            // Long.MAX_VALUE as Math.round does.
            if (java.lang.Double.isNaN(value)) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return Math.round(value)
        }

        @JvmStatic
        fun roundDoubleToInt(value: Double): Int {
            if (java.lang.Double.isNaN(value)) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            // Values past the int range clamp, so 3e9 gives Int.MAX_VALUE; values inside round
            // half up, so 2.5 gives 3 and -2.5 gives -2.
            return if (value > 2.147483647E9) {
                Int.MAX_VALUE
            } else if (value < -2.147483648E9) {
                Int.MIN_VALUE
            } else {
                Math.round(value).toInt()
            }
        }

        @JvmStatic
        fun roundFloatToInt(value: Float): Int {
            // NaN throws; Math.round on a Float already saturates to the int range.
            if (java.lang.Float.isNaN(value)) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return Math.round(value)
        }

        /**
         * Creates the list number or bullet leaf of a paragraph and stores it on the paragraph.
         */
        @JvmStatic
        fun createLineNumberLeaf(
            control: ReaderControl,
            mGroupNode: Document,
            paginator: LayoutContext,
            lStyle: LineStyle,
            mRoot: ParagraphView,
            leftIndent: Int,
            top: Int
        ): TextLeaf? {
            // A leaf is made only for a numbered paragraph, with list id and level both
            // non-negative, or for one with a bullet index; otherwise null is returned and the
            // paragraph's numberLeaf is left as it was.
            if (lStyle.listId >= 0 && lStyle.listLevel >= 0 || lStyle.bulletIndex >= 0) {
                // Pool type 13 supplies the leaf; a null from the pool returns null without
                // touching the paragraph.
                val mLineNumberLeaf = PoolFactory.createView(control, null, null, 13) as TextLeaf? ?: return null
                synchronized(mLineNumberLeaf) {
                    // Each return@fill leaves this block early, yet the leaf is still stored on
                    // the paragraph and returned, positioned but without the text or size this
                    // call would have given it.
                    run fill@{
                        mLineNumberLeaf.x = lStyle.numberIndent + leftIndent
                        mLineNumberLeaf.y = top
                        val mRootLeaf = mRoot.element
                        var numberText = ""
                        var bulletText: String? = null
                        var styleSource: TextElement? = null
                        if (lStyle.listId >= 0) {
                            if (mRoot.getControl() == null
                                || mRoot.getControl().getSysKit() == null
                                || mRoot.getControl().getSysKit().getListManager() == null
                            ) {
                                return@fill
                            }
                            // When the list names a base style that exists, the list is looked up
                            // again through that style's list id, and a missing list or one
                            // without levels stops the fill.
                            var mCurLineNumStyle: ListData? =
                                mRoot.getControl().getSysKit().getListManager().getListData(lStyle.listId)
                            if (mCurLineNumStyle == null) {
                                return@fill
                            }
                            val basedOn = mCurLineNumStyle.styleId
                            if (basedOn >= 0) {
                                val mainStyle = StyleManager.instance.getStyle(basedOn.toInt())
                                if (mainStyle != null) {
                                    val mainLineStyle = mainStyle.attributes
                                    mCurLineNumStyle =
                                        mRoot.getControl().getSysKit().getListManager().getListData(
                                            AttributeUtil.getListId(
                                                mainLineStyle
                                            )
                                        )
                                    if (mCurLineNumStyle == null || mCurLineNumStyle.levels.size == 0) {
                                        return@fill
                                    }
                                }
                            }
                            // The number takes its character style from the leaf at the
                            // paragraph's last offset.
                            styleSource = mGroupNode.getLeaf(mRootLeaf.getEndOffset() - 1L)
                            val mParaStyle = mCurLineNumStyle.getLevel(lStyle.listLevel.toInt())
                            if (mParaStyle == null) {
                                return@fill
                            }
                            // Attribute 4111 gives a start number; Int.MIN_VALUE means it is
                            // absent, and only a positive value switches to formatWithStart
                            // instead of normal counting.
                            var startNumber = -1
                            if (mRootLeaf.attribute != null) {
                                val start =
                                    (mRootLeaf.attribute as AttributeReader).getValue(4111.toShort(), true)
                                if (start != Int.MIN_VALUE) {
                                    startNumber = start
                                }
                            }
                            numberText = if (startNumber > 0) {
                                ListNumberFormatter.formatWithStart(
                                    mCurLineNumStyle,
                                    mParaStyle,
                                    startNumber,
                                    lStyle.listLevel.toInt()
                                )
                            } else {
                                ListNumberFormatter.format(
                                    mCurLineNumStyle,
                                    mParaStyle,
                                    paginator,
                                    lStyle.listLevel.toInt()
                                )
                            }
                            // viewType 1 keeps its own counters and current level, so the two
                            // kinds of layout count apart; endlevel is the level the list numbered
                            // last.
                            val endlevel: Byte = if (paginator.viewType == 1) {
                                mCurLineNumStyle.currentLevelAlt
                            } else {
                                mCurLineNumStyle.currentLevel
                            }
                            val level = lStyle.listLevel
                            // Example: after a paragraph at level 2, a paragraph at level 0 resets
                            // the counters of levels 1 to 8, so a later level 1 item counts from
                            // the start again.
                            if (level < endlevel) {
                                // deeper levels restart their numbering
                                var oudest = level + 1
                                while (oudest < 9) {
                                    val oudestStyle = mCurLineNumStyle.getLevel(oudest)
                                    if (oudestStyle != null) {
                                        if (paginator.viewType == 1) {
                                            oudestStyle.counterAlt = 0
                                        } else {
                                            oudestStyle.counter = 0
                                        }
                                    }
                                    oudest++
                                }
                            } else if (level > endlevel) {
                                // skipped levels count as used once
                                var outermost = endlevel + 1
                                while (outermost < lStyle.listLevel) {
                                    val outermostStyle = mCurLineNumStyle.getLevel(outermost)
                                    if (outermostStyle != null) {
                                        if (paginator.viewType == 1) {
                                            outermostStyle.counterAlt++
                                        } else {
                                            outermostStyle.counter++
                                        }
                                    }
                                    outermost++
                                }
                            }
                            // The paragraph's own level counter moves on after its text was
                            // formatted, and this level becomes the list's current level for the
                            // next paragraph.
                            if (paginator.viewType == 1) {
                                mParaStyle.counterAlt++
                                mCurLineNumStyle.currentLevelAlt = lStyle.listLevel
                            } else {
                                mParaStyle.counter++
                                mCurLineNumStyle.currentLevel = lStyle.listLevel
                            }
                            mLineNumberLeaf.listLevel = mParaStyle
                        } else if (lStyle.bulletIndex >= 0) {
                            // Bullets take their character style from the leaf at the paragraph
                            // start; an index past the end of the bullet table gives empty text.
                            styleSource = mGroupNode.getLeaf(mRootLeaf.getStartOffset())
                            val docLineNumStyle =
                                mRoot.getControl().getSysKit().getBulletTextTable()
                            val strIdx = lStyle.bulletIndex
                            if (strIdx >= 0) {
                                if (strIdx < docLineNumStyle.items.size) {
                                    bulletText = docLineNumStyle.items.get(strIdx)
                                }
                            }
                            numberText = bulletText ?: ""
                        }
                        // Character attributes are merged from the paragraph attribute and the
                        // chosen source leaf; with no source leaf the leaf keeps the charAttr it
                        // already had.
                        if (mRootLeaf != null && styleSource != null) {
                            AttributeUtil.applyCharAttributes(
                                mLineNumberLeaf.charAttr, mRootLeaf.attribute,
                                styleSource.attribute
                            )
                        }
                        val charAttr = mLineNumberLeaf.charAttr
                        val bold = charAttr.bold
                        // Bold is drawn with fake bold and italic with a text skew; bold italic
                        // uses a skew of -0.2 against -0.25 for italic alone.
                        if (bold && charAttr.italic) {
                            mLineNumberLeaf.paint.setTextSkewX(-0.2f)
                            mLineNumberLeaf.paint.setFakeBoldText(true)
                        } else if (bold) {
                            mLineNumberLeaf.paint.setFakeBoldText(true)
                        } else if (charAttr.italic) {
                            mLineNumberLeaf.paint.setTextSkewX(-0.25f)
                        }
                        // Font order: the line style's number font, then the list level's font,
                        // then the character font, else the default typeface; a missing or empty
                        // name, or a failed create, also gives the default.
                        if (lStyle.numberFontIndex >= 0) {
                            val typeStr = FontCatalog.getInstance().getFontName(lStyle.numberFontIndex)
                            if (typeStr != null && typeStr.length > 0) {
                                val mTypeface = Typeface.create(typeStr, Typeface.NORMAL)
                                mLineNumberLeaf.paint.setTypeface(mTypeface ?: Typeface.DEFAULT)
                            } else {
                                mLineNumberLeaf.paint.setTypeface(Typeface.DEFAULT)
                            }
                        } else {
                            val levelStyle = mLineNumberLeaf.listLevel
                            if (levelStyle != null && levelStyle.fontIndex >= 0) {
                                val typeStr = FontCatalog.getInstance().getFontName(levelStyle.fontIndex)
                                if (typeStr != null && typeStr.length > 0) {
                                    val mTypeface = Typeface.create(typeStr, Typeface.NORMAL)
                                    mLineNumberLeaf.paint.setTypeface(mTypeface ?: Typeface.DEFAULT)
                                } else {
                                    mLineNumberLeaf.paint.setTypeface(Typeface.DEFAULT)
                                }
                            } else if (mLineNumberLeaf.charAttr.fontIndex >= 0) {
                                val typeStr = FontCatalog.getInstance().getFontName(mLineNumberLeaf.charAttr.fontIndex)
                                if (typeStr != null && typeStr.length > 0) {
                                    val mTypeface = Typeface.create(typeStr, Typeface.NORMAL)
                                    mLineNumberLeaf.paint.setTypeface(mTypeface ?: Typeface.DEFAULT)
                                } else {
                                    mLineNumberLeaf.paint.setTypeface(Typeface.DEFAULT)
                                }
                            } else {
                                mLineNumberLeaf.paint.setTypeface(Typeface.DEFAULT)
                            }
                        }
                        val sizeAttr = mLineNumberLeaf.charAttr
                        val fontSize = sizeAttr.fontSize
                        // fontScale is a percent: scale 100 and size 12 give 12 *
                        // Constants.pointToPixel, while scale 50 halves it.
                        mLineNumberLeaf.paint.setTextSize(
                            sizeAttr.fontScale / 100.0f * fontSize * Constants.pointToPixel
                        )
                        // Color order mirrors the font: line style, then list level, then
                        // character color, with Int.MIN_VALUE meaning unset.
                        val numberColor = lStyle.numberColor
                        if (numberColor != Int.MIN_VALUE) {
                            mLineNumberLeaf.paint.setColor(numberColor)
                        } else {
                            val levelStyle = mLineNumberLeaf.listLevel
                            if (levelStyle != null) {
                                val levelColor = levelStyle.color
                                if (levelColor != Int.MIN_VALUE) {
                                    mLineNumberLeaf.paint.setColor(levelColor)
                                } else {
                                    mLineNumberLeaf.paint.setColor(mLineNumberLeaf.charAttr.color)
                                }
                            } else {
                                mLineNumberLeaf.paint.setColor(mLineNumberLeaf.charAttr.color)
                            }
                        }
                        // Width is the sum of the glyph widths plus half a tab width, rounded;
                        // height is descent minus ascent rounded up. Example: glyphs of 7 and 5
                        // with a tab width of 36 give 12 + 18 = 30.
                        val length = numberText.length
                        val widths = FloatArray(length)
                        mLineNumberLeaf.paint.getTextWidths(numberText, widths)
                        var lw = 0.0f
                        var index = 0
                        while (index < length) {
                            lw += widths[index]
                            index++
                        }
                        val width = Math.round(Constants.tabWidth / 2.0f + lw)
                        val height = Math.ceil((mLineNumberLeaf.paint.descent() - mLineNumberLeaf.paint.ascent()).toDouble()).toInt()
                        mLineNumberLeaf.layoutWidth = width
                        mLineNumberLeaf.layoutHeight = height
                        mLineNumberLeaf.text = numberText
                    }
                }
                // The paragraph keeps the leaf even when the fill stopped early.
                mRoot.numberLeaf = mLineNumberLeaf
                return mLineNumberLeaf
            }
            return null
        }

        /**
         * Breaks the paragraph into lines that fit the given width and height.
         * The style is used to compute indents; the returned value is the layout state.
         */
        @JvmStatic
        fun breakLines(
            mIReaderControl: ReaderControl,
            mGroupNode: Document,
            paginator: LayoutContext,
            layoutContext: LayoutContext2,
            lineStyle: LineStyle,
            root: ParagraphView,
            mCurLineStart: Long,
            mTotalLineWidth: Int,
            lineHeight: Int,
            flags: Int
        ): Int {
            // Returns 1 when the height ran out, otherwise the result of the last leaf laid out.
            // Bit 0 of flags keeps the first line even when it does not fit, bit 1 ignores height
            // limits for every line, and bit 3 starts maxLineWidth at 0 instead of the full width.
            var leftIndent = lineStyle.leftIndent
            var mCharLineHeight = lineHeight
            var mCurLineWidth = mTotalLineWidth - leftIndent - lineStyle.rightIndent
            // Indents wider than the line fall back to the full width: width 100 with indents 60
            // and 50 lays out on 100.
            if (mCurLineWidth < 0) {
                mCurLineWidth = mTotalLineWidth
            }
            var maxLineWidth = if ((flags ushr 3 and 1) == 1) 0 else mTotalLineWidth
            val paraEnd = root.element
            val paraEndLeafStart = paraEnd.getEndOffset()
            val mLastLineLeaf = root.prevView
            // A paragraph with no previous view takes its full space before; otherwise space
            // before collapses with the previous view's bottom margin, so 20 before and a margin
            // of 12 leave 8. The space moves the paragraph down and comes off the height.
            if (mLastLineLeaf == null) {
                val x = lineStyle.spaceBefore
                mCharLineHeight -= x
                root.spaceBefore = x
                root.spaceAfter = lineStyle.spaceAfter
                root.y += x
            } else {
                val before = lineStyle.spaceBefore
                if (before > 0) {
                    val x = Math.max(0, before - mLastLineLeaf.getBottomMargin())
                    mCharLineHeight -= x
                    root.spaceBefore = x
                    root.y += x
                }
                root.spaceAfter = lineStyle.spaceAfter
            }
            var forceLayout = (flags and 1) == 1
            // Without the force bit, space before that uses up the height returns 1 before any
            // line is created.
            if (mCharLineHeight < 0 && !forceLayout) {
                return 1
            }

            // Pool type 6 supplies line leaves; the first line is appended here and each later one
            // at the end of an iteration, so the last child is the line being laid out.
            var mCurLineLeaf = PoolFactory.createView(mIReaderControl, paraEnd, paraEnd, 6) as LineLeaf
            mCurLineLeaf.startOffset = mCurLineStart
            root.appendChild(mCurLineLeaf)
            // Bit 0 is set in the flags handed to the leaves of each line; the inner loop clears
            // it after the first leaf.
            val lineFlags = flags or 1 or flags
            val ignoreHeight = (lineFlags ushr 1 and 1) == 1
            var lineY = 0
            var result = 0
            var firstLine = true
            var numberWidth = -1
            var occupiedHeight = 0
            var mCurLayoutPos = mCurLineStart
            // Lines go on while height and text remain and no leaf has reported 3 or 4.
            while (mCharLineHeight > 0 && mCurLayoutPos < paraEndLeafStart && result != 3 && result != 4) {
                val mLineNumberLeaf: TextLeaf?
                if (firstLine && mCurLineStart == paraEnd.getStartOffset()) {
                    mLineNumberLeaf = createLineNumberLeaf(
                        mIReaderControl, mGroupNode, paginator, lineStyle, root, leftIndent, lineY
                    )
                    if (mLineNumberLeaf != null) {
                        numberWidth = mLineNumberLeaf.layoutWidth
                    }
                } else {
                    mLineNumberLeaf = null
                }
                var mFirstLineWidth: Int
                // First line: number width plus a positive special indent, or with a negative
                // special indent the larger of number width and the hang. Number 30 with special
                // 20 gives 50; number 30 with special -40 gives 40. Later lines under a negative
                // special indent start at the hang, widened to the number width in view mode 2.
                if (firstLine) {
                    mFirstLineWidth = if (numberWidth <= 0) 0 else numberWidth
                    val special = lineStyle.specialIndent
                    if (special > 0) {
                        mFirstLineWidth += special
                    } else if (special < 0 && mFirstLineWidth > 0) {
                        mFirstLineWidth = Math.max(mFirstLineWidth, -special)
                    }
                } else if (!firstLine && lineStyle.specialIndent < 0) {
                    mFirstLineWidth = if (numberWidth > 0 && mIReaderControl.getViewMode() == 2) {
                        Math.max(numberWidth, -lineStyle.specialIndent)
                    } else {
                        -lineStyle.specialIndent
                    }
                } else {
                    mFirstLineWidth = 0
                }
                // When the number and indents put the text exactly at the text indent, and the
                // paragraph has attribute 4104 with a negative special indent or has attribute
                // 4097, the number moves to x 0 and the line starts after it with no left indent.
                if (mLineNumberLeaf != null && lineStyle.leftIndent + mFirstLineWidth == lineStyle.textIndent) {
                    val pAttr = paraEnd.attribute
                    if (AttributeUtil.hasAttribute(pAttr, 4104.toShort()) && AttributeUtil.getSpecialIndent(paraEnd.attribute) < 0 ||
                        AttributeUtil.hasAttribute(paraEnd.attribute, 4097.toShort())
                    ) {
                        mLineNumberLeaf.x = 0
                        mFirstLineWidth = numberWidth
                        leftIndent = 0
                    }
                }
                mCurLineLeaf.indent = mFirstLineWidth
                var mCurLineLeft = leftIndent + mFirstLineWidth
                val available = mCurLineWidth - mFirstLineWidth
                val lineAvailable: Int
                // A negative line start is pulled to 0 and its overhang taken off the width: left
                // -10 with 100 available gives 90, and a result of 0 or less falls back to the
                // full width.
                if (mCurLineLeft < 0) {
                    var widened = available + mCurLineLeft
                    if (widened <= 0) {
                        widened = mTotalLineWidth
                    }
                    lineAvailable = widened
                    mCurLineLeft = 0
                } else {
                    lineAvailable = available
                }
                mCurLineLeaf.x = mCurLineLeft
                mCurLineLeaf.y = lineY
                val lineTop = lineY
                var leafOffset = mCurLineLeaf.startOffset
                val lineElement = mCurLineLeaf.element
                val parentView = mCurLineLeaf.parent
                val parentIsParagraph = parentView is ParagraphView
                val lineStart = leafOffset
                var remaining = lineAvailable
                var leafFlags = lineFlags
                val paraAttr = (parentView as? ParagraphView)?.element?.attribute
                var usedWidth = 0
                var leafX = 0
                var tabIndex = 0
                var firstLeaf = true
                result = 0
                var maxLeafHeight = 0
                var textHeight = 0
                // lay out the leaves of this line until one stops it
                while (true) {
                    // The first leaf is always tried, even with no room left, so each line gets at
                    // least one attempt.
                    if (!(remaining >= 0 && leafOffset < paraEndLeafStart || firstLeaf)) {
                        break
                    }
                    val leafElement = mGroupNode.getLeaf(leafOffset)
                    // Running out of leaves ends the line at the paragraph end.
                    if (leafElement == null) {
                        if (mCurLineLeaf.endOffset != paraEndLeafStart) {
                            mCurLineLeaf.endOffset = paraEndLeafStart
                        }
                        break
                    }
                    val leaf = PoolFactory.createView(mIReaderControl, leafElement, lineElement, 7) as ShapeBase? ?: break
                    mCurLineLeaf.appendChild(leaf)
                    leaf.startOffset = leafOffset
                    leaf.x = leafX
                    leaf.y = 0
                    // With exactly zero width left, only an AutoShape of type 0 with wrap type 3
                    // or 6 may stay; any other leaf is removed and ends the line with result 0.
                    if (remaining == 0) {
                        // with no room left only some floating shapes may stay on the line
                        val shapeManager = mIReaderControl.getSysKit().getShapeManager()
                        // Attribute 13 is used as an index into the shape list; Int.MIN_VALUE,
                        // meaning absent, becomes -1, and an index past the list gives no shape.
                        var shapeId = (leafElement.attribute as AttributeReader).getValue(13.toShort(), true)
                        if (shapeId == Int.MIN_VALUE) {
                            shapeId = -1
                        }
                        val shape: Shape?
                        if (shapeId >= 0) {
                            val shapes = shapeManager.shapes
                            shape = if (shapeId < shapes.size) shapes.get(shapeId) else null
                        } else {
                            shape = null
                        }
                        if (shape == null || shape.type != 0 || shape !is AutoShape) {
                            mCurLineLeaf.removeChild(leaf)
                            result = 0
                            break
                        }
                        val wrapType = shape.wrapType.toInt()
                        if (wrapType != 6 && wrapType != 3) {
                            mCurLineLeaf.removeChild(leaf)
                            result = 0
                            break
                        }
                    }
                    // doLayout fits the leaf to the remaining width and height; its result decides
                    // whether the line goes on.
                    result = leaf.doLayout(
                        paginator,
                        layoutContext,
                        remaining,
                        mCharLineHeight,
                        paraEndLeafStart,
                        leafFlags
                    )
                    // Leaves of type 8 or 13 that report 1 are removed whole and end the line with
                    // result 0, so they start the next line instead of being split.
                    if ((leaf.type.toInt() == 8 || leaf.type.toInt() == 13) && result == 1) {
                        mCurLineLeaf.removeChild(leaf)
                        result = 0
                        break
                    }
                    mCurLineLeaf.endOffset = leaf.endOffset
                    leafOffset = mCurLineLeaf.endOffset
                    val advance: Int
                    // Tab leaves get their width here rather than from their own layout.
                    if (leafElement.type.toInt() == 15) {
                        // tab: move to the next tab stop of the paragraph or its style
                        var tabPosition: Int
                        // The stop at tabIndex comes from the paragraph's own stops or, when that
                        // is missing, from the stops of the style named by attribute 4096.
                        // tabIndex only moves on when the paragraph has attributes.
                        if (paraAttr != null) {
                            val attrs = paraAttr
                            val tabStops = attrs.tabStops
                            val ownTab = if (tabStops != null && tabIndex >= 0 && tabIndex < tabStops.size) tabStops[tabIndex] else -1
                            tabPosition = ownTab
                            if (ownTab < 0) {
                                val styleIndex = attrs.indexOf(4096)
                                if (styleIndex >= 0) {
                                    val values = attrs.values
                                    if (values != null && styleIndex < values.size && values[styleIndex] >= 0) {
                                        val style = StyleManager.instance.getStyle(values[styleIndex])
                                        val styleTabs = style?.attributes?.tabStops
                                        if (styleTabs != null && tabIndex >= 0 && tabIndex < styleTabs.size
                                            && styleTabs[tabIndex] >= 0
                                        ) {
                                            tabPosition = styleTabs[tabIndex]
                                        }
                                    }
                                }
                            }
                            tabIndex++
                        } else {
                            tabPosition = -1
                        }
                        if (tabPosition >= 0) {
                            // The stop is made relative to where this line's text begins and
                            // capped at the line's available width.
                            tabPosition = tabPosition - lineStyle.leftIndent - mCurLineLeaf.indent
                            if (tabPosition > lineAvailable) {
                                tabPosition = lineAvailable
                            }
                        }
                        val tabWidth = Constants.tabWidth
                        var tabAdvance = tabWidth.toInt()
                        // With tab width 36: a stop at 120, 50 used and 200 remaining advances
                        // min(70, 164) = 70. Without a usable stop the tab runs to the next
                        // multiple of 36, so 50 used advances 22, and a position already on a
                        // multiple advances a full 36.
                        if (tabPosition > usedWidth && remaining > tabAdvance) {
                            tabAdvance = Math.min(tabPosition - usedWidth, Math.max(remaining - tabAdvance, 0))
                        } else {
                            val toNextStop = (tabWidth - usedWidth % tabWidth).toInt()
                            if (toNextStop != 0) {
                                tabAdvance = toNextStop
                            }
                        }
                        if (leafElement is TabElement) {
                            leafElement.tabWidth = tabAdvance
                            // tabIndex has already moved on, so the leader is read for the stop
                            // just used; a tab with its own leader keeps it, and a failed read
                            // leaves it unchanged.
                            val leaderIndex = if (paraAttr != null) tabIndex - 1 else -1
                            try {
                                val leader = if (leaderIndex >= 0) (paraAttr as AttributeReader).getTabLeader(leaderIndex) else 0
                                if (leafElement.leader == 0 && leader != 0) {
                                    leafElement.leader = leader
                                }
                            } catch (e: Throwable) {
                                // the tab keeps its own leader
                            }
                        }
                        val height = leaf.layoutHeight
                        leaf.layoutWidth = tabAdvance
                        leaf.layoutHeight = height
                        advance = tabAdvance
                    } else {
                        advance = leaf.getLayoutSpan(0.toByte())
                    }
                    usedWidth += advance
                    leafX += advance
                    // Line height counts every leaf; text height skips types 8 and 13.
                    maxLeafHeight = Math.max(maxLeafHeight, leaf.getLayoutSpan(1.toByte()))
                    if (leaf.type.toInt() != 8 && leaf.type.toInt() != 13) {
                        textHeight = Math.max(textHeight, leaf.getLayoutSpan(1.toByte()))
                    }
                    remaining -= advance
                    // Results 1 to 4 end the line; any other result lets the next leaf follow with
                    // bit 0 cleared, as f and (f.inv() or 1).inv() equals f and 1.inv().
                    if (result != 1 && result != 2 && result != 3 && result != 4) {
                        leafFlags = leafFlags and (leafFlags.inv() or 1).inv()
                        firstLeaf = false
                        continue
                    }
                    break
                }
                mCurLineLeaf.layoutWidth = usedWidth
                mCurLineLeaf.layoutHeight = maxLeafHeight
                mCurLineLeaf.textHeight = textHeight
                // For line-space type 4 with a value between 0 and 2, an empty paragraph of one
                // character gets a height of max(1, value.toInt()), which is 1 for every such
                // value.
                if (lineStyle.lineSpaceType == 4) {
                    val spacing = lineStyle.lineSpaceValue
                    if (spacing > 0.0f && spacing < 2.0f && usedWidth == 0 && parentIsParagraph) {
                        val parentElement = parentView?.element
                        if (parentElement != null && lineStart == parentElement.getStartOffset()
                            && paraEndLeafStart == lineStart + 1L
                        ) {
                            val exactHeight = Math.max(1, lineStyle.lineSpaceValue.toInt())
                            mCurLineLeaf.layoutWidth = 0
                            mCurLineLeaf.layoutHeight = exactHeight
                            mCurLineLeaf.textHeight = exactHeight
                        }
                    }
                }
                // Result 1 means the line overflowed; its end moves back to a word boundary,
                // counted from the line start in the line element's text.
                if (result == 1) {
                    // the line is full: move its end back to a word boundary
                    val text = lineElement.text
                    val elementStart = lineElement.getStartOffset()
                    if (lineStart >= elementStart) {
                        val rest = text.substring((lineStart - elementStart).toInt())
                        val lineLength = (leafOffset - lineStart).toInt()
                        val breaker = WordBreakIterator.instance
                        // following then previous finds the last boundary not after lineLength.
                        // Example: rest "hello world" with lineLength 8 gives 6, just after "hello
                        // ". A result of 0 keeps the full length, so a word that fills the line is
                        // split.
                        var breakIndex = synchronized(breaker) {
                            breaker.iterator.setText(rest)
                            breaker.iterator.following(lineLength)
                            var previous = breaker.iterator.previous()
                            if (previous == 0) {
                                previous = lineLength
                            }
                            previous
                        }
                        val hasRightIndent = lineStyle.rightIndent > 0
                        // The contact rule applies only in a sub-document of docType 15 with a
                        // right indent, and only when the character before the break is ':', '-',
                        // '(', ')' or '/'.
                        val inTextBox = mGroupNode is SubDocument && mGroupNode.docType == 15
                        if (rest.length != 0
                            && (breakIndex > 0 && breakIndex <= lineLength && breakIndex <= rest.length)
                        ) {
                            var index = breakIndex - 1
                            val charAt = rest[index]
                            if ((charAt == ':' || charAt == '-' || charAt == '(' || charAt == ')' || charAt == '/')
                                && inTextBox && hasRightIndent && rest.length != 0
                            ) {
                                // contact data such as phone numbers and addresses is broken at the previous space
                                val lower = rest.lowercase(Locale.ROOT)
                                var backtrack = true
                                // Text naming email, phone or tel always backtracks; other text
                                // backtracks only when the first non-blank character after the
                                // break is a digit or '@', or when four digits in a row lie within
                                // 20 characters of the break.
                                if (!lower.contains("@") && !lower.contains("email") && !lower.contains("e-mail")
                                    && !lower.contains("fone") && !lower.contains("phone")
                                    && !Regex(".*\\btel\\b.*").matches(lower)
                                ) {
                                    var next = Math.max(0, breakIndex)
                                    while (true) {
                                        if (next >= rest.length) {
                                            next = -1
                                            break
                                        }
                                        if (!Character.isWhitespace(rest[next])) {
                                            break
                                        }
                                        next++
                                    }
                                    var nearDigits = false
                                    if (next >= 0) {
                                        val nextChar = rest[next]
                                        if (Character.isDigit(nextChar) || nextChar == '@') {
                                            nearDigits = true
                                        }
                                    }
                                    if (!nearDigits) {
                                        var scan = Math.max(0, breakIndex - 20)
                                        val scanEnd = Math.min(rest.length, breakIndex + 20)
                                        var digitRun = 0
                                        while (scan < scanEnd) {
                                            if (Character.isDigit(rest[scan])) {
                                                if (++digitRun >= 4) {
                                                    nearDigits = true
                                                    break
                                                }
                                            } else {
                                                digitRun = 0
                                            }
                                            scan++
                                        }
                                    }
                                    backtrack = nearDigits
                                }
                                // Backtracking moves the break just after the last whitespace at
                                // or before the break character; with no whitespace there the
                                // break stays.
                                if (backtrack) {
                                    while (index >= 0) {
                                        if (Character.isWhitespace(rest[index])) {
                                            breakIndex = index + 1
                                            break
                                        }
                                        index--
                                    }
                                }
                            }
                        }
                        // breakIndex counts from lineStart, so adding lineStart turns it back into
                        // a document offset.
                        val breakOffset = breakIndex + lineStart
                        var child = mCurLineLeaf.getLastChild()
                        var width = mCurLineLeaf.layoutWidth
                        // Children starting at or after the break are removed and their widths
                        // subtracted; a child crossing the break is cut there and remeasured.
                        while (child != null && child.getStartOffset() >= breakOffset) {
                            val previous = child.getPreviousView()
                            width -= child.width
                            mCurLineLeaf.removeChild(child)
                            child = previous
                        }
                        if (child != null && child.getEndOffset() > breakOffset) {
                            child.setEndOffset(breakOffset)
                            val trimmed = width - child.width
                            val newWidth = Math.round((child as ShapeBase).measureTextWidth())
                            child.setWidth(newWidth)
                            width = trimmed + newWidth
                        }
                        mCurLineLeaf.endOffset = breakOffset
                        mCurLineLeaf.layoutWidth = width
                    }
                }
                // Alignment runs after the break is settled, with the number leaf passed only on
                // the first line.
                mCurLineLeaf.applyAlignment(paginator, lineStyle, mLineNumberLeaf, lineAvailable, leafFlags, true)
                var lineSpan = mCurLineLeaf.getLayoutSpan(1.toByte())
                // A line that ended with result 3 or 4 and holds nothing but its spacing takes no
                // height.
                if ((result == 3 || result == 4) && lineSpan == mCurLineLeaf.spaceBefore + mCurLineLeaf.spaceAfter) {
                    lineSpan = 0
                }
                // A line ending with result 2 whose characters, apart from the last, are all
                // spaces, tabs or no-break spaces takes no height; its offsets must lie inside the
                // paragraph text.
                if (result == 2 && lineSpan > 0) {
                    // a line of only blanks takes no height
                    val lineStartOffset = mCurLineLeaf.startOffset
                    val lineEndOffset = mCurLineLeaf.endOffset
                    val elementStart = paraEnd.getStartOffset()
                    if (lineEndOffset > lineStartOffset && lineStartOffset >= elementStart && lineEndOffset < paraEnd.getEndOffset()) {
                        val text = paraEnd.text
                        if (text != null) {
                            var from = (lineStartOffset - elementStart).toInt()
                            val to = (lineEndOffset - elementStart).toInt()
                            if (from >= 0 && to <= text.length && to > from) {
                                while (true) {
                                    if (from >= to - 1) {
                                        lineSpan = 0
                                        break
                                    }
                                    val charAt = text[from]
                                    if (charAt != ' ' && charAt != '\t' && charAt != '\u00a0') {
                                        break
                                    }
                                    from++
                                }
                            }
                        }
                    }
                }
                // Unless height is ignored or this first line is forced, a line that overflows the
                // height, has no children or has no width is removed and the paragraph stops with
                // result 1, leaving that text for a later call.
                if (!ignoreHeight && !forceLayout
                    && (mCharLineHeight - lineSpan < 0 || mCurLineLeaf.firstChild == null || available <= 0)
                ) {
                    root.removeChild(mCurLineLeaf)
                    result = 1
                    break
                }
                occupiedHeight += lineSpan
                lineY = lineTop + lineSpan
                mCharLineHeight -= lineSpan
                mCurLayoutPos = mCurLineLeaf.endOffset
                maxLineWidth = Math.max(maxLineWidth, mCurLineLeaf.getLayoutSpan(0.toByte()))
                // A new line is appended only when text and height both remain, so the loop does
                // not leave an empty line behind.
                if (mCurLayoutPos < paraEndLeafStart && mCharLineHeight > 0) {
                    mCurLineLeaf =
                        PoolFactory.createView(mIReaderControl, paraEnd, paraEnd, 6) as LineLeaf
                    mCurLineLeaf.startOffset = mCurLayoutPos
                    root.appendChild(mCurLineLeaf)
                }
                firstLine = false
                // Only the first line can be forced.
                forceLayout = false
            }

            // A paragraph that did not finish here and follows another view drops its space after.
            if (mLastLineLeaf != null && lineStyle.spaceAfter > 0
                && (mCurLayoutPos < paraEndLeafStart || result == 1 || result == 3 || result == 4)
            ) {
                root.spaceAfter = 0
            }
            // Line-space type 4 lets a lone finished line outside a table cell (parent type 11)
            // shrink to its pending height: text height 30 with pending 24 sets height 24 and
            // takes 6 off the paragraph height. In every other case pending heights are reset to
            // -1.
            if (lineStyle.lineSpaceType == 4) {
                var singleLeaf: LineLeaf? = null
                var lineCount = 0
                var leaf = root.firstChild
                while (leaf != null) {
                    if (leaf is LineLeaf) {
                        if (lineCount == 0) {
                            singleLeaf = leaf
                        }
                        lineCount++
                    }
                    leaf = leaf.getNextView()
                }
                val parent = root.parent
                val inTableCell = parent != null && parent.type.toInt() == 11
                val finished = mCurLayoutPos >= paraEndLeafStart && result != 1 && result != 3 && result != 4
                if (lineCount == 1 && singleLeaf != null && singleLeaf.pendingHeight > 0 && !inTableCell && finished) {
                    val pending = singleLeaf.pendingHeight
                    var excess: Int
                    if (pending > 0) {
                        excess = singleLeaf.textHeight - pending
                        if (excess > 0) {
                            singleLeaf.layoutWidth = singleLeaf.layoutWidth
                            singleLeaf.layoutHeight = pending
                            singleLeaf.textHeight = pending
                            singleLeaf.pendingHeight = -1
                        } else {
                            singleLeaf.pendingHeight = -1
                            excess = 0
                        }
                    } else {
                        excess = 0
                    }
                    if (excess > 0) {
                        occupiedHeight -= excess
                    }
                } else {
                    var view = root.firstChild
                    while (view != null) {
                        if (view is LineLeaf) {
                            view.pendingHeight = -1
                        }
                        view = view.getNextView()
                    }
                }
            }
            // The paragraph records its widest line, the height used and where layout stopped, so
            // a later call can go on from endOffset.
            root.layoutWidth = maxLineWidth
            root.layoutHeight = occupiedHeight
            root.endOffset = mCurLayoutPos

            return result
        }
    }

    /**
     * Lookups always give null, and putFile drops the writer without calling it.
     */
    override fun getFile(key: CacheKey): File? {
        return null
    }

    override fun apply(o: Any): Any {
        // Casts the input to zzhe; any other type throws ClassCastException.
        return (o as zzhe).zzc()
    }

    override fun putFile(key: CacheKey, writer: CacheWriter) {}

    /**
     * Kinds 19 to 22 read fixed indices of args and ignore count, so args must hold as many values
     * as acceptsArgCount allows.
     */
    override fun evaluate(args: DoubleArray, count: Int): Double {
        when (kind) {
            19 -> {
                // acosh through 2 ln(√((x−1)/2) + √((x+1)/2)); x = 1 gives 0 and x below 1 gives
                // NaN.
                val root = Math.sqrt((args[0] + 1.0) / 2.0)
                return Math.log(Math.sqrt((args[0] - 1.0) / 2.0) + root) * 2.0
            }
            20 -> {
                // n and r are truncated to ints, and r outside 0..n gives 0.
                val n = args[0].toInt()
                val r = args[1].toInt()
                // The shared table is read and grown under a lock on the BinomialTable class, so
                // concurrent calls never see a half-built table.
                return synchronized(BinomialTable::class.java) {
                    if (n >= 0 && r >= 0 && r <= n) {
                        val rows = BinomialTable.rows
                        // The table grows to twice its row count, or to n + 1 rows when n is
                        // larger; existing rows are reused.
                        if (n >= rows.size) {
                            // grow Pascal's triangle, storing half of each row
                            val doubled = rows.size * 2
                            val grown: Array<DoubleArray?> = if (n > doubled) {
                                arrayOfNulls(n + 1)
                            } else {
                                arrayOfNulls(doubled + 1)
                            }
                            var index = 0
                            var old: Array<DoubleArray>
                            while (true) {
                                old = BinomialTable.rows
                                if (index >= old.size) {
                                    break
                                }
                                grown[index] = old[index]
                                index++
                            }
                            for (length in old.size until grown.size) {
                                // Row n keeps only columns 0..n/2. At a middle column the previous
                                // row has no entry at k, so by symmetry 2 * previous[k − 1] is
                                // used: row 3 holding (1, 3) gives row 4 as 1, 4, 6.
                                val row = DoubleArray(length / 2 + 1)
                                grown[length] = row
                                row[0] = 1.0
                                var k = 1
                                while (k < row.size) {
                                    val previous = grown[length - 1]!!
                                    val left = previous[k - 1]
                                    row[k] = if (k < previous.size) left + previous[k] else left * 2.0
                                    k++
                                }
                            }
                            BinomialTable.rows = grown
                        }
                        // Symmetry maps r past the middle back: C(5, 3) reads column 2, which is
                        // 10.
                        val column = if (r * 2 > n) n - r else r
                        BinomialTable.rows[n][column]
                    } else {
                        0.0
                    }
                }
            }
            // Base-2 logarithm: 8 gives 3.0 up to rounding, and 0 gives negative infinity.
            21 -> return Math.log(args[0]) / Math.log(2.0)
            22 -> return Math.pow(args[0], args[1])
            else -> {
                // Other kinds, including 23, sum the first count values; count 0 gives 0.
                var sum = 0.0
                for (index in 0 until count) {
                    sum += args[index]
                }
                return sum
            }
        }
    }

    /**
     * DEFAULT gets 30000 and 86400000, HIGHEST 1000 and 86400000, and VERY_LOW 86400000 twice plus
     * the DEVICE_IDLE flag. Only these three priorities are filled, so a Priority with more values
     * makes the build throw IllegalStateException.
     */
    override fun get(): Any {
        val clock = TimeSource(6)
        val configs = HashMap<Priority, ConfigValue>()
        val defaultPriority = Priority.DEFAULT
        val defaultFlags = Collections.emptySet<SchedulerConfig.Flag>()
        if (defaultFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[defaultPriority] = ConfigValue(30000L, 86400000L, defaultFlags)
        val highestPriority = Priority.HIGHEST
        val highestFlags = Collections.emptySet<SchedulerConfig.Flag>()
        if (highestFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[highestPriority] = ConfigValue(1000L, 86400000L, highestFlags)
        val veryLowPriority = Priority.VERY_LOW
        if (Collections.emptySet<SchedulerConfig.Flag>() == null) {
            throw NullPointerException("Null flags")
        }
        val idleFlag = arrayOf(SchedulerConfig.Flag.DEVICE_IDLE)
        val idleFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(*idleFlag)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[veryLowPriority] = ConfigValue(86400000L, 86400000L, idleFlags)
        if (configs.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any, Any>()
        return SchedulerConfigValues(clock, configs)
    }

    /**
     * Matches evaluate: kinds 19 and 21 take one argument, 20 and 22 take two, and the sum takes
     * any positive count.
     */
    override fun acceptsArgCount(count: Int): Boolean {
        return when (kind) {
            19 -> count == 1
            20 -> count == 2
            21 -> count == 1
            22 -> count == 2
            else -> count > 0
        }
    }

    /**
     * Gives the formula label for each kind; a kind without a label falls back to the inherited
     * toString.
     */
    override fun toString(): String {
        return when (kind) {
            19 -> "acosh(x)"
            20 -> "combin(n, r)"
            21 -> "lg(x)"
            22 -> "pow(x, y)"
            23 -> "sum(x1, x2, ..., xn)"
            else -> super.toString()
        }
    }

    /**
     * The bundle is never sent on; only a debug line is written when the tag is loggable at level
     * 3, which is Log.DEBUG.
     */
    override fun logEvent(bundle: Bundle?) {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }

    fun handleTouch(target: TouchTarget, x: Float, y: Float) {
        throw NullPointerException()
    }
}
