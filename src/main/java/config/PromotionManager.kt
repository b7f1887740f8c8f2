package config

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.fileutil.PrefsManager
import zalrorio.scan.pdf.scanner.free.R

/**
 * The promotions the main screen shows once at start: the first one, a second one some days
 * later, and those that a build publishes by bit (1: this version's news, 16: the verified
 * publish). Which bits are published comes from the stored remote settings ("pi_pm_mask"); what
 * was shown, and when, is kept in the preferences.
 */
class PromotionManager private constructor(val context: Context) {

    /** Told when a promotion dialog is closed. */
    abstract class DismissListener {
        abstract fun onDismissed()
    }

    private val prefs: PrefsManager
        get() = PrefsManager.getInstance(context)

    private val publishedMask: Int
        get() = prefs.preferences.getInt("pi_pm_mask", 0)

    private val shownMask: Int
        get() = prefs.preferences.getInt("pi_pm_shown", 0)

    private fun getLastShowTime(): Long = prefs.preferences.getLong("pl_pm_lst", 0L)

    fun setLastShowTime(time: Long) = prefs.putLong("pl_pm_lst", time)

    /** A promotion is published and none has been shown yet. */
    fun hasFirstPromotion(): Boolean = publishedMask != 0 && getLastShowTime() == 0L

    /** The second promotion is still pending, three days after the first was shown. */
    fun hasSecondPromotion(): Boolean {
        val last = getLastShowTime()
        return publishedMask != 0 && last != 0L && prefs.getBoolean("pb_pm_spp", true) &&
            System.currentTimeMillis() - last >= 3 * 86400000L
    }

    fun setSecondPromotionPending(pending: Boolean) = prefs.putBoolean("pb_pm_spp", pending)

    /** The promotion under this bit is published and has not been shown. */
    fun canShow(bit: Int): Boolean = (publishedMask and bit) != 0 && (shownMask and bit) == 0

    fun markShown(bit: Int) = prefs.putInt("pi_pm_shown", shownMask or bit)

    /** This build's version name, which the main screen compares with the last promoted one. */
    fun getVersion(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /** Shows the promotion dialog; the listener is told when it closes. */
    fun show(activity: Activity, listener: DismissListener) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.app_name)
            .setMessage(R.string.promotion_message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { listener.onDismissed() }
            .show()
    }

    companion object {
        @Volatile
        private var instance: PromotionManager? = null

        @JvmStatic
        fun getInstance(context: Context): PromotionManager =
            instance ?: synchronized(this) {
                instance ?: PromotionManager(context.applicationContext ?: context).also { instance = it }
            }
    }
}
