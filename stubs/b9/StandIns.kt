// A stand-in for obfuscated helpers of Firebase Crashlytics' report reader and of an animation
// helper, because neither library is part of this build.
package b9

import android.animation.ValueAnimator
import android.util.JsonReader
import android.view.View

class a_2 {
    /** Applies an animator's value to a view. */
    interface a_3 {
        fun g(animator: ValueAnimator, view: View)
    }

    companion object {
        /** Reads a JSON array, each element with [parser]. */
        @JvmStatic
        fun d(reader: JsonReader, parser: C6.i_2.a_2): List<Any>? {
            val list = ArrayList<Any>()
            reader.beginArray()
            while (reader.hasNext()) list.add(parser.a(reader))
            reader.endArray()
            return list
        }
    }
}
