package results

import androidx.activity.result.ActivityResult

/**
 * A screen that started another for a result and hands the result to its [listener].
 */
interface ResultHost {
    val listener: Listener?

    fun interface Listener {
        fun onResult(result: ActivityResult)
    }
}
