/*
 * The secondary constructors accept player event details but keep only a marker value, and only i
 * and invoke read that marker. The companion holds standalone string, map, logging and analytics
 * helpers. Its logNamedEvent is what the PDF settings listeners use to record their choices.
 */
package app.view.util

import android.animation.ValueAnimator
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.JsonReader
import android.view.View
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Log
import androidx.media3.exoplayer.analytics.AnalyticsListener
import app.analytics.AnalyticsTracker
import com.bytedance.sdk.component.adexpress.dynamic.DK.pw
import com.facebook.internal.FeatureManager
import com.google.android.gms.common.util.DefaultClock
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import java.util.Collections

// Shared implementation of several small callbacks; marker selects the behaviour
// where one interface method serves several callers.
class MiscDispatcher(
    val marker: Int,
) : C6.i_2.a_2, E5.l_2.a_2, S8.e_2, ListenerSet.Event<Any>, z9.e_2.a_2,
    FeatureManager.Callback, X1.f_2.e_2, b9.a_2.a_3 {

    /**
     * Only kind survives as the marker, and the event and value are discarded.
     */
    constructor(event: AnalyticsListener.EventTime, value: Int, kind: Int) : this(kind)
    /**
     * This constructor and the next two fix the marker at 9, 10 and 11 respectively, whatever
     * arguments they receive.
     */
    constructor(event: AnalyticsListener.EventTime, state: z0.q_2, value: Int) : this(9)
    constructor(event: AnalyticsListener.EventTime, error: z0.K_2) : this(10)
    constructor(event: AnalyticsListener.EventTime, flag: Boolean, value: Int) : this(11)
    /**
     * Without the Byte, this constructor's signature would clash with the three-argument Boolean
     * one; the marker comes from kind.
     */
    constructor(event: AnalyticsListener.EventTime, flag: Boolean, kind: Int, extra: Byte) : this(kind)

    /**
     * Reads one JSON object into an a9.r_2 from its name, importance and frames properties. Keys
     * may come in any order, and unknown keys are skipped.
     */
    override fun a(reader: JsonReader): Any {
        reader.beginObject()
        var name: String? = null
        var importance: Int? = null
        var frames: List<*>? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "frames" ->
                    frames = b9.a_2.d(reader, C6.h_2(19)) ?: throw NullPointerException("Null frames")
                "name" ->
                    name = reader.nextString() ?: throw NullPointerException("Null name")
                "importance" ->
                    importance = reader.nextInt()
                else ->
                    reader.skipValue()
            }
        }
        reader.endObject()
        // Every absent property is collected before failing, so an object lacking both name and
        // importance reports "Missing required properties: name importance".
        var missing = if (name == null) " name" else ""
        if (importance == null) {
            missing = missing + " importance"
        }
        if (frames == null) {
            missing = C6.h_2.m(missing, " frames")
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        // This line is reached only when all three properties were present, so the non-null
        // assertion on importance cannot fail.
        return a9.r_2(importance!!, frames, name)
    }

    /**
     * Selects, once each, the transport_contexts rows that at least one events row refers to. The
     * cursor and a row mapper go to E5.l_2.k, and its result is cast to a List.
     */
    override fun apply(o: Any?): Any? {
        return E5.l_2.k(
            (o as SQLiteDatabase).rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                arrayOf<String>()
            ),
            C6.h_2(1)
        ) as List<*>
    }

    override fun c(request: X1.f_2.d_2, source: X1.f_2) {
        request.c()
    }

    /**
     * Returns the app's minimum SDK level as text, for example "21". It returns an empty string
     * when applicationInfo is null or the device is below API 24, where minSdkVersion does not
     * exist.
     */
    override fun f(context: Context): String {
        val applicationInfo = context.applicationInfo
        return if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) {
            applicationInfo.minSdkVersion.toString()
        } else {
            ""
        }
    }

    /**
     * The animated value must be a Float, and it becomes the view's vertical offset in pixels.
     */
    override fun g(animator: ValueAnimator, view: View) {
        view.translationY = animator.animatedValue as Float
    }

    override fun i(container: S8.v_2): Any? {
        // Marker 6 uses the sessions registrar; every other marker returns Unit.
        return when (marker) {
            6 -> FirebaseSessionsRegistrar.b(container)
            else -> {
                ExecutorsRegistrar.a
                Unit
            }
        }
    }

    override fun invoke(target: Any) {
        // Markers 7 and 8 expect a z0.A_2.c_2 target. Every other marker only casts the target to
        // AnalyticsListener, so a target of another type throws.
        when (marker) {
            7 -> {
                val listener = target as z0.A_2.c_2
                val error = G0.K_2("Player release timed out.")
                listener.a(G0.n(2, error, 1003))
            }
            8 -> (target as z0.A_2.c_2).N()
            9 -> (target as AnalyticsListener).javaClass
            10 -> (target as AnalyticsListener).javaClass
            11 -> (target as AnalyticsListener).javaClass
            12 -> (target as AnalyticsListener).javaClass
            13 -> (target as AnalyticsListener).javaClass
            14 -> (target as AnalyticsListener).javaClass
            15 -> (target as AnalyticsListener).javaClass
            else -> (target as AnalyticsListener).javaClass
        }
    }

    /**
     * Nothing happens unless enabled is true, and the work is skipped when n5.a_2.b returns true
     * for the class. Any Throwable from registering the callback goes to n5.a_2.a instead of
     * escaping.
     */
    override fun onCompleted(enabled: Boolean) {
        if (enabled) {
            com.facebook.appevents.n.a
            if (!n5.a_2.b(com.facebook.appevents.n::class.java)) {
                try {
                    val callback = com.facebook.appevents.m_2()
                    com.facebook.internal.i_2.f.add(callback)
                    com.facebook.internal.i_2.d()
                } catch (e: Throwable) {
                    n5.a_2.a(e, com.facebook.appevents.n::class.java)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun charFromEnd(offset: Int, text: String): Char {
            return text[text.length - offset]
        }

        /**
         * For example, joinAround(5, "page ", " of") returns "page 5 of".
         */
        @JvmStatic
        fun joinAround(value: Int, prefix: String, suffix: String): String {
            return StringBuilder(prefix).append(value).append(suffix).toString()
        }

        /** The page layouter's name for [joinAround]. */
        @JvmStatic
        fun join(value: Int, prefix: String, suffix: String): String = joinAround(value, prefix, suffix)

        /**
         * value goes after the first three strings, so builderOf(2, "a", "b", "c", "d") holds
         * "abc2d". The builder is returned unfinished so callers can keep appending.
         */
        @JvmStatic
        fun builderOf(value: Int, first: String, second: String, third: String, last: String): StringBuilder {
            return StringBuilder(first).append(second).append(third).append(value).append(last)
        }

        /**
         * Each call makes a new empty map whose single operations are synchronized, but iterating
         * over it still needs a manual lock on the map.
         */
        @JvmStatic
        fun newSynchronizedMap(): MutableMap<Any?, Any?> {
            return Collections.synchronizedMap(HashMap<Any?, Any?>())
        }

        /**
         * Entries are written in order, so when firstKey equals secondKey the map keeps
         * secondValue.
         */
        @JvmStatic
        fun putPair(firstValue: Int, map: HashMap<String, Int>, firstKey: String, secondValue: Int, secondKey: String) {
            map[firstKey] = firstValue
            map[secondKey] = secondValue
        }

        /**
         * Stores the wall-clock time in milliseconds since the epoch under key, replacing any
         * earlier value.
         */
        @JvmStatic
        fun putCurrentTime(clock: DefaultClock, bundle: Bundle, key: String) {
            bundle.putLong(key, System.currentTimeMillis())
        }

        /**
         * Logs prefix followed by suffix as one warning message under tag.
         */
        @JvmStatic
        fun logJoined(prefix: String, suffix: String, tag: String) {
            Log.w(tag, StringBuilder(prefix).append(suffix).toString())
        }

        /**
         * For example, ("pdfdisplay_pagesize_click_", "A4", "log", "pdfdisplay") records the event
         * "pdfdisplay_pagesize_click_A4" in category "pdfdisplay".
         */
        @JvmStatic
        fun logNamedEvent(prefix: String, suffix: String, valueName: String, category: String) {
            AnalyticsTracker.logEvent(category, prefix + suffix)
        }

        /**
         * The builder is changed in place, and the strings are added in argument order.
         */
        @JvmStatic
        fun appendThree(first: String, second: String, third: String, builder: StringBuilder) {
            builder.append(first)
            builder.append(second)
            builder.append(third)
        }

        @JvmStatic
        fun hasKey(component: pw, key: String): Boolean {
            return TextUtils.equals(component.ArD().fFV(), key)
        }

        /**
         * Codes 1 to 4 map to names. Any other code, including 0, returns the text "null" rather
         * than a null reference.
         */
        @JvmStatic
        fun dataTypeName(type: Int): String {
            return when (type) {
                1 -> "USER_DATA"
                2 -> "APP_DATA"
                3 -> "CUSTOM_DATA"
                4 -> "CUSTOM_EVENTS"
                else -> "null"
            }
        }
    }
}
