package debuglog

import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * Logs an SDK event with its parameters to Logcat, for the app's own debugging.
 */
class DebugLogger(val context: Context) {
    fun log(params: Bundle, event: String) {
        val text = params.keySet().joinToString { "$it=${params.get(it)}" }
        Log.d("DebugLogger", "$event {$text}")
    }
}
