package results

import app.base2.BaseAppActivity

/**
 * Results of screens started for a result; a [Listener] is a screen's result callback.
 */
object ResultHandler {
    /** The result callback of [BaseAppActivity], under the name the dispatchers use. */
    fun interface Listener : BaseAppActivity.ActivityResultCallback
}
