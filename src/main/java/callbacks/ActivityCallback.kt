package callbacks

import android.util.Log
import com.airbnb.lottie.LottieListener

/**
 * Hears, for the screen [activity], that an animation could not be loaded; [kind] says which
 * screen's: 20 is a paywall's feature carousel. The failure is logged and the page stays blank.
 */
class ActivityCallback(private val activity: Any, private val kind: Int) : LottieListener<Throwable> {
    override fun onResult(result: Throwable) {
        Log.w("ActivityCallback", "animation of ${activity.javaClass.simpleName} ($kind) not loaded", result)
    }
}
