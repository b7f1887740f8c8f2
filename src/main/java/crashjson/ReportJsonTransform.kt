package crashjson

import android.util.JsonReader

/**
 * Reads the objects of a crash report from its JSON form.
 */
object ReportJsonTransform {
    /** Reads one object of type [T] from [reader]. */
    fun interface ObjectParser<T> {
        fun parse(reader: JsonReader): T
    }
}
