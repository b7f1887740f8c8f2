package results

import androidx.activity.result.ActivityResult

/** Routes the result of a started activity to the Listener that asked for it. */
object ResultRouter {
    fun interface Listener {
        fun onResult(it: ActivityResult)
    }
}
