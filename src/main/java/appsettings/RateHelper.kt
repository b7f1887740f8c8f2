package appsettings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.fileutil.PrefsManager
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks the user to rate the app on the store. Once the user has gone to the store page the app
 * counts as rated ("pb_hsrt") and the settings hide their star.
 */
class RateHelper private constructor(val context: Context) {

    /** Told whether the user went to rate or put it off. */
    interface Listener {
        fun onRateResult(rated: Boolean)
    }

    fun hasRated(): Boolean = PrefsManager.getInstance(context).getBoolean("pb_hsrt", false)

    /** Opens this app's store page and counts the app as rated. */
    fun openStore(activity: Activity) {
        PrefsManager.getInstance(context).putBoolean("pb_hsrt", true)
        val pkg = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
                )
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    fun showRateDialog(activity: Activity, listener: Listener? = null) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title_initial)
            .setMessage(R.string.rate_message_high)
            .setPositiveButton(R.string.rate_action) { _, _ ->
                openStore(activity)
                listener?.onRateResult(true)
            }
            .setNegativeButton(R.string.rate_later) { _, _ -> listener?.onRateResult(false) }
            .show()
    }

    companion object {
        @Volatile
        private var instance: RateHelper? = null

        @JvmStatic
        fun getInstance(context: Context): RateHelper =
            instance ?: synchronized(this) {
                instance ?: RateHelper(context.applicationContext ?: context).also { instance = it }
            }
    }
}
