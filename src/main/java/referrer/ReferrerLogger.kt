package referrer

import android.util.Log

/**
 * Records where an install came from: the source, the link or referrer text and its kind.
 */
class ReferrerLogger {
    val records = ArrayList<String>()

    companion object {
        @JvmStatic
        fun record(logger: ReferrerLogger, source: Int, text: String, kind: Int, code: Int) {
            val line = "$source|$kind|$code|$text"
            logger.records.add(line)
            Log.i("ReferrerLogger", line)
        }
    }
}
