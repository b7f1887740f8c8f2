package zalrorio.scan.pdf.scanner.free.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import app.base2.BaseAppActivity
import app.context.splashAdLoadTime
import app.filedata.AppSettings
import app.media2.MediaImportManager
import app.tasks3.TaskRunnable
import kotlinx.coroutines.launch
import norrelia.SplashAdHelper
import norrelia.SplashNewUserConfig
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.main.MainActivity

/**
 * The launcher. Loads the remote config and starts loading the splash ad, then leads a first run
 * (the guide not yet shown) to language selection, from which the guide follows, and later runs to
 * the main screen, with the splash ad shown over it once loaded. Opened with a document by another
 * app (a VIEW or SEND intent, through its subclasses' entries), it starts importing the document
 * and hands over to the main screen as a file import.
 */
open class SplashActivity : BaseAppActivity() {
    val handler = Handler(Looper.getMainLooper())

    private var left = false

    private var waitedMs = 0L

    /** When this screen was created (wall-clock ms). */
    val launchTime = System.currentTimeMillis()

    /** How long this screen has waited for the splash ad so far (ms). */
    val adWaitTime: Long
        get() = waitedMs

    /** Cleared once the onboarding has taken over; the splash then no longer goes on by itself. */
    var canJump = true

    /** The splash-ad event's tag: the splash A/B key, when the config gave one. */
    fun getAdTag(): String = if (splashKey.isEmpty()) "" else "_$splashKey"

    /** Opened by another app with a document (a VIEW or SEND intent). */
    fun isExternalLaunch(): Boolean = openedDocument() != null

    /** The launch intent's extras, handed on to the main screen. */
    fun getLaunchExtra(): Bundle? = intent?.extras

    /** Leads a first run into language selection, from which the guide follows. */
    fun openOnboarding() {
        startActivity(Intent(this, LanSelectActivity::class.java))
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initViews() = Unit

    override fun initData() {
        val remoteConfig = RemoteConfig.getInstance()
        remoteConfig.loadConfig(this)
        splashKey = remoteConfig.getStavCount(this).toString()
        if (remoteConfig.shouldShowSplashAd(this)) {
            SplashNewUserConfig.factory.getInstance(this).loadAd(this)
        }
        lifecycleScope.launch { splashAdLoadTime(this@SplashActivity) }
        handler.post(::waitForAd)
    }

    /**
     * Checks every POLL_MS whether the splash ad is ready; leaves when it is, when no ad is to be
     * shown (a document to open shows none), or after the config's splash limit in seconds.
     */
    private fun waitForAd() {
        if (left) return
        val limitMs = RemoteConfig.getInstance().getSplashLimit(this) * 1000L
        if (openedDocument() != null || !RemoteConfig.getInstance().shouldShowSplashAd(this) ||
            SplashAdHelper.isReady(this) ||
            waitedMs >= limitMs
        ) {
            leave()
        } else {
            waitedMs += POLL_MS
            handler.postDelayed(::waitForAd, POLL_MS)
        }
    }

    /** Goes on to the next screen once; later calls do nothing. */
    fun leave() {
        if (left || !canJump || isFinishing) return
        left = true
        val document = openedDocument()
        if (document != null) {
            MediaImportManager.startImport(this, document)
            MainActivity.start(this, isFileImport = true)
        } else if (AppSettings.getInstance(this).isShowGuide()) {
            // The guide shows the splash ad itself once the language is chosen.
            openOnboarding()
        } else {
            // The main screen, and the camera after it when the user chose to start with it.
            TaskRunnable(this, 25).run()
            SplashAdHelper.showAd(this)
        }
        finish()
    }

    /** The document of a VIEW intent (its data) or a SEND intent (its stream), if any. */
    private fun openedDocument(): Uri? = when (intent?.action) {
        Intent.ACTION_VIEW -> intent.data
        Intent.ACTION_SEND -> @Suppress("DEPRECATION") (intent.getParcelableExtra(Intent.EXTRA_STREAM) as? Uri)
        else -> null
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val POLL_MS = 200L

        private var splashKey = ""

        /** The splash A/B key: the config's wait in seconds before the splash goes on. */
        @JvmStatic
        fun abSplashKey(): String = splashKey
    }
}
