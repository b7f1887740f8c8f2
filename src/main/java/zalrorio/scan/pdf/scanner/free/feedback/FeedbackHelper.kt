package zalrorio.scan.pdf.scanner.free.feedback

import android.content.Context
import android.content.Intent
import app.fileutil.PrefsManager

/**
 * The rating and feedback usage data ("rud_" preferences): whether and when the user rated, how
 * many times they shared, and the flags of what they did (bit 2: shared). Each value is read from
 * the preferences once and then kept here. Also opens the feedback screen.
 */
class FeedbackHelper private constructor(@JvmField val context: Context) {

    @JvmField
    var rated: Boolean? = null

    @JvmField
    var rateTime: Long? = null

    var cachedShareCount: Int? = null
    var cachedFlags: Int? = null

    private val prefs get() = PrefsManager.get(context)

    fun isRated(): Boolean {
        if (rated == null) rated = prefs.preferences.getBoolean("rud_1", false)
        return rated!!
    }

    fun getShareCount(): Int {
        if (cachedShareCount == null) cachedShareCount = prefs.preferences.getInt("rud_11", 0)
        return cachedShareCount!!
    }

    fun loadFlags(): Int {
        if (cachedFlags == null) cachedFlags = prefs.preferences.getInt("rud_12", 0)
        return cachedFlags!!
    }

    /** Counts a finished share and marks the user as one who shares. */
    fun recordShare(context: Context) {
        val count = getShareCount() + 1
        prefs.putInt("rud_11", count, false)
        cachedShareCount = count
        val flags = loadFlags() or 2
        prefs.putInt("rud_12", flags, false)
        cachedFlags = flags
    }

    fun onShare(context: Context) = recordShare(context)

    /** After a share, a user who has not rated yet is asked, while the config allows the ask. */
    fun shouldAskFeedback(): Boolean =
        !isRated() && (loadFlags() and 2) != 0 && RemoteConfig.canShow()

    /** The share's closing ad gives way to the feedback ask. */
    fun isNoAdNeeded(): Boolean = shouldAskFeedback()

    companion object {
        @Volatile
        private var instance: FeedbackHelper? = null

        @JvmStatic
        fun getInstance(context: Context): FeedbackHelper =
            instance ?: synchronized(this) {
                instance ?: FeedbackHelper(context.applicationContext).also { instance = it }
            }

        /**
         * Opens the feedback screen for [source] (2050 by default; 2054 lists the reasons
         * plainly), with the address the mail goes to (as FeedbackLauncher gives it) and the app's file
         * provider for the photos.
         */
        @JvmStatic
        fun open(context: Context, source: Int) {
            val intent = Intent(context, FeedbackActivity::class.java)
                .putExtra("es_fe", "support@feedback.example")
                .putExtra("es_pa", context.packageName + ".provider")
                .putExtra("eif_s", source)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

/** The rating dialog's name for the same usage data. */
typealias FeedbackModel = FeedbackHelper
