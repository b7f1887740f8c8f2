package paywall

import android.app.Activity
import android.content.Intent

/** Builds the paywall intent for screens that start it through their own result launcher. */
object Launcher {
    /** The page for scene [type], logged as [source], with the default auto and back settings. */
    fun createIntentWithDefaults(activity: Activity, type: Int, source: String): Intent =
        SubscribeBaseActivity.createIntent(activity, type, source)
}
