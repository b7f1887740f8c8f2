// A stand-in for obfuscated JSON parsing helpers of Firebase Crashlytics, because Crashlytics is not
// part of this build: a parser reads the next JSON value plainly, a row mapper reads cursor rows.
package C6

import android.database.Cursor
import android.util.JsonReader
import android.util.JsonToken

class i_2 {
    /** Reads one object from a JSON reader. */
    interface a_2 {
        fun a(reader: JsonReader): Any
    }
}

/**
 * A parser or a cursor row mapper picked by [kind]: as a parser it reads the next JSON value
 * (object, array or primitive); as a mapper it reads every row of a cursor as a list of strings.
 */
class h_2(val kind: Int) : i_2.a_2, E5.l_2.a_2 {
    /** Also stands for media3's listener-event lambda of an event time under [kind]. */
    constructor(eventTime: Any?, kind: Int) : this(kind)


    override fun a(reader: JsonReader): Any = readValue(reader) ?: ""

    private fun readValue(reader: JsonReader): Any? = when (reader.peek()) {
        JsonToken.BEGIN_OBJECT -> {
            val map = LinkedHashMap<String, Any?>()
            reader.beginObject()
            while (reader.hasNext()) map[reader.nextName()] = readValue(reader)
            reader.endObject()
            map
        }
        JsonToken.BEGIN_ARRAY -> {
            val list = ArrayList<Any?>()
            reader.beginArray()
            while (reader.hasNext()) list.add(readValue(reader))
            reader.endArray()
            list
        }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        JsonToken.NULL -> { reader.nextNull(); null }
        else -> reader.nextString()
    }

    override fun apply(o: Any?): Any? {
        val cursor = o as Cursor
        val rows = ArrayList<List<String?>>()
        while (cursor.moveToNext()) {
            rows.add((0 until cursor.columnCount).map { cursor.getString(it) })
        }
        return rows
    }

    companion object {
        /** Joins two strings. */
        @JvmStatic
        fun m(first: String, second: String): String = first + second
    }
}
